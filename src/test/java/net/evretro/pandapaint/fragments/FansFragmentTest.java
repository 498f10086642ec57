package net.evretro.pandapaint.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BlackListActivity;
import net.evretro.pandapaint.activities.FansActivity;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.pandapaint.MineActivity;
import net.evretro.pandapaint.view.FollowUserButton;
import net.evretro.pandapaint.view.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FansFragmentTest extends Community.BackendTest {

    /** The special list holds the user marked special; its button takes the mark off. */
    @Test
    public void specialListShowsTheMarkedUser() throws Exception {
        LoginUser ann = Community.signUp("13800000001", "ann");
        Community.signUp("13800000002", "bob");
        Community.follow(ann.getId());
        int[] done = new int[1];
        FansHelper.maskUser(null, ann.getId(), 2, new FansHelper.ActionCallback() {
            @Override
            public void onError(String msg) {
                done[0] = -1;
            }

            @Override
            public int onSuccess() {
                return done[0] = 1;
            }
        });
        Community.await("the mark", () -> done[0] != 0);
        assertEquals(1, done[0]);

        BlackListActivity list = openList(FansFragment.SHOWING_TYPE.SPECIAL_LIST);
        assertEquals(list.getString(R.string.special_list), ((TopBar) list.findViewById(R.id.rl_top_content)).getTitle());
        RecyclerView users = list.findViewById(R.id.recyclerView);
        Community.await("the special list", () -> users.getChildCount() == 1);

        users.getChildAt(0).findViewById(R.id.button_focus).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Community.await("the unmark", () -> users.getAdapter().getItemCount() == 0);
        synchronized (backend.Backend.store()) {
            assertTrue(backend.Backend.store().users.get(2).mask.isEmpty());
        }
    }

    /**
     * The Me tab's follows (focus_layout) open FansActivity; an item's button asks before it unfollows (the dialog's
     * texts, its buttons' too, are hidden strings: blank, the buttons don't show); the search icon opens
     * MemberSearchFragment, which finds
     * the user by nick. FansActivity reads the user id and the list type from one hidden key (the last put, the user
     * id, wins), so the type follows the user id: ann is user 1, FOLLOW.
     */
    @Test
    public void followsOpenFromTheMeTabAndSearch() throws Exception {
        Community.signUp("13800000001", "ann");
        LoginUser bob = Community.signUp("13800000002", "bob");
        Community.signIn("13800000001");
        Community.follow(bob.getId());

        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.focus_layout).performClick();
        FansActivity follows = Community.next(mine, FansActivity.class);
        RecyclerView users = follows.findViewById(R.id.recyclerView);
        Community.await("the follows", () -> users.getChildCount() == 1);
        users.getChildAt(0).findViewById(R.id.button_focus).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(1, following());
        confirm.dismiss();

        ((TopBar) follows.findViewById(R.id.rl_top_content)).getImageView_right().performClick();
        Community.await("the search", () -> follows.findViewById(R.id.et_search) != null);
        ((EditText) follows.findViewById(R.id.et_search)).setText("bo");
        follows.findViewById(R.id.tv_search).performClick();
        RecyclerView found = follows.findViewById(R.id.rv_members);
        Community.await("the search result", () -> found.getAdapter().getItemCount() == 1);
    }

    /** A list with no one in it shows its TopBar's title and the empty view. */
    @Test
    public void emptyBlackListShowsTopBarAndEmptyView() throws Exception {
        Community.signUp("13800000001", "ann");
        BlackListActivity list = openList(FansFragment.SHOWING_TYPE.BLACK_LIST);
        assertEquals(list.getString(R.string.black_list), ((TopBar) list.findViewById(R.id.rl_top_content)).getTitle());
        View empty = list.findViewById(R.id.view_no_data);
        Community.await("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.recyclerView).getVisibility());
    }

    /** A follow button tapped by a signed-in user before its user is set (still loading) does nothing; once set, a tap follows. */
    @Test
    public void followButtonTappedBeforeItsUserDoesNothing() throws Exception {
        Community.signUp("13800000001", "ann");
        LoginUser bob = Community.signUp("13800000002", "bob");
        Community.signIn("13800000001");
        FollowUserButton button = new FollowUserButton(Community.openMine());
        button.getChildAt(0).performClick();
        assertEquals(0, following());
        button.setFollowUser(bob);
        button.getChildAt(0).performClick();
        Community.await("the follow", () -> following() == 1);
    }

    private static int following() {
        synchronized (backend.Backend.store()) {
            return backend.Backend.store().users.get(1).following.size();
        }
    }

    /**
     * Opens a list as UserCenterActivity's menu does (BlackListActivity.start). The user center itself can't open:
     * its initView parses a hidden colour string (Color.parseColor("")).
     */
    private static BlackListActivity openList(FansFragment.SHOWING_TYPE type) {
        MineActivity mine = Community.openMine();
        BlackListActivity.start(mine, type);
        return Community.next(mine, BlackListActivity.class);
    }
}
