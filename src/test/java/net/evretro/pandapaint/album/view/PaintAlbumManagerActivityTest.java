/*
 * Checks that the album page manager stays open when a save fails. The test signs up a user and
 * creates an album through the album API. It opens the manager on that album, deletes the album
 * behind its back, then taps save. It waits for either a finish or a new toast before asserting
 * that the activity is not finishing.
 */
package net.evretro.pandapaint.album.view;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.api.AlbumApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.net.param.work.album.AlbumDelParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaintAlbumManagerActivityTest extends Community.BackendTest {

    /** Saving the pages of an album deleted meanwhile (from another device) fails: the manager stays open. */
    @Test
    public void failedSaveKeepsManagerOpen() throws Exception {
        Community.signUp("13800000001", "ann");
        // The new album's id is read from the response body's data and handed to the manager
        // through EXTRA_POSITION.
        int albumId = RetrofitManager.getInstance().createPrimaryService(AlbumApi.class)
                .addAlbum(AppState.loginUser.getId(), "Sketches", "my sketches", 2, 1, 0, 1, "album/cover.png")
                .execute().body().getData();
        PaintAlbumManagerActivity manager = Robolectric.buildActivity(PaintAlbumManagerActivity.class,
                new Intent().putExtra(PaintAlbumManagerActivity.EXTRA_POSITION, albumId)).setup().get();
        RecyclerView pages = manager.findViewById(R.id.rv);
        // A count of 1, the add cell alone, is taken as the sign that the manager's first load is
        // done.
        Community.await("the add cell", () -> pages.getAdapter().getItemCount() == 1);
        Community.send(new AlbumDelParam(albumId));
        // Counted before the click, so the wait below can tell a toast raised by this save from
        // earlier ones.
        int toasts = ShadowToast.shownToastCount();
        manager.findViewById(R.id.btn_save).performClick();
        // Waiting on either outcome keeps the test from hanging whichever way the save ends; the
        // assertion then tells which one happened.
        Community.await("the save's answer", () -> manager.isFinishing() || ShadowToast.shownToastCount() > toasts);
        assertFalse(manager.isFinishing());
    }
}
