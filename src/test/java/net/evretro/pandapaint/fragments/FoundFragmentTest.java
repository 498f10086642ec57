package net.evretro.pandapaint.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.SearchActivity;
import net.evretro.pandapaint.pandapaint.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest extends Community.BackendTest {

    /** The discover tab lists a zone's paintings; the like button likes the work and a second tap takes it back. */
    @Test
    public void likeAWorkInDiscover() throws Exception {
        Community.signUp("13800000001", "ann");
        Community.paint("paint/1.png", 2);
        Community.signUp("13800000002", "bob");

        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.tab_found).performClick();
        Community.await("the zone's works", () -> zoneList(mine) != null && zoneList(mine).getChildCount() == 1);
        View item = zoneList(mine).getChildAt(0);
        TextView count = item.findViewById(R.id.likeCountTv);

        item.findViewById(R.id.rl_like).performClick();
        Community.await("the like", () -> "1".equals(count.getText().toString()));
        assertEquals(1, praises());
        item.findViewById(R.id.rl_like).performClick();
        Community.await("the unlike", () -> "0".equals(count.getText().toString()));
        assertEquals(0, praises());
    }

    /** A later page of a zone is reported to the list as the works it adds, where they are added. */
    @Test
    public void laterPageInsertsItsWorks() throws Exception {
        Community.signUp("13800000001", "ann");
        for (int i = 1; i <= 22; i++) {
            Community.paint("paint/" + i + ".png", 2);
        }
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.tab_found).performClick();
        Community.await("the zone", () -> zoneList(mine) != null);
        RecyclerView list = zoneList(mine);
        List<String> inserts = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserts.add(positionStart + "+" + itemCount);
            }
        });
        Community.await("the first page", () -> list.getAdapter().getItemCount() == 20);
        HomeFragmentTest.loadMore(((View) list.getParent()).findViewById(R.id.swipe_refresh_layout));
        Community.await("the second page", () -> list.getAdapter().getItemCount() == 22);
        assertEquals(Collections.singletonList("20+2"), inserts);
    }

    /**
     * The discover tab's search icon opens the search screen on its history page. The search itself can't run:
     * SearchActivity finds its history and result pages by one hidden tag, and takes the history for the results.
     */
    @Test
    public void searchOpensFromDiscover() throws Exception {
        Community.signUp("13800000001", "ann");
        MineActivity mine = Community.openMine();
        mine.findViewById(R.id.tab_found).performClick();
        Community.await("the discover tab", () -> mine.findViewById(R.id.imageView_search) != null);
        mine.findViewById(R.id.imageView_search).performClick();
        SearchActivity search = Community.next(mine, SearchActivity.class);
        assertTrue(search.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SearchHistoryFragment && f.isVisible()));
    }

    private static int praises() {
        synchronized (backend.Backend.store()) {
            return backend.Backend.store().praisesOf(1, 1).size();
        }
    }

    /** The list of the zone that the discover pager shows. */
    private static RecyclerView zoneList(MineActivity mine) {
        ViewPager pager = mine.findViewById(R.id.view_pager);
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.recylerview);
            }
        }
        return null;
    }
}
