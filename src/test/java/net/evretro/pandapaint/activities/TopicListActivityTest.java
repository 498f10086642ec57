/*
 * Robolectric tests of the topic screens: the subscription page's link to the topic list, joining
 * a topic and opening its detail and member list, and the member search fragment. Accounts and
 * topics are created through Community and SignedIn, and the results are checked in the backend
 * store under its lock. The topic created by the first account is read as id 1, and the account
 * signed up second is read as id 2. subscriptions finds the subscription page inside the Me
 * screen's focus tab, and followButtonOf finds the follow button on a bound member row.
 */
package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.SignedIn;
import net.evretro.pandapaint.fragments.SubscriptionFragment;
import net.evretro.pandapaint.fragments.TopicMemberSearchFragment;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.net.param.topic.TopicCreateParam;
import net.evretro.pandapaint.pandapaint.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest extends Community.BackendTest {

    /**
     * The subscription page's topic header starts the list of all topics. The list can't open after that page: the
     * page saves its album map under a hidden prefs key, the same blank key as the UI mode that every screen's
     * BaseActivity.onCreate reads as an int.
     */
    @Test
    public void subscriptionPageStartsTheTopicList() throws Exception {
        Community.signUp("13800000002", "bob");
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.tab_focus).performClick();
        Community.await("the focus tab", () -> mine.findViewById(R.id.viewpager_focus) != null);
        ((ViewPager) mine.findViewById(R.id.viewpager_focus)).setCurrentItem(1);
        Community.await("the subscriptions", () -> subscriptions(mine) != null
                && ((RecyclerView) subscriptions(mine).getView().findViewById(R.id.rv_topic)).getChildCount() > 0);
        RecyclerView rows = subscriptions(mine).getView().findViewById(R.id.rv_topic);
        // The topic header sits at adapter position 2. Scrolling there makes the list bind it;
        // findViewHolderForAdapterPosition returns null for a position that is not bound.
        rows.scrollToPosition(2);
        Community.await("the topic header", () -> rows.findViewHolderForAdapterPosition(2) != null);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.textView_show_all).performClick();
        // The test checks only the started intent's component and does not build the topic list
        // activity.
        assertEquals(TopicListActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The list of all topics (opened as that header does): an item's button joins, the item opens the detail, whose
     * member count opens the members, where a member's button follows the member.
     */
    @Test
    public void joinAndOpenATopic() throws Exception {
        Community.signUp("13800000001", "ann");
        // The first account creates the topic, so it becomes topic 1 and its creator is user 1.
        // The account signed up next is user 2 and stays signed in.
        Community.send(new TopicCreateParam("Cats", "cats only", null));
        Community.signUp("13800000002", "bob");
        MineActivity mine = Community.openMine();
        TopicListActivity.start(mine, 0);
        TopicListActivity topics = Community.next(mine, TopicListActivity.class);

        RecyclerView list = topics.findViewById(R.id.rv_topics);
        Community.await("the topics", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.button_focus).performClick();
        Community.await("the join", () -> {
            synchronized (backend.Backend.store()) {
                // The join is confirmed in the store: topic 1's member map must gain user 2.
                return backend.Backend.store().topics.get(1).members.containsKey(2);
            }
        });
        list.getChildAt(0).performClick();
        TopicDetailActivity detail = Community.next(topics, TopicDetailActivity.class);
        Community.await("the topic", () -> detail.findViewById(R.id.tv_memberCount).isShown());

        detail.findViewById(R.id.tv_memberCount).performClick();
        TopicMembersActivity members = Community.next(detail, TopicMembersActivity.class);
        RecyclerView rows = members.findViewById(R.id.rv_members);
        // User 1 is the topic's creator. The wait lasts until that member's row is bound and its
        // follow button shows.
        Community.await("the creator's row", () -> followButtonOf(rows, 1) != null);
        followButtonOf(rows, 1).performClick();
        Community.await("the follow", () -> {
            synchronized (backend.Backend.store()) {
                // The follow is confirmed in the store: user 2's following map must gain user 1.
                return backend.Backend.store().users.get(2).following.containsKey(1);
            }
        });
    }

    /** A second member search sent from the keyboard lists its members from the first page on. */
    @Test
    public void secondMemberSearchStartsAtTheFirstPage() throws Exception {
        Community.signUp("13800000001", "ann");
        Community.send(new TopicCreateParam("Cats", "cats only", null));
        String tom = SignedIn.newAccount("tom");
        synchronized (backend.Backend.store()) {
            // The new account is put straight into topic 1's member map, giving the search a
            // member to find.
            backend.Backend.store().topics.get(1).members.put(SignedIn.account(tom).id, 0L);
        }
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A plain AppCompatActivity hosts the fragment; commitNow attaches it at once, so its
        // views can be looked up right after.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TopicMemberSearchFragment()).commitNow();
        EditText keyword = host.findViewById(R.id.et_search);
        RecyclerView rows = host.findViewById(R.id.rv_members);
        shadowOf(host).setCurrentFocus(keyword); // the field has the focus, as when its keyboard is up
        keyword.setText("t");
        // Sending IME_ACTION_SEARCH to the field acts as the keyboard's search key.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Community.await("the first search", () -> rows.getAdapter().getItemCount() == 1);
        keyword.setText("to");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both keywords are expected to list one member. A count of 1 after the second search is
        // what the first page alone gives.
        Community.await("the second search", () -> rows.getAdapter().getItemCount() == 1);
    }

    /** A pull to refresh of the member search ends once the members are back. */
    @Test
    public void memberSearchRefreshEnds() throws Exception {
        Community.signUp("13800000001", "ann");
        Community.send(new TopicCreateParam("Cats", "cats only", null));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TopicMemberSearchFragment()).commitNow();
        SmartRefreshLayout refresh = host.findViewById(R.id.swipe_refresh_layout);
        // autoRefresh returns true when it starts a refresh. The two waits that follow make the
        // test see the refresh leave None and then return to None, so it cannot pass before the
        // refresh has begun.
        assertTrue(refresh.autoRefresh());
        Community.await("the refresh", () -> refresh.getState() != RefreshState.None);
        Community.await("the refresh at rest", () -> refresh.getState() == RefreshState.None);
    }

    /** The follow button of a member's row that shows. */
    private static View followButtonOf(RecyclerView rows, int userId) {
        // Only attached rows are scanned. Each button's tag under its own id holds the row's
        // BaseUser, and the result is null until a matching row is bound and shown, so callers
        // wait for a non-null result.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View button = rows.getChildAt(i).findViewById(R.id.button_focus);
            if (button != null && button.isShown()
                    && ((BaseUser) button.getTag(R.id.button_focus)).getId() == userId) {
                return button;
            }
        }
        return null;
    }

    private static SubscriptionFragment subscriptions(MineActivity mine) {
        // The focus tab is found by the tag "tab_focus". Its child fragments are scanned for a
        // SubscriptionFragment whose view exists, and null is returned until one is found.
        Fragment tab = mine.getSupportFragmentManager().findFragmentByTag("tab_focus");
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof SubscriptionFragment && f.getView() != null) {
                return (SubscriptionFragment) f;
            }
        }
        return null;
    }
}
