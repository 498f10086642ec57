package net.evretro.pandapaint.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.xiaomi.mipush.sdk.ClientConfigStore;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushClient;
import com.xiaomi.mipush.sdk.PushMessageHandler;
import com.xiaomi.mipush.sdk.PushServiceReceiver;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.CommandType;
import com.xiaomi.push.ConnectionHelper;
import com.xiaomi.push.RegistrationRequest;
import com.xiaomi.push.ReportEventType;
import com.xiaomi.push.ThriftSerializer;
import com.xiaomi.push.service.PacketHelper;
import com.xiaomi.push.service.PendingMessages;
import com.xiaomi.push.service.XMPushService;

import java.util.Collections;
import java.util.function.BooleanSupplier;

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
 * Push: DrawApplication registers through PushManager at start, and a message pushed to the app (by the in-process
 * push server stand-in) is shown; tapped, the push SDK hands it to the app's MiPushReceiver, which opens the app with
 * its data. The user's alias (PushManager.setAlias) can't be set: PushManager.init registers with the hidden app id,
 * and the SDK sends no command for an empty one.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<XMPushService> pushService;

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

    /** Runs the services the app and the push SDK start, as the system would, until done holds. */
    private void runServices(BooleanSupplier done) {
        SignedIn.await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                String name = next.getComponent().getClassName();
                if (name.equals(XMPushService.class.getName())) {
                    if (pushService == null) {
                        pushService = Robolectric.buildService(XMPushService.class, next).create();
                    }
                    pushService.withIntent(next).startCommand(0, 1);
                } else {
                    assertEquals(PushMessageHandler.class.getName(), name);
                    Robolectric.buildService(PushMessageHandler.class, next).create().startCommand(0, 1);
                }
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void startRegistersAndAPushedMessageOpensTheApp() {
        runServices(() -> PushClient.getRegId(app) != null);

        // the app id the app registered with (PushManager.init's hidden one); the SDK sends no alias command without it
        String appId = ClientConfigStore.getInstance(app).getAppId();
        assertTrue(ConnectionHelper.pushToApp(app, appId, "New comment", "on your painting", "{\"type\":2}", false));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        runServices(() -> shadowOf(nm).size() == 1);
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        app.startService(tapped);
        runServices(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent flash = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashActivity.class.getName(), flash.getComponent().getClassName());
        assertEquals(2, pushData(flash).getType());
    }

    /** Two messages queued while the connection was down: the first fails to send, the second goes out on the next connect. */
    @Test
    public void aQueuedMessageAfterAFailedOneIsSentOnTheNextConnect() {
        String pkg = app.getPackageName();
        ServiceController<XMPushService> controller = Robolectric.buildService(XMPushService.class).create();
        XMPushService service = controller.get();
        service.connect(false);
        RegistrationRequest register = new RegistrationRequest().setAppId("2882303").setAppKey("key").setPackageName(pkg);
        service.sendMessage(pkg, ThriftSerializer.serialize(
                PacketHelper.buildEnvelope(pkg, "2882303", register, CommandType.Registration)), true);
        service.disconnect(10, null);
        PendingMessages.addPendingMessage(pkg, new byte[0]); // no envelope: the server can't read it
        ClientNotification disable = new ClientNotification().setType(ReportEventType.DisablePushMessage.value);
        PendingMessages.addPendingMessage(pkg, ThriftSerializer.serialize(
                PacketHelper.buildEnvelope(pkg, "2882303", disable, CommandType.Notification)));
        service.connect(false); // the first send fails and drops the connection
        service.connect(false);
        assertFalse(ConnectionHelper.pushToApp(app, "2882303", "New comment", "on your painting", "{\"type\":2}", false));
        controller.destroy();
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
