/*
 * Robolectric tests that drive MineActivity's follow feed, collections, block menu and the works
 * and recycle-bin screens against the test backend (backend.Backend). Each test first seeds the
 * backend through Community helpers (sign-up, post, paint, follow). It then opens screens and
 * clicks their views, waits with Community.await for the asynchronous answers, and checks adapter
 * counts or the backend store; every store read holds the store's monitor. feed() finds the
 * HomeFragment nested inside the tab_focus fragment. loadMore and loadMoreWithoutServer are public
 * so other tests, such as the discover-tab test, page the same way.
 */
package net.evretro.pandapaint.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.CollectionActivity;
import net.evretro.pandapaint.activities.RestoreWorkActivity;
import net.evretro.pandapaint.activities.WorkDetailActivity;
import net.evretro.pandapaint.activities.WorkListActivity;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.net.param.wallet.VipPayByThirdParam;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fans.LikeToggler;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.pandapaint.MineActivity;
import net.evretro.pandapaint.view.FocusPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends Community.BackendTest {

    /** MainActivity's button opens MineActivity; its first tab shows the follow feed, 20 a page, then the end. */
    @Test
    public void followFeedRefreshesAndPages() throws Exception {
        // 21 works is one more than a 20-item page, so the second page holds exactly one work and
        // a third request finds nothing.
        LoginUser ann = Community.signUp("13800000001", "ann");
        for (int i = 1; i <= 21; i++) {
            Community.post("mood/" + i + ".png");
        }
        // The account signed up second is the viewer; it follows the first so the 21 works reach
        // its follow feed.
        Community.signUp("13800000002", "bob");
        Community.follow(ann.getId());

        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.tab_focus).performClick();
        // The tab fragment and its nested HomeFragment appear asynchronously, so feed() may return
        // null, or a fragment without a view, until then.
        Community.await("the feed tab", () -> feed(mine) != null && feed(mine).getView() != null);

        HomeFragment feed = feed(mine);
        RecyclerView list = feed.getView().findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = feed.getView().findViewById(R.id.swipe_refresh_layout);
        Community.await("the first page", () -> list.getAdapter().getItemCount() == 20);
        loadMore(refresh);
        Community.await("the second page", () -> list.getAdapter().getItemCount() == 21);
        // This third request finds no more works, which the layout reports through
        // isLoadmoreFinished.
        loadMore(refresh);
        Community.await("the end of the feed", refresh::isLoadmoreFinished);
        assertEquals(21, list.getAdapter().getItemCount());
        // autoRefresh is asserted to have started, so the layout must first be idle, the same wait
        // that loadMore makes before pulling up.
        Community.await("the layout at rest", () -> refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoRefresh());
        // A refresh reloads only the first page: the count drops back to 20 and the finished flag
        // is cleared, so paging can start again.
        Community.await("the refresh", () -> !refresh.isLoadmoreFinished() && list.getAdapter().getItemCount() == 20);

        // a work tapped starts its detail screen (which itself fails to create: it parses a hidden colour string)
        list.getChildAt(0).findViewById(R.id.rl_content).performClick();
        // Robolectric only records the start, so the detail screen is checked through the next
        // started intent rather than a running activity.
        assertEquals(WorkDetailActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    /** The follow title's filter arrow shows on its own page only: moving to the subscriptions hides it. */
    @Test
    public void followTitleArrowHidesOnTheSubscriptionsPage() throws Exception {
        Community.signUp("13800000001", "ann");
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.tab_focus).performClick();
        Community.await("the feed tab", () -> feed(mine) != null && feed(mine).getView() != null);
        // The tab fragment's own view holds both the title row and the pager used below.
        View tab = mine.getSupportFragmentManager().findFragmentByTag("tab_focus").getView();
        // The arrow is the point view of the FocusPagerTitleView that contains the page title
        // view.
        View arrow = ((FocusPagerTitleView) tab.findViewById(R.id.page_title_view).getParent()).getPointView();
        assertEquals(View.VISIBLE, arrow.getVisibility());
        ((ViewPager) tab.findViewById(R.id.viewpager_focus)).setCurrentItem(1);
        // The arrow follows the page change asynchronously, hence the await rather than a direct
        // check.
        Community.await("the subscriptions page", () -> arrow.getVisibility() != View.VISIBLE);
    }

    /** A work collected (the share panel's LikeToggler) shows in the collections that the Me tab opens; unCollect. */
    @Test
    public void collectionsShowAndUncollect() throws Exception {
        Community.signUp("13800000001", "ann");
        Community.post("mood/1.png");
        Community.signUp("13800000002", "bob");
        // A one-element array lets the anonymous callback write a result that the await lambda can
        // read.
        boolean[] collected = new boolean[1];
        // Collects work 1 for the logged-in account directly through LikeToggler, with no share
        // panel shown.
        LikeToggler.toggle(false, AppState.loginUser.getId(), 1, new LikeToggler.ToggleCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onToggled(boolean b, int workId) {
                // Only a toggle that reports true for work 1 counts as the collect.
                collected[0] = b && workId == 1;
            }
        });
        Community.await("the collect", () -> collected[0]);

        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.layout_collection).performClick();
        CollectionActivity collections = Community.next(mine, CollectionActivity.class);
        RecyclerView list = collections.findViewById(R.id.recyclerView);
        Community.await("the collections", () -> list.getAdapter().getItemCount() == 1);
        // Robolectric does not lay the list out here, so it is measured and laid out at a phone
        // size before a view holder for position 0 can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unCollectBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The unCollect button asks for confirmation first; the list empties only after the
        // dialog's positive button.
        Community.await("the uncollect", () -> list.getAdapter().getItemCount() == 0);
        synchronized (backend.Backend.store()) {
            assertTrue(backend.Backend.store().works.get(1).collects.isEmpty());
        }
    }

    /** A followed user's work menu in the feed blocks the user: the refreshed feed drops the user's works. */
    @Test
    public void blockFromTheFeedMenu() throws Exception {
        LoginUser bob = Community.signUp("13800000002", "bob");
        Community.post("mood/1.png");
        Community.signUp("13800000001", "ann");
        // The second account is the viewer; following the first puts its single work in the feed.
        Community.follow(bob.getId());

        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.tab_focus).performClick();
        Community.await("the feed", () -> feed(mine) != null && feed(mine).getView() != null
                && ((RecyclerView) feed(mine).getView().findViewById(R.id.recyclerView)).getChildCount() == 1);
        RecyclerView list = feed(mine).getView().findViewById(R.id.recyclerView);
        // The item's button_follow opens the popup menu whose block item is clicked next.
        list.getChildAt(0).findViewById(R.id.button_follow).performClick();
        Community.clickMenuItem(R.id.action_block);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Community.await("the block", () -> {
            synchronized (backend.Backend.store()) {
                // users.get(2) is the viewer's record, the second account created; the block shows
                // as the blocked user's id mapped to 1 in its mask.
                return Integer.valueOf(1).equals(backend.Backend.store().users.get(2).mask.get(bob.getId()));
            }
        });
        // refresh() reloads the feed from the server, so the count reflects the feed after the
        // block.
        feed(mine).refresh();
        Community.await("the feed without bob", () -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * The Me tab's works entry lists the user's works under a header. Restoring deleted works asks a non-VIP to
     * become VIP; the delete mode deletes the selected work.
     */
    @Test
    public void myWorksRestoreNeedsVipAndDeleteSelected() throws Exception {
        Community.signUp("13800000001", "ann");
        Community.paint("paint/1.png", 0);
        Community.paint("paint/2.png", 0);
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.work_layout).performClick();
        WorkListActivity works = Community.next(mine, WorkListActivity.class);
        RecyclerView list = works.findViewById(R.id.recyclerView);
        // Three items are the header plus the two works; at least two children means the header
        // and the first work are laid out.
        Community.await("the works", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() >= 2);

        // The header at child 0 holds the restore and delete buttons.
        list.getChildAt(0).findViewById(R.id.tv_restore_work).performClick();
        // For a non-VIP the restore button shows the member hint dialog and starts no activity;
        // both are checked.
        assertEquals(works.getString(R.string.memeber_func_hint), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(works).getNextStartedActivity());
        // Dismissing it keeps the later getLatestDialog call on the delete confirmation.
        ShadowDialog.getLatestDialog().dismiss();

        // The header's delete button enters select mode, seen as the select mask on the first work
        // (child 1).
        list.getChildAt(0).findViewById(R.id.iv_del).performClick();
        Community.await("the select mode", () -> list.getChildAt(1).findViewById(R.id.iv_select_mask).isShown());
        list.getChildAt(1).findViewById(R.id.iv_select_mask).performClick();
        works.findViewById(R.id.tv_delete_works).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two items remain: the header and the unselected work.
        Community.await("the delete", () -> list.getAdapter().getItemCount() == 2);
        synchronized (backend.Backend.store()) {
            // A delete only flags the work in the store, so exactly one work carries the flag.
            assertEquals(1, backend.Backend.store().works.values().stream().filter(w -> w.deleted).count());
        }
    }

    /** The works screen recreated (a rotation) keeps its one restored list: no second list is added over it. */
    @Test
    public void recreatedWorksScreenKeepsOneList() throws Exception {
        Community.signUp("13800000001", "ann");
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.work_layout).performClick();
        // The started intent is built into an ActivityController, which can recreate the activity
        // as a rotation does.
        ActivityController<WorkListActivity> screen =
                Robolectric.buildActivity(WorkListActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        screen.recreate();
        // After recreation the fragment manager restores the HomeFragment; a count of 1 shows
        // onCreate added no second one.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).count());
    }

    /** A delete that the server refuses after the user has left the works screen still tells the user so. */
    @Test
    public void deleteFailingAfterLeavingTheWorksShowsTheError() throws Exception {
        Community.signUp("13800000001", "ann");
        Community.paint("paint/1.png", 0);
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.work_layout).performClick();
        ActivityController<WorkListActivity> screen =
                Robolectric.buildActivity(WorkListActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        WorkListActivity works = screen.get();
        RecyclerView list = works.findViewById(R.id.recyclerView);
        // At least two children means the header and the one work are laid out.
        Community.await("the works", () -> list.getChildCount() >= 2);

        list.getChildAt(0).findViewById(R.id.iv_del).performClick();
        Community.await("the select mode", () -> list.getChildAt(1).findViewById(R.id.iv_select_mask).isShown());
        list.getChildAt(1).findViewById(R.id.iv_select_mask).performClick();
        works.findViewById(R.id.tv_delete_works).performClick();
        // Work 1 is removed from the store after the confirmation is up but before it is accepted,
        // so the server refuses the delete.
        synchronized (backend.Backend.store()) {
            backend.Backend.store().works.remove(1);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen is destroyed straight after confirming, so the refusal arrives with the
        // activity gone and the toast must still show.
        screen.pause().stop().destroy();
        Community.await("the failure toast",
                () -> "Delete failed: not your work: 1".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A VIP (its order paid through the test hook, the profile refreshed by LoginHelper) opens the recycle bin from
     * the works header; the bin lists the deleted work and restores it.
     */
    @Test
    public void vipRestoresADeletedWork() throws Exception {
        Community.signUp("13800000001", "ann");
        Community.paint("paint/1.png", 0);
        Community.paint("paint/2.png", 0);
        // Deletes work 2 through the API service directly; the call must answer status 1 for the
        // test to go on.
        assertEquals(1, RetrofitManager.getInstance().createPrimaryService(WorkApiService.class)
                .delWorkBatch(AppState.loginUser.getId(), Collections.singletonList(2)).execute().body().getStatus());
        Community.send(new VipPayByThirdParam(1, -1, 0));
        // markOrderPaid(1) pays order 1 in the backend, the order that the VIP request above
        // placed.
        assertTrue(backend.Backend.markOrderPaid(1));
        boolean[] refreshed = new boolean[1];
        // login re-fetches the profile, which is how AppState.loginUser picks up the VIP id.
        LoginHelper.getInstance().login(new LoginHelper.LoginCallback2() {
            @Override
            public void onLoginStart() {
            }

            @Override
            public void onLoginSuccess(LoginResult result) {
                refreshed[0] = true;
            }

            @Override
            public void onLoginFailed(String message) {
                // A failed refresh fails the test with the server's message.
                throw new AssertionError(message);
            }
        });
        // Both the callback and a VIP id of at least 1 are needed before the works screen may be
        // opened.
        Community.await("the VIP profile", () -> refreshed[0] && AppState.loginUser.getVipId() >= 1);

        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.work_layout).performClick();
        WorkListActivity works = Community.next(mine, WorkListActivity.class);
        RecyclerView list = works.findViewById(R.id.recyclerView);
        Community.await("the works", () -> list.getChildCount() >= 2);
        // For a VIP the same header button starts RestoreWorkActivity instead of showing the hint.
        list.getChildAt(0).findViewById(R.id.tv_restore_work).performClick();
        RestoreWorkActivity bin = Community.next(works, RestoreWorkActivity.class);
        RecyclerView deleted = bin.findViewById(R.id.recyclerView);
        // The bin shows two items, both laid out; the deleted work is the second child.
        Community.await("the deleted work", () -> deleted.getAdapter().getItemCount() == 2 && deleted.getChildCount() == 2);
        deleted.getChildAt(1).findViewById(R.id.restore_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Community.await("the restore", () -> {
            synchronized (backend.Backend.store()) {
                // A restore clears the deleted flag of work 2 in the store.
                return !backend.Backend.store().works.get(2).deleted;
            }
        });
    }

    /** Pulls up for the next page once the layout is at rest. */
    public static void loadMore(SmartRefreshLayout refresh) {
        // autoLoadMore is asserted to start, so the layout must first return to RefreshState.None
        // after any earlier refresh or load.
        Community.await("the layout at rest", () -> refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoLoadMore());
    }

    /** Pulls up once with the server down, and brings the server back once that load-more has failed. */
    public static void loadMoreWithoutServer(SmartRefreshLayout refresh) {
        // The backend is stopped before the pull so that the page request fails.
        backend.Backend.stop();
        loadMore(refresh);
        // Waiting for the pull to begin first matters: the layout is already at None before the
        // pull, which would pass the next wait at once.
        Community.await("the pull up", () -> refresh.getState() != RefreshState.None);
        Community.await("the failed page", () -> refresh.getState() == RefreshState.None);
        // The server comes back only after the failure, so the failed page is the one observed.
        backend.Backend.start();
    }

    private static HomeFragment feed(MineActivity mine) {
        Fragment tab = mine.getSupportFragmentManager().findFragmentByTag("tab_focus");
        // The tab fragment is missing or not added until its transaction has run.
        if (tab == null || !tab.isAdded()) {
            return null;
        }
        // HomeFragment is a child of the tab fragment; the first one found is returned, and null
        // when none has been added yet.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        return null;
    }
}
