/*
 * Checks the gift dialog end to end against the in-process backend. Bob signs up and posts, then
 * Ann signs up. A one-item gifts table is put in the dictionary store, and a Work with id 1 is
 * attributed to Bob. The dialog is shown on MainActivity. The test waits until its bottom layout
 * is visible, presses send, and confirms the follow-up CommonDialog. It then waits for the
 * listener and checks both the gift id reported and the workId the backend stored.
 */
package net.evretro.pandapaint.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import backend.Backend;

import java.util.ArrayList;
import java.util.Collections;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.MainActivity;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.result.GiftsTable;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Work;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GiveGiftViewTest extends Community.BackendTest {

    /** The gift dialog opened on another user's work: sending the free flower gives it to that work. */
    @Test
    public void aFreeFlowerIsGivenToTheWork() throws Exception {
        LoginUser bob = Community.signUp("13800000002", "bob");
        Community.post("a.png");
        Community.signUp("13800000001", "ann");
        // The gift id 1 set here is the value the success callback must report at the final
        // assertion.
        GiftsTable.GiftItem flower = new GiftsTable.GiftItem();
        flower.setId(1);
        flower.setName("flower");
        GiftsTable gifts = new GiftsTable();
        gifts.setGiftItems(new ArrayList<>(Collections.singletonList(flower)));
        Dictionary.DictionaryStore.setGiftsTable(gifts); // as FlashActivity loads it from its file
        BaseUser author = new BaseUser();
        // The author's id is copied from Bob's signup, so the work belongs to a user other than
        // Ann, who signed up last.
        author.setId(bob.getId());
        author.setRealName("bob");
        Work work = new Work();
        work.setId(1);
        work.setUser(author);

        FragmentActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        GiveGiftView dialog = new GiveGiftView();
        dialog.setWork(work);
        // A one-element array lets the anonymous listener write a result that the test thread
        // polls. It stays 0 until a callback arrives.
        int[] given = new int[1];
        dialog.setGiftSentListener(new GiveGiftView.GiftSentListener() {
            @Override
            public void onGiftGiven(int hotChange, int giftId, String message, int paidCoin) {
                given[0] = giftId;
            }

            @Override
            public void onGiveGiftFailed(int code) {
                // A failure stores the code negated, so a positive error code ends the wait and
                // fails the assertEquals with a negative value rather than 1.
                given[0] = -code;
            }
        });
        dialog.show(host.getSupportFragmentManager(), "gift");
        // Runs the queued main-looper work, including the fragment transaction that show() posts,
        // so the dialog's view exists before polling.
        shadowOf(Looper.getMainLooper()).idle();
        Community.await("the free flowers left", () -> dialog.getView() != null
                && dialog.getView().findViewById(R.id.bottom_layout).isShown());
        dialog.getView().findViewById(R.id.button_send).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        Community.await("the gift's answer", () -> given[0] != 0);
        assertEquals(1, given[0]);
        // Holds the store's monitor while reading the recorded gifts. The first entry must carry
        // the work's id 1.
        synchronized (Backend.store()) {
            assertEquals(1, Backend.store().gifts.get(0).workId);
        }
    }
}
