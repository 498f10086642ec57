package net.evretro.pandapaint.pandapaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TestGroups;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.SignedIn;
import net.evretro.pandapaint.activities.GroupMessageActivity;
import net.evretro.pandapaint.activities.LevelActivity;
import net.evretro.pandapaint.activities.MessageListActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.im.ui.group.MyImGroupsActivity;
import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.workRating.RatingWorkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What MineActivity leads to: the message tab's entries (notification lists, group notices, my groups) and its
 * conversation list, the user centre's level and rating screens; each with the backend's and the IM server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class MineEntriesTest extends Community.BackendTest {
    private int bob;
    private int ann;

    @Before
    public void signUp() throws Exception {
        bob = Community.signUp("13800000002", "bob").getId();
        ann = Community.signUp("13800000001", "ann").getId();
    }

    @After
    public void signOutOfIm() {
        IMManager.getInstance().logout();
    }

    /** A follow shows as a count on the follows entry, which opens the follows list; reading it clears the count. */
    @Test
    public void notificationEntryOpensItsListAndClearsItsCount() throws Exception {
        Community.signIn("13800000002");
        Community.follow(ann);
        Community.signIn("13800000001");
        MineActivity mine = openMessages();
        TextView follows = mine.findViewById(R.id.msg_entry_follow);
        String label = mine.getString(R.string.msg_entry_follow);
        Community.await("the follow count", () -> (label + " 1").equals(follows.getText().toString()));

        follows.performClick();
        MessageListActivity list = Community.next(mine, MessageListActivity.class);
        assertEquals(3, MessageListActivity.messageType);
        RecyclerView rows = list.findViewById(R.id.recylerview);
        Community.await("bob's follow", () -> rows.getAdapter().getItemCount() == 1);
        Community.await("the cleared count", () -> label.equals(follows.getText().toString()));
    }

    /** Opening the message tab signed in logs in to chat by itself. */
    @Test
    public void messageTabLogsInToChat() {
        openMessages();
        Community.await("the IM login", () -> String.valueOf(ann).equals(TIMManager.getInstance().getLoginUser()));
    }

    /** My groups lists the IM groups that the user is in. */
    @Test
    public void myGroupsListsTheUsersGroups() {
        LocalImServer.get().createGroup("mine", GroupManager.Keys.label, "painters", String.valueOf(ann), null);
        MineActivity mine = openMessages();
        awaitIm();
        mine.findViewById(R.id.msg_entry_my_groups).performClick();
        MyImGroupsActivity groups = Community.next(mine, MyImGroupsActivity.class);
        RecyclerView rows = groups.findViewById(R.id.rv_topics);
        Community.await("the group", () -> rows.getAdapter().getItemCount() == 1);
    }

    /** Group notices list a request to join the user's group. */
    @Test
    public void groupNoticesListAJoinRequest() {
        LocalImServer.get().createGroup("asked", GroupManager.Keys.label, "painters", String.valueOf(ann), null);
        assertEquals(0, TestGroups.applyJoin(String.valueOf(bob), "asked", "let me in"));
        MineActivity mine = openMessages();
        awaitIm();
        mine.findViewById(R.id.msg_entry_group_notice).performClick();
        GroupMessageActivity notices = Community.next(mine, GroupMessageActivity.class);
        RecyclerView rows = notices.findViewById(R.id.recylerview);
        Community.await("bob's request", () -> rows.getAdapter().getItemCount() == 1);
    }

    /** The level badge in the user centre opens the level screen with the user's exp. */
    @Test
    public void levelBadgeOpensTheLevelScreen() {
        SignedIn.account("13800000001").exp = 120;
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.imageView_real_level).performClick();
        LevelActivity level = Community.next(mine, LevelActivity.class);
        ProgressBar progress = level.findViewById(R.id.progressBar);
        Community.await("the exp", () -> progress.getProgress() == SignedIn.account("13800000001").exp);
    }

    /** A user who passed the rating test opens the rating screen from the user centre; its cards set up. */
    @Test
    public void ratingScreenSetsUp() {
        SignedIn.account("13800000001").ratingPassed = true;
        AppState.loginUser.setLevel(1);
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.rating_workLayout).performClick();
        Community.await("the rating screen", () -> shadowOf(mine).peekNextStartedActivity() != null);
        assertFalse(Community.next(mine, RatingWorkActivity.class).isFinishing());
    }

    private static MineActivity openMessages() {
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.tab_message).performClick();
        return mine;
    }

    private void awaitIm() {
        Community.await("the IM login", () -> IMManager.getInstance().isLoggedIn());
    }
}
