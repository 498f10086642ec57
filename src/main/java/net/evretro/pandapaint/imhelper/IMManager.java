/*
 * Keeps one shared Tencent IM session for the app's logged-in user and answers every caller that
 * asks for it while an attempt runs. login checks the app login state and reuses an SDK session
 * already held by the same user id. Otherwise it ends any other session and starts an SDK login
 * with the stored user signature. Every outcome goes through notifyLoginSuccess or
 * notifyLoginFailed, which post an OptionItem event, reset loggingIn and drain the callback queue.
 * Success also sets up listeners, push settings and the user's profile, and loginIfNeeded
 * refreshes dictionary data before calling login.
 */
package net.evretro.pandapaint.imhelper;

import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.qalsdk.sdk.MsfSdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.event.StubFourteen;
import net.evretro.pandapaint.event.OptionItem;
import net.evretro.pandapaint.fans.DictionaryLoader;
import net.evretro.pandapaint.fans.ListenerHost;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.receiver.MiPushReceiver;
import net.evretro.pandapaint.im.sdk.listener.GroupSysMessageListener;
import net.evretro.pandapaint.im.sdk.setup.SdkInitializer;
import net.evretro.pandapaint.im.sdk.setup.SdkLogin;
import net.evretro.pandapaint.im.support.MessageNotifier;

import org.greenrobot.eventbus.EventBus;

public class IMManager {

    /**
     * Callers waiting on the current login attempt; emptied after each success or failure report.
     */
    private List<LoginCallback> callbacks = new ArrayList<>();

    /**
     * True while a login attempt is running, so further login calls only join the queue.
     */
    public boolean loggingIn = false;

    /**
     * Set once SDK lifecycle setup has run, so initAppLifecycle runs at most once per manager
     * instance.
     */
    private boolean pushRegistered = false;


    public interface LoginCallback {

        void onLoginStart();

        void onLoginFailed(String desc);

        void onLoginSuccess();

    }

    private static IMManager instance;


    /**
     * Lazily creates the single instance; the second null check inside the lock keeps two racing
     * threads from both creating one.
     */
    public static IMManager getInstance() {
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    instance = new IMManager();
                }
            }
        }
        return instance;
    }


    /**
     * Posts the failure event with its code, clears loggingIn, tells each non-null queued callback
     * and empties the queue; the early-exit paths in login pass code 0.
     */
    private void notifyLoginFailed(String desc, int error) {
        EventBus.getDefault().post(new OptionItem(false, desc, error));
        loggingIn = false;
        for (LoginCallback callback : callbacks) {
            if (callback != null) {
                callback.onLoginFailed(desc);
            }
        }
        callbacks.clear();
    }

    /**
     * Runs the post-login setup: it creates the message and group listeners and sends an offline
     * push token built from the MiPush registration id when that id is non-empty. It then turns
     * the SDK's offline push off and updates the profile.
     */
    private void disableOfflinePush() {
        //初始化消息监听（监听消息接受状态）
        MessageNotifier.getInstance();
        //初始化群监听
        GroupSysMessageListener.getInstance();

        if (!TextUtils.isEmpty(MiPushReceiver.mRegId)) {
            TIMOfflinePushToken token = new TIMOfflinePushToken(3632, MiPushReceiver.mRegId);
            TIMManager.getInstance().setOfflinePushToken(token, null);
        }
        //关闭TIM离线推送
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(false);
        TIMManager.getInstance().setOfflinePushSettings(settings);
        //更新用户昵称与头像
        IMManager.getInstance().updateSelfProfile();
    }

    /**
     * Runs the post-login setup before posting the success event, so listeners and push settings
     * exist by the time callbacks fire.
     */
    private void notifyLoginSuccess() {
        disableOfflinePush();
        EventBus.getDefault().post(new OptionItem(true, null, 0));
        loggingIn = false;
        for (LoginCallback callback : callbacks) {
            if (callback != null) {
                callback.onLoginSuccess();
            }
        }
        callbacks.clear();
    }
    /**
     * SDK lifecycle setup runs only in the app's main process, as judged by MsfSdkUtils.
     */
    private void initAppLifecycle() {

        DrawApplication application = DrawApplication.getInstance();
        if (MsfSdkUtils.isMainProcess(application)) {
            //初始化app生命新周期监听
            SdkInitializer.init(application);
        }

    }
    /**
     * 登出
     */
    public void logout() {
        // The SDK logout result is ignored, and the local state below is reset whether or not a
        // session existed.
        if (isLoggedIn()) {
            TIMManager.getInstance().logout(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }
        // Clearing the stored userSig means a later login fails until a new signature is stored.
        loggingIn = false;
        Dictionary.DictionaryStore.setUserSig(null);
        EventBus.getDefault().post(new StubFourteen());
    }

    /**
     * 判断是否登录
     */
    public boolean isLoggedIn() {
        // The SDK's current login user id decides the answer; an empty id means there is no IM
        // session.
        return !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser());
    }

    /**
     * The callback is queued even when an attempt is already running; only the caller that starts
     * an attempt gets onLoginStart, and only on the path that reaches SDK login.
     */
    public void login(final LoginCallback callback) {
        callbacks.add(callback);
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        LoginUser loginUser = AppState.loginUser;
        if (loginUser == null || !loginUser.hasLogin()) {
            notifyLoginFailed(StringDecoder.decode(""), 0);
            return;
        }
        final String identifier = TIMManager.getInstance().getLoginUser();
        // Example: an app user with id 42 gives uin "42"; if the SDK already reports "42", success
        // is reported without a new SDK login.
        String uin = String.valueOf(loginUser.getId());
        if (uin.equals(identifier)) {
            notifyLoginSuccess();
            return;
        }

        if (!pushRegistered) {
            initAppLifecycle();
            pushRegistered = true;
        }

        // logout() clears the stored userSig, so it is read first
        String userSig = Dictionary.DictionaryStore.getUserSig();
        // An SDK session held by a different user is ended before logging in as the current one.
        if (!TextUtils.isEmpty(identifier)) {
            logout();
        }

        if (callback != null) {
            callback.onLoginStart();
        }

        // Without a stored signature no SDK call is made, and every queued callback gets the
        // failure.
        if (!TextUtils.isEmpty(userSig)) {
            SdkLogin.login(uin, userSig, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    notifyLoginFailed(s, i);
                }

                @Override
                public void onSuccess() {
                    notifyLoginSuccess();
                }
            });
        } else {
            notifyLoginFailed(StringDecoder.decode(""), 0);
        }
    }

    /**
     * When the dictionary must be reloaded, login waits for that load. If the load fails, only
     * this callback hears of it, and it is never queued or counted as a login attempt.
     */
    public void loginIfNeeded(final LoginCallback callback) {
        ListenerHost.Listener listener = new ListenerHost.Listener() {
            @Override
            public void onSuccess(Object obj) {
                IMManager.getInstance().login(callback);
            }

            @Override
            public void onError(String desc) {
                if (callback != null) {
                    callback.onLoginFailed(desc);
                }
            }
        };

        boolean shouldReload = Dictionary.DictionaryStore.needsLoad();
        if (shouldReload) {
            DictionaryLoader.getInstance().load(listener);
        } else {
            listener.onSuccess(null);
        }
    }

    /**
     * Does nothing unless both the SDK session and the app user are logged in; sends the avatar
     * and real name under two decoded profile keys and ignores the result.
     */
    public void updateSelfProfile() {
        if (!isLoggedIn()) {
            return;
        }
        LoginUser slefinfo = AppState.loginUser;
        if (slefinfo == null || !slefinfo.hasLogin()) {
            return;
        }

        HashMap<String, Object> profileParams = new HashMap<>();
        //设置头像
        profileParams.put(StringDecoder.decode(""), AppState.loginUser.getAvatar());
        //设置昵称
        profileParams.put(StringDecoder.decode(""), AppState.loginUser.getRealName());
        TIMFriendshipManager.getInstance().modifySelfProfile(profileParams, new TIMCallBack() {
            @Override
            public void onError(int i, String msg) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

}
