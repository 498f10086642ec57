package net.evretro.pandapaint.database;

import static org.junit.Assert.assertTrue;

import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Youth-mode usage time: what a user used today counts toward the daily limit. */
@RunWith(RobolectricTestRunner.class)
public class AppUsedTimeManagerTest {
    /** Two sittings of one day, with a pause and a resume between them, add up to pass the limit. */
    @Test
    public void usageAddsUpAcrossPauseAndResume() throws InterruptedException {
        AppState.loginUser = new LoginUser();
        AppState.loginUser.setId(7);
        AppUsedTimeManager.exceedLimit = 1000L;
        AppUsedTimeManager manager = AppUsedTimeManager.getInstance();
        manager.onResume();
        Thread.sleep(600);
        manager.onPause();
        manager.onResume();
        Thread.sleep(600);
        assertTrue(manager.isExceeded());
    }
}
