package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.api.AlbumApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadAlbumActivityTest extends Community.BackendTest {

    /** A signed-in user reading someone else's album sees its subscribe button once the album has loaded. */
    @Test
    public void anotherUsersAlbumShowsSubscribe() throws Exception {
        int bob = Community.signUp("13800000002", "bob").getId();
        assertEquals(1, RetrofitManager.getInstance().createPrimaryService(AlbumApi.class)
                .addAlbum(AppState.loginUser.getId(), "Sketches", "bob's sketches", 2, 1, 0, 1, "album/cover.png")
                .execute().body().getStatus());
        Community.signUp("13800000001", "ann");
        PaintAlbum album = new PaintAlbum();
        album.setId(Backend.store().albums.keySet().iterator().next());
        album.setUserId(bob);
        album.setScanMode(2);
        album.setAlbumName("Sketches");
        // the album and subscribed extras share one hidden key: the album alone is put
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadAlbumActivity.class)
                .putExtra(StringDecoder.decode(""), album);
        ReadAlbumActivity reader;
        synchronized (Backend.store()) { // the pages are answered once the screen is up
            reader = Robolectric.buildActivity(ReadAlbumActivity.class, intent).setup().get();
        }
        View subscribe = reader.findViewById(R.id.tv_subscribe);
        // the answer's task alone: the reader it then opens stops on the danmaku style's hidden colour
        for (int i = 0; i < 200 && subscribe.getBackground() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull("the album's pages", subscribe.getBackground());
        assertEquals(View.VISIBLE, subscribe.getVisibility());
    }
}
