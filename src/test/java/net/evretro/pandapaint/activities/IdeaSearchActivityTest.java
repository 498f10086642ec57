/*
 * Robolectric test of IdeaSearchActivity. It seeds two passed ideas, recreates the screen, then
 * searches for one of them by name. Tapping the single matching row must start
 * DrawIdeaDetailActivity. The result list is read through the RecyclerView's laid-out children.
 */
package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.Store;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdeaSearchActivityTest extends Community.BackendTest {

    /** Once the screen is recreated (e.g. turned), a search lists the matching idea and a tap on it opens the idea. */
    @Test
    public void searchAndTapAfterRecreate() throws Exception {
        Community.signUp("13800000001", "ann");
        Store d = Backend.store();
        synchronized (d) {
            // Two ideas are seeded so the search has something to filter out: "Cats" should match
            // one row and "Dogs" none.
            for (String name : new String[]{"Cats", "Dogs"}) {
                Store.Idea idea = new Store.Idea();
                idea.id = d.next("idea");
                idea.status = 2; // passed
                idea.name = name;
                idea.content = "draw " + name;
                d.ideas.put(idea.id, idea);
            }
        }
        // recreate() rebuilds the activity before any input. The search field and button used next
        // therefore belong to the new instance.
        IdeaSearchActivity search = Robolectric.buildActivity(IdeaSearchActivity.class).setup().recreate().get();
        // Lets the work queued by setup and recreate finish before the test types.
        AppRun.idle();
        ((TextView) search.findViewById(R.id.search_edittext)).setText("Cats");
        search.findViewById(R.id.beginSearch).performClick();
        RecyclerView list = search.findViewById(R.id.rv_topics);
        // Exactly one child row means only "Cats" matched.
        Community.await("the idea", () -> list.getChildCount() == 1);
        // The row's root view, ll_root, is what takes the tap.
        list.getChildAt(0).findViewById(R.id.ll_root).performClick();
        assertEquals(DrawIdeaDetailActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
