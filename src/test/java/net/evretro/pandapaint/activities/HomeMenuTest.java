package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import net.evretro.pandapaint.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @BeforeClass
    public static void startBackend() {
        backend.Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.Backend.stop();
    }

    private static Activity click(MainActivity main, int buttonId) throws Exception {
        main.findViewById(buttonId).performClick();
        Activity opened = AppRun.next(main);
        assertFalse(opened.getClass().getSimpleName(), opened.isFinishing());
        return opened;
    }

    /** Logged out on a fresh install: drawing alone and drafts open; rooms, the own page and ideas ask for login. */
    @Test
    public void loggedOutMenu() throws Exception {
        backend.Backend.reset();
        MainActivity main = AppRun.startToMain();
        assertEquals(PaintActivity.class, click(main, R.id.button_single_draw).getClass());
        assertEquals(DraftActivity.class, click(main, R.id.button_draft).getClass());
        assertEquals(LoginActivity.class, click(main, R.id.button_multiple_draw).getClass());
        assertEquals(LoginActivity.class, click(main, R.id.button_login).getClass());
        assertEquals(LoginActivity.class, click(main, R.id.more_draw_idea_view).getClass());
    }
}
