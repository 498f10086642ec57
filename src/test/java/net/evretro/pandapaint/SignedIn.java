package net.evretro.pandapaint;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;
import backend.Store;

import com.tencent.imsdk.LocalImServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.utils.LoginHelper;

/** Test support: accounts on the backend replacement, signing in as LoginActivity does, waiting for async answers. */
public final class SignedIn {
    private static int phones = 0;

    private SignedIn() {
    }

    /** A registered account (as registration leaves it on the backend and on the IM server); returns its phone. */
    public static String newAccount(String nick) {
        Store d = Backend.store();
        Store.User u = new Store.User();
        synchronized (d) {
            u.id = d.next("user");
            u.nick = nick;
            u.phone = "139" + String.format("%08d", u.id * 100 + ++phones);
            u.password = "secret";
            u.createTime = System.currentTimeMillis();
            d.users.put(u.id, u);
        }
        LocalImServer.get().setProfile(String.valueOf(u.id), nick, "");
        return u.phone;
    }

    /** The backend's account of a phone. */
    public static Store.User account(String phone) {
        synchronized (Backend.store()) {
            return Backend.store().userByPhone(phone);
        }
    }

    /** Signs in with phone and password, as LoginActivity does on success; returns the user id. */
    public static int login(String phone) {
        return login(phone, "secret");
    }

    /** Signs in with phone and the credential that LoginActivity sends (the password's MD5 for a registered one). */
    public static int login(String phone, String credential) {
        LoginHelper.LoginRequest request = new LoginHelper.LoginRequest();
        request.loginMode = 2;
        request.phone = phone;
        request.credential = credential;
        final LoginResult[] out = new LoginResult[1];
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
        await(() -> out[0] != null);
        AppState.loginUser = out[0].getUser();
        AppState.loginUser.setStatus(1);
        PaintLocalDao.getInstance().saveLoginUser(AppState.loginUser, 1);
        assertNotNull(AppState.loginUser.getTokeninfo());
        return AppState.loginUser.getId();
    }

    /** Runs the main looper (and its clock) until done holds, for at most about ten seconds; done may consume. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs what is due on the main looper now and in the next seconds. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
