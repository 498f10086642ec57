package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertTrue;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.CloudDraftFragment;
import net.evretro.pandapaint.fragments.LocalDraftFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest extends Community.BackendTest {

    /** MainActivity's draft button opens the drafts: the local page, and the cloud page from its tab. */
    @Test
    public void draftButtonOpensLocalAndCloudDrafts() throws Exception {
        Community.signUp("13800000001", "ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_draft).performClick();
        DraftActivity drafts = Community.next(main, DraftActivity.class);
        assertTrue(drafts.getSupportFragmentManager().findFragmentByTag("local_draft") instanceof LocalDraftFragment);
        drafts.findViewById(R.id.tv_tab_cloud).performClick();
        Community.await("the cloud page", () -> drafts.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CloudDraftFragment && f.isVisible()));
    }
}
