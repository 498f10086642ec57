package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import backend.Store;

import com.github.clans.fab.FloatingActionButton;

import java.util.HashSet;
import java.util.Set;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.pandapaint.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity, the home menu: each screen it opens, from a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends Community.BackendTest {

    private static Activity click(Activity screen, int buttonId) throws Exception {
        screen.findViewById(buttonId).performClick();
        Activity opened = AppRun.next(screen);
        assertFalse(opened.getClass().getSimpleName(), opened.isFinishing());
        return opened;
    }

    /**
     * Logged out: drafts open; rooms, the own page and ideas ask for login. Drawing alone starts PaintActivity, which
     * can't set up here: its brush packs come from assets and a database table whose names and SQL are hidden (blank),
     * so no brush is selected when BrushFastSetttingView.setValues reads it; the test stops at its start.
     */
    @Test
    public void loggedOutMenu() throws Exception {
        MainActivity main = AppRun.startToMain();
        assertEquals(LoginActivity.class, click(main, R.id.button_multiple_draw).getClass());
        assertEquals(LoginActivity.class, click(main, R.id.button_login).getClass());
        assertEquals(LoginActivity.class, click(main, R.id.more_draw_idea_view).getClass());
        assertEquals(DraftActivity.class, click(main, R.id.button_draft).getClass());
        main.findViewById(R.id.button_single_draw).performClick();
        assertEquals(PaintActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logged in: rooms, ideas and the own page open, and the own page opens the settings. */
    @Test
    public void loggedInMenu() throws Exception {
        MainActivity main = AppRun.startToMain();
        Community.signUp("13800000001", "ann");
        assertEquals(MPRoomListActivity.class, click(main, R.id.button_multiple_draw).getClass());
        assertEquals(DrawIdeaActivity.class, click(main, R.id.more_draw_idea_view).getClass());
        Activity mine = click(main, R.id.button_login);
        assertEquals(MineActivity.class, mine.getClass());
        assertEquals(SettingActivity.class, click(mine, R.id.layout_setting).getClass());
    }

    /** The four home buttons: each in its own colour, each with its word beside it (the login's under the name). */
    @Test
    public void homeButtonsShowTheirWords() throws Exception {
        MainActivity main = AppRun.startToMain();
        int[][] buttons = {{R.id.button_single_draw, R.id.tv_draw}, {R.id.button_multiple_draw, R.id.tv_mutil_draw},
                {R.id.button_draft, R.id.tv_draft}, {R.id.button_login, R.id.tv_name}};
        Set<Integer> colours = new HashSet<>();
        for (int[] b : buttons) {
            FloatingActionButton button = main.findViewById(b[0]);
            TextView word = main.findViewById(b[1]);
            assertSame(button.getParent(), word.getParent());
            assertFalse(TextUtils.isEmpty(word.getText()) && TextUtils.isEmpty(word.getHint()));
            colours.add(button.getColorNormal());
        }
        assertEquals(4, colours.size());
    }

    /** The ideas row opens the idea list, which shows the backend's passed ideas. */
    @Test
    public void ideasListShowsTheBackendsIdeas() throws Exception {
        MainActivity main = AppRun.startToMain();
        Community.signUp("13800000001", "ann");
        Store d = backend.Backend.store();
        synchronized (d) {
            Store.Idea idea = new Store.Idea();
            idea.id = d.next("idea");
            idea.userId = 1;
            idea.status = 2;
            idea.name = "Cats";
            idea.content = "A cat asleep";
            d.ideas.put(idea.id, idea);
        }
        Activity ideas = click(main, R.id.more_draw_idea_view);
        Community.await("the idea", () -> ideas.findViewById(R.id.tv_title) != null
                && "Cats".contentEquals(((TextView) ideas.findViewById(R.id.tv_title)).getText()));
    }
}
