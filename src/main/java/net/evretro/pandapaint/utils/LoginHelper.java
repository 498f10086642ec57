/*
 * Wraps SMS verification through SMSSDK and two server calls: phone login and a refresh of the
 * stored login user. SMS results arrive in EventHandler objects and are posted to the main thread
 * before reaching a LoginCallback; the handler from createSmsHandler must be registered by the
 * page, while verifySmsCode registers and removes its own. A refresh sets AppState.loginUser's
 * status to 0, then 1 or -1, and checkVipPermission reads that status to allow an action or start
 * a refresh.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.TokenInfo;
import net.evretro.pandapaint.model.result.LoginResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 短信验证码（经 SMSSDK）与登录（后端接口）：手机号+密码、手机号+验证码登录，刷新登录会话，会员/资料权限检查
 */
public class LoginHelper {

    /** 需要检查权限的操作 */
    public enum RESIDENT_OPT {
        DEFAULT, PERSON_INFO, ADD_PIC
    }

    /**
     * 获取或校验短信验证码的回调
     */
    public interface LoginCallback {
        void onSmsSending();

        /**
         * Called on success of both getting and verifying a code, so the callback cannot tell the
         * two apart by method.
         */
        void onSmsCodeSent();

        void onSmsError(String message);
    }

    /**
     * 刷新登录会话的回调
     */
    public interface LoginCallback2 {
        void onLoginStart();

        void onLoginSuccess(LoginResult result);

        void onLoginFailed(String message);
    }

    /**
     * 手机号登录的回调
     */
    public interface LoginResultCallback {
        void onStart();

        void onFail(String message);

        void onSuccess(LoginResult result);
    }

    /**
     * 手机号登录请求
     */
    public static class LoginRequest {
        /** 1 验证码登录，2 密码登录 */
        public int loginMode;
        /** 设备信息 */
        public String clientInfo;
        public String phone;
        /** 验证码，或 MD5 后的密码 */
        public String credential;
        public String appVersion;
        /** 绑定微信时的 openid 与 accessToken */
        public String openId;
        public String accessToken;
        public String zoneCode;
    }

    /**
     * Created lazily under the class lock; the SMS helpers are static and need no instance.
     */
    private static LoginHelper instance;

    /**
     * Bound to the main looper so every LoginCallback method runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    public static void init() {
        getInstance();
    }

    // ---------------------------------------------------------------- 短信验证码

    /**
     * 页面的短信事件处理器：把获取验证码的结果在主线程交给 callback。页面在 onResume/onStop 中注册与注销
     */
    public static EventHandler createSmsHandler(final LoginCallback callback) {
        return new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Only code-request results pass; verification results are left to verifySmsCode's
                // own handler.
                if (event != SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    return;
                }
                deliver(callback, result, data);
            }
        };
    }

    /**
     * 请求发送验证码，结果经 createSmsHandler 的处理器回到页面
     */
    public static void sendSmsCode(String phone, String zone, Activity activity, LoginCallback callback) {
        callback.onSmsSending();
        // Returns at once; the outcome comes back only if a handler from createSmsHandler is
        // registered.
        SMSSDK.getVerificationCode(zone, phone);
    }

    /**
     * 校验验证码：成功 onSmsCodeSent，失败 onSmsError
     */
    public static void verifySmsCode(final String phone, final String code, final String zone,
                                     final LoginCallback callback) {
        callback.onSmsSending();
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    return;
                }
                // Unregistering on the first submit event makes the handler one-shot, so repeated
                // verifications don't stack handlers that each fire the callback.
                SMSSDK.unregisterEventHandler(this);
                deliver(callback, result, data);
            }
        });
        // The handler is registered before submitting so an early reply is not missed.
        SMSSDK.submitVerificationCode(zone, phone, code);
    }

    /**
     * 在主线程把短信事件结果交给 callback
     */
    private static void deliver(final LoginCallback callback, final int result, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any result other than RESULT_COMPLETE is a failure; its message comes from data
                // when data is a Throwable.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    callback.onSmsCodeSent();
                } else {
                    callback.onSmsError(errorMessage(data));
                }
            }
        });
    }

    private static String errorMessage(Object data) {
        if (data instanceof Throwable && ((Throwable) data).getMessage() != null) {
            return ((Throwable) data).getMessage();
        }
        // Non-Throwable data or a null message yields an empty string, not null.
        return "";
    }

    // ---------------------------------------------------------------- 登录

    /**
     * 手机号+密码（loginMode 2）或手机号+验证码（loginMode 1）登录
     */
    public void login(LoginRequest request, final LoginResultCallback callback) {
        callback.onStart();
        UserApi api = RetrofitManager.getInstance().createPrimaryService(UserApi.class);
        Call<LoginResult> call;
        // Only mode 1 uses the code endpoint; every other value, including an unset 0, sends the
        // credential as a password.
        if (request.loginMode == 1) {
            call = api.checkCodeAndLogin(request.phone, request.credential, request.clientInfo, request.appVersion,
                    request.openId, request.accessToken, AppState.searchKeyword, request.zoneCode);
        } else {
            call = api.phoneLogin(request.phone, request.credential, request.clientInfo, request.appVersion,
                    request.openId, request.accessToken, AppState.searchKeyword, request.zoneCode);
        }
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                LoginResult result = response.body();
                // Success needs status 1 and a user; otherwise the server's message is shown if
                // present, else a generic login-failed text.
                if (result != null && result.getStatus() == 1 && result.getUser() != null) {
                    callback.onSuccess(result);
                } else if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                    callback.onFail(result.getMsg());
                } else {
                    callback.onFail(ResourceHelper.getString(R.string.login_failed));
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // Network and parse errors map to a generic server-error message; the Throwable is
                // not passed on.
                callback.onFail(ResourceHelper.getString(R.string.server_error));
            }
        });
    }

    /**
     * 刷新已登录用户的会话与资料（status：0 刷新中，1 已登录，-1 刷新失败），成功后保存到本地
     */
    public void login(final LoginCallback2 callback) {
        final LoginUser current = AppState.loginUser;
        // No user, or one not logged in, fails at once without a request.
        if (current == null || !current.hasLogin()) {
            if (callback != null) {
                callback.onLoginFailed(ResourceHelper.getString(R.string.login_failed));
            }
            return;
        }
        // Status 0 marks a refresh in progress; checkVipPermission treats it as not ready.
        current.setStatus(0);
        if (callback != null) {
            callback.onLoginStart();
        }
        RetrofitManager.getInstance().createPrimaryService(UserApi.class)
                .getPerson(current.getId(), current.getId(), 1)
                .enqueue(new Callback<LoginUser>() {
                    @Override
                    public void onResponse(Call<LoginUser> call, Response<LoginUser> response) {
                        LoginUser user = response.body();
                        // A reply for a different id is rejected, so a mismatched profile never
                        // replaces the current user.
                        if (user == null || user.getId() != current.getId()) {
                            fail(ResourceHelper.getString(R.string.login_failed));
                            return;
                        }
                        TokenInfo token = user.getTokeninfo();
                        if (token == null || TextUtils.isEmpty(token.getToken())) {
                            // A reply without a token keeps the old one, so the stored user still
                            // has a session token.
                            user.setTokeninfo(current.getTokeninfo());
                        }
                        user.setStatus(1);
                        // Identity check: if AppState.loginUser was replaced while the request
                        // ran, the new profile is not stored, though the callback still reports
                        // success.
                        if (AppState.loginUser == current) {
                            AppState.loginUser = user;
                            PaintLocalDao.getInstance().saveLoginUser(user, 1);
                        }
                        if (callback != null) {
                            LoginResult result = new LoginResult();
                            result.setStatus(1);
                            result.setUser(user);
                            callback.onLoginSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginUser> call, Throwable t) {
                        fail(ResourceHelper.getString(R.string.server_error));
                    }

                    private void fail(String message) {
                        // Failure marks the user that started the refresh, even if
                        // AppState.loginUser changed meanwhile.
                        current.setStatus(-1);
                        if (callback != null) {
                            callback.onLoginFailed(message);
                        }
                    }
                });
    }

    // ---------------------------------------------------------------- 权限

    public boolean checkVipPermission(Activity activity, RESIDENT_OPT opt, LoginCallback2 callback, int vipId) {
        // Without the hint flag only PERSON_INFO needs a VIP id.
        return checkVipPermission(activity, opt, callback, vipId, false);
    }

    /**
     * 检查当前用户能否执行 opt：须已登录且会话已刷新（未刷新时开始刷新，结果交给 callback，返回 false）；
     * 查看资料（PERSON_INFO）或要求提示的操作还须是会员
     *
     * @param showVipHint 需要会员而不是会员时弹出会员提示
     */
    public boolean checkVipPermission(Activity activity, RESIDENT_OPT opt, LoginCallback2 callback, int vipId,
                                      boolean showVipHint) {
        if (AppState.loginUser == null || !AppState.loginUser.hasLogin()) {
            // Redirects to login only when a callback or hint is given; a plain query just returns
            // false.
            if (callback != null || showVipHint) {
                LoginGuard.redirectToLogin(activity);
            }
            return false;
        }
        // Status 0 (refreshing) and -1 (failed) both block; with a callback each call starts a new
        // refresh and the caller learns the result through it.
        if (AppState.loginUser.getStatus() != 1) {
            if (callback != null) {
                login(callback);
            }
            return false;
        }
        // PERSON_INFO with vipId 0 returns false and with vipId 3 returns true; ADD_PIC without
        // the hint returns true whatever vipId is.
        if (opt == RESIDENT_OPT.PERSON_INFO || showVipHint) {
            if (vipId > 0) {
                return true;
            }
            if (showVipHint) {
                VipUtils.showVipDialog(activity);
            }
            return false;
        }
        return true;
    }
}
