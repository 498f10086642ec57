package net.evretro.pandapaint.pandapaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TestGroups;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.SignedIn;
import net.evretro.pandapaint.activities.CommunityCenterActivity;
import net.evretro.pandapaint.activities.GroupMessageActivity;
import net.evretro.pandapaint.activities.LevelActivity;
import net.evretro.pandapaint.activities.MessageListActivity;
import net.evretro.pandapaint.api.RatingApi;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.fragments.HomeFragmentTest;
import net.evretro.pandapaint.im.ui.group.MyImGroupsActivity;
import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.view.SwipeCard.SwipeFlingAdapterView;
import net.evretro.pandapaint.workRating.RatingAdapter;
import net.evretro.pandapaint.workRating.RatingWorkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** A page of the follows list that failed to load (no network) comes with the next pull up. */
    @Test
    public void followsPageThatFailedToLoadComesWithTheNextPullUp() throws Exception {
        Community.signIn("13800000002");
        UserApi api = RetrofitManager.getInstance().createPrimaryService(UserApi.class);
        for (int i = 0; i < 21; i++) {
            Community.follow(ann);
            api.unFollow(bob, ann).execute();
        }
        Community.signIn("13800000001");
        MessageListActivity.messageType = 3;
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recylerview);
        SmartRefreshLayout refresh = list.findViewById(R.id.swipe_refresh_layout);
        Community.await("the first page", () -> rows.getAdapter().getItemCount() == 20);
        HomeFragmentTest.loadMoreWithoutServer(refresh);
        HomeFragmentTest.loadMore(refresh);
        Community.await("the 21st follow", () -> rows.getAdapter().getItemCount() == 21);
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

    /** A user who passed the rating test opens the rating screen from the user centre; its card view holds the
     * adapter that bindListener made before initData loads into it, and lays its cards with item 0 on top: drawn last
     * and unscaled, after a relayout too. */
    @Test
    public void ratingScreenSetsUp() {
        SignedIn.account("13800000001").ratingPassed = true;
        AppState.loginUser.setLevel(1);
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.rating_workLayout).performClick();
        Community.await("the rating screen", () -> shadowOf(mine).peekNextStartedActivity() != null);
        RatingWorkActivity rating = Community.next(mine, RatingWorkActivity.class);
        SwipeFlingAdapterView cards = rating.findViewById(R.id.swipe_view);
        assertTrue(cards.getAdapter() instanceof RatingAdapter);
        cards.setAdapter(new ArrayAdapter<>(rating, android.R.layout.simple_list_item_1, new String[]{"first", "second", "third"}));
        layOut(cards);
        View top = cards.getChildAt(cards.getChildCount() - 1);
        assertEquals("first", ((TextView) top).getText().toString());
        cards.requestLayout();
        layOut(cards);
        assertEquals(1f, top.getScaleX(), 0f);
    }

    /** A work that an auditor moved off as poor waits for votes: the community centre's recovery screen lists it. */
    @Test
    public void recoveryScreenListsAWorkMovedOffAsPoor() throws Exception {
        Community.signIn("13800000002");
        Community.paint("paint/1.png", 1);
        SignedIn.account("13800000001").identityLevel = 101;
        Community.signIn("13800000001");
        RatingApi api = RetrofitManager.getInstance().createPrimaryService(RatingApi.class);
        assertEquals(1, api.editPoorRecommend(ann, 1).execute().body().getStatus());
        AppState.loginUser.setLevel(1);
        CommunityCenterActivity center = Robolectric.buildActivity(CommunityCenterActivity.class).setup().get();
        SwipeFlingAdapterView cardView;
        synchronized (Backend.store()) { // the list comes once the cards are out of layout (README: Rating)
            center.findViewById(R.id.recovery_workLayout).performClick();
            cardView = Community.next(center, RatingWorkActivity.class).findViewById(R.id.swipe_view);
            cardView.setVisibility(View.GONE);
        }
        Adapter cards = cardView.getAdapter();
        Community.await("the work to vote on", () -> cards.getCount() == 1);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 640);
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
