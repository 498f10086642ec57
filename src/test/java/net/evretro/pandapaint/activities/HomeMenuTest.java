package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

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
}
