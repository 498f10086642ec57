/*
 * Robolectric test of GiftListActivity's paging. It checks that a load-more which fails does not
 * advance past the page it missed. Gifts to the signed-in user are seeded straight into the
 * backend store. The list is then paged through the SmartRefreshLayout with helpers shared from
 * HomeFragmentTest.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.Store;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.HomeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GiftListActivityTest extends Community.BackendTest {

    /** A load-more that fails (the server can't be reached) loses no page: the next one brings the rest. */
    @Test
    public void loadMoreAfterAFailureBringsTheNextPage() throws Exception {
        int bob = Community.signUp("13800000002", "bob").getId();
        // ann signs up last, so she is the current user as well as the receiver of every seeded
        // gift.
        int ann = Community.signUp("13800000001", "ann").getId();
        Store d = Backend.store();
        synchronized (d) {
            // 25 gifts make one full page of 20 plus 5 more. Those are the counts awaited below.
            for (int i = 0; i < 25; i++) {
                Store.GiftRecord gift = new Store.GiftRecord();
                gift.id = d.next("gift");
                gift.giftId = 1;
                gift.fromUserId = bob;
                gift.toUserId = ann;
                gift.createTime = System.currentTimeMillis();
                d.gifts.add(gift);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftListActivity.class)
                .putExtra(GiftListActivity.EXTRA_TARGET_ID, ann);
        GiftListActivity gifts = Robolectric.buildActivity(GiftListActivity.class, intent).setup().get();
        RecyclerView list = gifts.findViewById(R.id.recylerview);
        SmartRefreshLayout refresh = gifts.findViewById(R.id.swipe_refresh_layout);
        Community.await("the first page", () -> list.getAdapter().getItemCount() == 20);
        // The first load-more runs without a server and fails. If the page number moved on anyway,
        // the next call would ask for page 3, which is empty, and the count would stay 20.
        HomeFragmentTest.loadMoreWithoutServer(refresh);
        HomeFragmentTest.loadMore(refresh);
        // 20 + 5 = 25 shows that the retry fetched page 2.
        Community.await("the rest", () -> list.getAdapter().getItemCount() == 25);
    }
}
