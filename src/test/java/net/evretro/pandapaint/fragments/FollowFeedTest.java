package net.evretro.pandapaint.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.MainActivity;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.pandapaint.MineActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowFeedTest {

    @BeforeClass
    public static void startBackend() {
        backend.Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.Backend.stop();
    }

    @Before
    public void reset() {
        backend.Backend.reset();
    }

    /** MainActivity's button opens MineActivity; its first tab shows the follow feed, 20 a page, then the end. */
    @Test
    public void followFeedRefreshesAndPages() throws Exception {
        LoginUser ann = Community.signUp("13800000001", "ann");
        for (int i = 1; i <= 21; i++) {
            Community.post("mood/" + i + ".png");
        }
        Community.signUp("13800000002", "bob");
        Community.follow(ann.getId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_login).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), next.getComponent().getClassName());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, next).setup().get();
        mine.findViewById(R.id.tab_focus).performClick();
        Community.await("the feed tab", () -> feed(mine) != null && feed(mine).getView() != null);

        HomeFragment feed = feed(mine);
        RecyclerView list = feed.getView().findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = feed.getView().findViewById(R.id.swipe_refresh_layout);
        Community.await("the first page", () -> list.getAdapter().getItemCount() == 20);
        loadMore(refresh);
        Community.await("the second page", () -> list.getAdapter().getItemCount() == 21);
        loadMore(refresh);
        Community.await("the end of the feed", refresh::isLoadmoreFinished);
        assertEquals(21, list.getAdapter().getItemCount());
        Community.await("the layout at rest", () -> refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoRefresh());
        Community.await("the refresh", () -> !refresh.isLoadmoreFinished() && list.getAdapter().getItemCount() == 20);
    }

    /** Pulls up for the next page once the layout is at rest. */
    static void loadMore(SmartRefreshLayout refresh) {
        Community.await("the layout at rest", () -> refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoLoadMore());
    }

    private static HomeFragment feed(MineActivity mine) {
        Fragment tab = mine.getSupportFragmentManager().findFragmentByTag("tab_focus");
        if (tab == null || !tab.isAdded()) {
            return null;
        }
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        return null;
    }
}
