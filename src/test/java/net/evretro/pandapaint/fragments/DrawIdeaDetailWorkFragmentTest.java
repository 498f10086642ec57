/*
 * Checks that the idea works fragment recovers after a failed refresh. With one painted work and
 * no idea in the backend store, a refresh is refused and comes to rest. The test then adds an idea
 * straight to the store, points work 1 at it, refreshes again, and waits for one listed work.
 */
package net.evretro.pandapaint.fragments;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.Store;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawIdeaDetailWorkFragmentTest extends Community.BackendTest {

    /** A refresh that the server refuses (no such idea yet) ends, and a later refresh lists the idea's work. */
    @Test
    public void refreshAfterAFailureListsTheWorks() throws Exception {
        Community.signUp("13800000001", "ann");
        Community.paint("paint/1.png", 0);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DrawIdeaDetailWorkFragment works = DrawIdeaDetailWorkFragment.newInstance(1, 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, works).commitNow();
        RecyclerView list = works.getView().findViewById(R.id.rv_detail);
        SmartRefreshLayout refresh = works.getView().findViewById(R.id.swipe_refresh_layout);
        // Starting from rest lets the two waits after autoRefresh mean something: one sees the
        // state leave None, the next sees the failed refresh bring it back.
        Community.await("the layout at rest", () -> refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoRefresh());
        Community.await("the refresh", () -> refresh.getState() != RefreshState.None);
        Community.await("the failed refresh at rest", () -> refresh.getState() == RefreshState.None);
        Store d = Backend.store();
        // The store is shared with the backend serving requests, so it is edited under its own
        // lock, as the other tests read it.
        synchronized (d) {
            Store.Idea idea = new Store.Idea();
            idea.id = d.next("idea");
            idea.userId = 1;
            // Only id, owner, status and name are filled in; work 1 is then pointed at the new id
            // so the next refresh finds it.
            idea.status = 2;
            idea.name = "Cats";
            d.ideas.put(idea.id, idea);
            d.works.get(1).ideaId = idea.id;
        }
        assertTrue(refresh.autoRefresh());
        Community.await("the idea's work", () -> list.getAdapter().getItemCount() == 1);
    }
}
