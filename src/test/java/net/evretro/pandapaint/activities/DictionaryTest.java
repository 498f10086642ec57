/*
 * Covers what the backend's dictionary drives from a start: the splash ad and the home notice.
 * Each test writes values into the backend's Store under its lock, runs the app to MainActivity
 * with AppRun.startToMain so the dictionary loads, then checks the screen; BackendTest empties the
 * backend before each test, so nothing carries over.
 */
package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import backend.Backend;
import backend.Store;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.common.StringConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the backend's dictionary (api/dictionary/all) shows from a start: the splash's ad, the home notice. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest extends Community.BackendTest {

    /** The start loads the dictionary and keeps it; the splash of the next start shows its ad and the skip button. */
    @Test
    public void theSplashShowsTheFirstScreenWithSkip() throws Exception {
        // Uploads the ad's image by an HTTP PUT to the object storage address built from
        // OSS_ENDPOINT and OSS_BUCKET, so the splash can later fetch splash.png from there.
        HttpURLConnection put = (HttpURLConnection) new URL(StringConstants.OSS_ENDPOINT + StringConstants.OSS_BUCKET
                + "/splash.png").openConnection(); // the ad's image, in the backend's object storage
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMwaDgAAAJUAXHIMWMAAAAAAElFTkSuQmCC"));
        }
        // Without a 200 here the image never landed, and the later wait for the drawable would
        // only time out.
        assertEquals(200, put.getResponseCode());
        Store d = Backend.store();
        // The store is shared with the backend, so it is changed under its own lock, as SignedIn
        // does.
        synchronized (d) {
            d.firstScreenImage = "splash.png";
            d.firstScreenUrl = StringConstants.BASE_URL + "idea?id=1";
        }
        AppRun.startToMain();
        // The first start only loads and keeps the dictionary; the FlashActivity built next reads
        // that kept first screen, which is why the splash is built a second time.
        Community.await("the dictionary", () -> Dictionary.DictionaryStore.getFirstScreen() != null);
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        assertEquals(View.VISIBLE, flash.findViewById(R.id.imageView_skip).getVisibility());
        ImageView ad = flash.findViewById(R.id.imageView_flash);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The image is awaited; an intrinsic width of 1 ties the shown drawable to the uploaded
        // image rather than to a placeholder.
        Community.await("the ad's image (1 pixel)", () -> ad.getDrawable() != null
                && ad.getDrawable().getIntrinsicWidth() == 1);
    }

    /** With a notice in the dictionary, the home screen pops it up. */
    @Test
    public void theHomeScreenPopsUpTheNotice() throws Exception {
        Store d = Backend.store();
        synchronized (d) {
            d.noticeTitle = "Maintenance";
            d.noticeDate = "tonight";
        }
        MainActivity main = AppRun.startToMain();
        // screenshotPopup stays null until the notice arrives, so the wait checks it before
        // calling isShowing.
        Community.await("the notice", () -> main.screenshotPopup != null && main.screenshotPopup.isShowing());
        View popup = main.screenshotPopup.getContentView();
        assertEquals("Maintenance", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("tonight", ((TextView) popup.findViewById(R.id.date)).getText().toString());
    }
}
