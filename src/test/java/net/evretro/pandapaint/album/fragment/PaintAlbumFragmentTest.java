/*
 * Robolectric tests of the album list reached from the Me screen's albums entry, each with one
 * account signed up in the @Before method. One test opens the list with no albums and expects the
 * empty view. The other first adds an album through AlbumApi.addAlbum, then expects one row and a
 * hidden empty view. openAlbums clicks the albums entry and returns the PaintAlbumActivity that
 * Community.next reports started.
 */
package net.evretro.pandapaint.album.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.api.AlbumApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.album.view.PaintAlbumActivity;
import net.evretro.pandapaint.pandapaint.MineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintAlbumFragmentTest extends Community.BackendTest {

    @Before
    public void signUp() throws Exception {
        Community.signUp("13800000001", "ann");
    }

    /** The Me tab's albums entry opens the album list; with no album it shows its TopBar and the empty view. */
    @Test
    public void noAlbumsShowTopBarAndEmptyView() {
        PaintAlbumActivity albums = openAlbums();
        View empty = albums.findViewById(R.id.view_no_data);
        // The empty view is polled because it appears only after the album request answers.
        Community.await("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, albums.findViewById(R.id.rl_top_content).getVisibility());
        // With no albums the list itself is GONE, not just empty.
        assertEquals(View.GONE, albums.findViewById(R.id.recylerview).getVisibility());
    }

    /** An album saved as PaintAlbumAddActivity saves it (AlbumApi.addAlbum, cover already uploaded) is listed. */
    @Test
    public void savedAlbumIsListed() throws Exception {
        // The album is added and its status 1 checked before the list opens, so the list finds the
        // album on its first load.
        assertEquals(1, RetrofitManager.getInstance().createPrimaryService(AlbumApi.class)
                .addAlbum(AppState.loginUser.getId(), "Sketches", "my sketches", 2, 1, 0, 1, "album/cover.png")
                .execute().body().getStatus());
        PaintAlbumActivity albums = openAlbums();
        RecyclerView list = albums.findViewById(R.id.recylerview);
        // One row appears once the list has loaded. The empty view must then be GONE.
        Community.await("the album", () -> list.getChildCount() == 1);
        assertEquals(View.GONE, albums.findViewById(R.id.view_no_data).getVisibility());
    }

    private static PaintAlbumActivity openAlbums() {
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.album_layout).performClick();
        return Community.next(mine, PaintAlbumActivity.class);
    }
}
