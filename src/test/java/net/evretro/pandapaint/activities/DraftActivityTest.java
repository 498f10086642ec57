/*
 * Robolectric tests of the drafts screen that MainActivity's draft button opens. The tests cover
 * three things: switching from the local page to the cloud page, a cloud delete whose answer
 * arrives after the screen is destroyed, and a guest's first local scan. The backend store is
 * seeded under its own lock before any screen is built, so the first request already sees the
 * data. Results are checked by polling with Community.await, because the fragments, lists and
 * toasts appear only after asynchronous work.
 */
package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import backend.Backend;
import backend.Store;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.CloudDraftFragment;
import net.evretro.pandapaint.fragments.LocalDraftFragment;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest extends Community.BackendTest {

    /** MainActivity's draft button opens the drafts: the local page, and the cloud page from its tab. */
    @Test
    public void draftButtonOpensLocalAndCloudDrafts() throws Exception {
        // Only the sign-up comes before MainActivity is built, so the screen starts with ann as
        // the current user. Other tests rely on the latest sign-up being the one in
        // AppState.loginUser.
        Community.signUp("13800000001", "ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_draft).performClick();
        DraftActivity drafts = Community.next(main, DraftActivity.class);
        // The local page is already in place under the tag "local_draft" without any tab click, so
        // a plain assert is enough here.
        assertTrue(drafts.getSupportFragmentManager().findFragmentByTag("local_draft") instanceof LocalDraftFragment);
        drafts.findViewById(R.id.tv_tab_cloud).performClick();
        // The cloud fragment is added or shown later, so the test polls for a visible
        // CloudDraftFragment rather than asserting once.
        Community.await("the cloud page", () -> drafts.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CloudDraftFragment && f.isVisible()));
    }

    /** A cloud delete that the server answers after the user has left the drafts still tells the user so. */
    @Test
    public void cloudDeleteAnsweredAfterLeavingShowsTheResult() throws Exception {
        int ann = Community.signUp("13800000001", "ann").getId();
        Store d = Backend.store();
        // Every seeding step in these tests locks the shared Store, because the backend reads it
        // while serving the app's requests.
        synchronized (d) {
            Store.Draft draft = new Store.Draft();
            // d.next("draft") hands out the next id for drafts. The same id is then used as the
            // map key, so the two always match.
            draft.id = d.next("draft");
            // The draft belongs to ann, the signed-in user, so her cloud list returns exactly this
            // one draft.
            draft.userId = ann;
            draft.uuid = "u1";
            draft.name = "cat";
            draft.fileUrl = "draft/1.zip";
            draft.coverUrl = "draft/1.png";
            draft.coverWidth = draft.coverHeight = 100;
            draft.createTime = draft.updateTime = System.currentTimeMillis();
            d.drafts.put(draft.id, draft);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_draft).performClick();
        // The DraftActivity is built from the intent MainActivity started and kept as a
        // controller. Holding the controller lets the test later drive the activity through pause,
        // stop and destroy.
        ActivityController<DraftActivity> screen =
                Robolectric.buildActivity(DraftActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DraftActivity drafts = screen.get();
        drafts.findViewById(R.id.tv_tab_cloud).performClick();
        // cloud() returns null until the fragment is added, and getView() is null until its view
        // exists. Both must hold before the list can be looked up.
        Community.await("the cloud page", () -> cloud(drafts) != null && cloud(drafts).getView() != null);
        RecyclerView list = cloud(drafts).getView().findViewById(R.id.recyclerView);
        // One seeded draft gives an item count of 1. Waiting for it ensures that select-all below
        // picks up that draft.
        Community.await("the cloud draft", () -> list.getAdapter().getItemCount() == 1);
        drafts.findViewById(R.id.tv_manage).performClick();
        drafts.findViewById(R.id.cb_select_all).performClick();
        cloud(drafts).getView().findViewById(R.id.delete_draft).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        // The screen is torn down right after the request goes out, so the answer arrives with no
        // live activity.
        screen.pause().stop().destroy();
        // The "Deleted" toast must still appear even though the screen that sent the request is
        // gone.
        Community.await("the result", () -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A guest's drafts load (their first scan done) when the draft folder also holds a plain file. */
    @Test
    public void guestDraftsLoadBesideAPlainFile() throws Exception {
        // Id -1 marks the guest. The same -1 keys the prefs flag checked at the end.
        AppState.loginUser = new LoginUser(); // nobody signed in
        AppState.loginUser.setId(-1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // createNewFile returns true only if the file did not exist yet. So the folder holds a
        // fresh plain zip file beside any draft folders.
        assertTrue(new File(FileHelper.getDraftRootDir(true, AppState.currentSelection.label), "cat.zip").createNewFile());
        main.findViewById(R.id.button_draft).performClick();
        Community.next(main, DraftActivity.class);
        // The scan counts as done once the prefs option for user -1 and the current selection's
        // label is set.
        Community.await("the scan", () -> PrefsHelper.isKeyOptionSet(-1, AppState.currentSelection.label));
    }

    /**
     * The fragment is looked up by the tag "cloud_draft". It is null until the cloud tab has added
     * it.
     */
    private static CloudDraftFragment cloud(DraftActivity drafts) {
        return (CloudDraftFragment) drafts.getSupportFragmentManager().findFragmentByTag("cloud_draft");
    }
}
