package net.evretro.pandapaint.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushServiceReceiver;
import com.xiaomi.push.service.XMPushService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evretro.pandapaint.SignedIn;
import net.evretro.pandapaint.activities.FlashActivity;
import net.evretro.pandapaint.activities.MainActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.PushData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Push: DrawApplication registers through PushManager at start, and a tapped push message, handed by the push SDK to
 * the app's MiPushReceiver, opens the app with its data. Registration itself can't succeed: PushManager.init passes
 * the hidden app id and key, and the push server refuses an empty app id, so alias and delivery have no channel.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A message the user tapped, as PushMessageHandler hands it to the app's receivers. */
    private void tap(String content) {
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("m1");
        message.setContent(content);
        message.setArrived(false);
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName());
        intent.putExtra("message_type", 1);
        intent.putExtra("key_message", message);
        new PushServiceReceiver().onReceive(app, intent);
    }

    private static PushData pushData(Intent intent) {
        return intent.getParcelableExtra(PushManager.EXTRA_PUSH_DATA);
    }

    @Test
    public void startSendsTheRegistrationToThePushService() {
        // the push service runs as the system would start it, until the SDK has handed it the registration
        List<ServiceController<XMPushService>> service = new ArrayList<>();
        Intent[] register = new Intent[1];
        SignedIn.await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                assertEquals(XMPushService.class.getName(), next.getComponent().getClassName());
                if ("com.xiaomi.mipush.REGISTER_APP".equals(next.getAction())) {
                    register[0] = next;
                }
                if (service.isEmpty()) {
                    service.add(Robolectric.buildService(XMPushService.class, next).create());
                }
                service.get(0).withIntent(next).startCommand(0, 1);
            }
            return register[0] != null;
        });
        assertNotNull(register[0]);
        assertEquals(app.getPackageName(), register[0].getStringExtra("mipush_app_package"));
        assertNotNull(register[0].getByteArrayExtra("mipush_payload"));
    }

    @Test
    public void aTappedPushOpensTheSplashWhenTheAppIsClosedAndItsDataReachesMain() {
        tap("{\"type\":2}");
        Intent flash = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashActivity.class.getName(), flash.getComponent().getClassName());
        assertEquals(2, pushData(flash).getType());
    }

    @Test
    public void aTappedPushGoesToTheRunningMainScreen() {
        AppState.loginUser = new LoginUser(); // nobody signed in, as FlashActivity leaves it
        AppState.loginUser.setId(-1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        shadowOf(app).clearNextStartedActivities();

        tap("{\"type\":1}");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, pushData(next).getType());

        tap("{\"type\":7}"); // a type the app doesn't open
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
