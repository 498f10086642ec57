/*
 * Tests, on the community test backend, what MineActivity's message tab shows a logged-out user.
 * One test logs out while the activity is open, switches to the tab, waits for a visible
 * NotLoginFragment, and follows its button to LoginActivity. The other starts the activity
 * directly on the message tab, recreates it, and checks that the tab holds exactly one child
 * fragment. The notLogin helper finds the tab by its "tab_message" tag and scans the tab's child
 * fragments.
 */
package net.evretro.pandapaint.pandapaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.LoginActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.NotLoginFragment;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest extends Community.BackendTest {

    /** After a logout the message tab shows NotLoginFragment, whose button leads to the login screen. */
    @Test
    public void messageTabAsksALoggedOutUserToLogIn() throws Exception {
        Community.signUp("13800000001", "ann");
        MineActivity mine = Community.openMine();
        // The logout comes after the activity is open, so the tab has to react to the change when
        // it is clicked.
        AppState.loginUser.loginOut();
        mine.findViewById(R.id.tab_message).performClick();
        // The page appears asynchronously, so the test polls the helper until it returns a page.
        Community.await("the not-login page", () -> notLogin(mine) != null);
        notLogin(mine).getView().findViewById(R.id.button_go_login).performClick();
        assertTrue(Community.next(mine, LoginActivity.class) != null);
    }

    /** The message tab recreated (a rotation) keeps its one restored not-login page: no second one is added over it. */
    @Test
    public void recreatedMessageTabKeepsOneNotLoginPage() throws Exception {
        Community.signUp("13800000001", "ann");
        AppState.loginUser.loginOut();
        // The "tab" extra opens the activity on the message tab; setup drives it through its
        // lifecycle.
        ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class,
                new Intent().putExtra("tab", MineActivity.TAB_MESSAGE)).setup();
        // Recreating rebuilds the activity and restores its fragments from saved state.
        mine.recreate();
        Fragment tab = mine.get().getSupportFragmentManager().findFragmentByTag("tab_message");
        // A count of 1 means the restored page was reused rather than a second one added.
        assertEquals(1, tab.getChildFragmentManager().getFragments().size());
    }

    private static NotLoginFragment notLogin(MineActivity mine) {
        Fragment tab = mine.getSupportFragmentManager().findFragmentByTag("tab_message");
        // A missing or detached tab yields null so that await keeps polling.
        if (tab == null || !tab.isAdded()) {
            return null;
        }
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Only a visible instance counts; a hidden one is skipped.
            if (f instanceof NotLoginFragment && f.isVisible()) {
                return (NotLoginFragment) f;
            }
        }
        return null;
    }
}
