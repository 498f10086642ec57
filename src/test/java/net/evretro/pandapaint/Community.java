package net.evretro.pandapaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import net.evretro.pandapaint.activities.MainActivity;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.pandapaint.MineActivity;
import net.evretro.pandapaint.utils.Md5Util;

/**
 * Test support for the community screens: users register through the app's UserApi and sign in as SignedIn does,
 * post through its WorkApiService and NetPresenter against the backend replacement; screens are followed as the app
 * starts them.
 */
public final class Community {

    private Community() {
    }

    /** A test class against the backend replacement: it runs for the class and starts empty for each test. */
    public abstract static class BackendTest {
        @BeforeClass
        public static void startBackend() {
            backend.Backend.start();
        }

        @AfterClass
        public static void stopBackend() {
            backend.Backend.stop();
        }

        @Before
        public void reset() {
            backend.Backend.reset();
        }
    }

    /** Waits as SignedIn.await does; a timeout names what was awaited. */
    public static void await(String what, BooleanSupplier condition) {
        try {
            SignedIn.await(condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out waiting for " + what + " (last toast: "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    /** The screen that an activity started last, created and shown as the system would; it must be of the type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The logged-in user opens MineActivity from MainActivity's button. */
    public static MineActivity openMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_login).performClick();
        return next(main, MineActivity.class);
    }

    /** Taps the item of a popup menu that is showing (a PopupMenu's list in its own window). */
    public static void clickMenuItem(int itemId) {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = find(windows.get(w), ListView.class);
            if (list == null) {
                continue;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + itemId + " is showing");
    }

    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Registers a phone with a nick through the app's registration calls (SMS code, then the register call), then
     * signs it in as LoginActivity does (SignedIn.login); returns the app's user.
     */
    public static LoginUser signUp(String phone, String nick) throws Exception {
        if (AppState.loginUser == null || AppState.loginUser.hasLogin()) {
            LoginUser guest = new LoginUser();
            guest.setId(-1);
            AppState.loginUser = guest;
        }
        UserApi api = RetrofitManager.getInstance().createPrimaryService(UserApi.class);
        api.sendSmsCode(phone, "86").execute();
        assertEquals(1, api.registerWithPassword(nick, phone, "86", password(phone), backend.Backend.lastSmsCode(phone), "host",
                "1", "", null).execute().body().getStatus());
        return signIn(phone);
    }

    /** The password's MD5, as Register3Activity and LoginActivity send it, of an account that signUp made. */
    private static String password(String phone) {
        return Md5Util.md5("secret" + phone);
    }

    /** Signs an account that signUp made in again, as LoginActivity does; returns the app's user. */
    public static LoginUser signIn(String phone) {
        SignedIn.login(phone, password(phone));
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

    /**
     * The app's user publishes a public painting (PublishActivity's publishImage call, the picture already in object
     * storage), recommended to a zone.
     */
    public static void paint(String imageKey, int recommendType) throws Exception {
        List<Integer> none = Collections.emptyList();
        assertTrue(RetrofitManager.getInstance().createPrimaryService(WorkApiService.class)
                .publishImage(AppState.loginUser.getId(), null, null, imageKey, 720, 720, null, 100, 1, "", "host", 1,
                        1, 0, recommendType, 0, 720, 720, none, none, new HashMap<String, Object>(),
                        new HashMap<String, Integer>(), 0, null, 0, none, none, null, 0, 2, 0, 0)
                .execute().body().getStatus() == 1);
    }

    /** Sends a NetPresenter form request as the screens do and waits for its answer. */
    public static void send(IParam request) {
        boolean[] done = new boolean[1];
        new NetPresenter(new NetCallback<ResultBase>() {
            @Override
            public void onSuccess2(IParam param, ResultBase data) {
                done[0] = true;
            }

            @Override
            public void onError2(IParam param, ApiException e) {
                throw new AssertionError(e);
            }
        }).postFormRequest(request);
        await("the answer to " + request.getClass().getSimpleName(), () -> done[0]);
    }

    /** The app's user follows another. */
    public static void follow(int userId) throws Exception {
        assertTrue(RetrofitManager.getInstance().createPrimaryService(UserApi.class)
                .follow(AppState.loginUser.getId(), userId).execute().body().getStatus() == 1);
    }
}
