package net.evretro.pandapaint;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.Md5Util;

/**
 * Test support for the community screens: users sign up and log in through the app's own UserApi and LoginHelper,
 * and post through its WorkApiService, against the backend replacement.
 */
public final class Community {

    private Community() {
    }

    /** Runs the main looper (and its clock) until the condition holds; the network answers on real threads. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Registers a phone with a nick (SMS code, then the register call) and logs it in as LoginActivity does. */
    public static LoginUser signUp(String phone, String nick) throws Exception {
        if (AppState.loginUser == null || AppState.loginUser.hasLogin()) {
            LoginUser guest = new LoginUser();
            guest.setId(-1);
            AppState.loginUser = guest;
        }
        UserApi api = RetrofitManager.getInstance().createPrimaryService(UserApi.class);
        api.sendSmsCode(phone, "86").execute();
        String password = Md5Util.md5("secret" + phone);
        assertTrue(api.registerWithPassword(nick, phone, "86", password, backend.Backend.lastSmsCode(phone), "host",
                "1", "", null).execute().body().getStatus() == 1);
        return logIn(phone);
    }

    /** Logs a registered phone in through LoginHelper (password mode) and makes it the app's user. */
    public static LoginUser logIn(String phone) {
        LoginHelper.LoginRequest request = new LoginHelper.LoginRequest();
        request.loginMode = 2;
        request.phone = phone;
        request.credential = Md5Util.md5("secret" + phone);
        request.zoneCode = "86";
        LoginResult[] out = new LoginResult[1];
        LoginHelper.getInstance().login(request, new LoginHelper.LoginResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(String message) {
                throw new AssertionError("login failed: " + message);
            }

            @Override
            public void onSuccess(LoginResult result) {
                out[0] = result;
            }
        });
        await("login", () -> out[0] != null);
        AppState.loginUser = out[0].getUser();
        AppState.loginUser.setStatus(1);
        assertNotNull(AppState.loginUser.getTokeninfo());
        return AppState.loginUser;
    }

    /**
     * The app's user posts a public picture without words (PublishActivity's publishMood call, the image's object
     * key as the OSS upload leaves it); works get ids 1, 2, ... Words are left out: AtTextView's mention pattern is a
     * hidden string, and a blank pattern fails on any text.
     */
    public static void post(String imageKey) throws Exception {
        List<Integer> size = Collections.singletonList(720);
        assertTrue(RetrofitManager.getInstance().createPrimaryService(WorkApiService.class)
                .publishMood(AppState.loginUser.getId(), null, null, "", 1, Collections.singletonList(imageKey), size,
                        size, null, 0, Collections.<Integer>emptyList())
                .execute().body().getStatus() == 1);
    }

    /** The app's user follows another. */
    public static void follow(int userId) throws Exception {
        assertTrue(RetrofitManager.getInstance().createPrimaryService(UserApi.class)
                .follow(AppState.loginUser.getId(), userId).execute().body().getStatus() == 1);
    }
}
