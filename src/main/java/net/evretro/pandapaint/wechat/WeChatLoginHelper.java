/*
 * Drives WeChat sign-in. sendAuthRequest asks the installed WeChat app for authorization through
 * the OpenSDK. loginByWeChat or registerByWeChat sends an authorization code, group details and
 * AppState.searchKeyword to the backend through Retrofit. Results come back asynchronously through
 * WechatCallback; a status of 1 counts as success, and the response body is then passed on.
 */
package net.evretro.pandapaint.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.WeChatRegisterResult;
import net.evretro.pandapaint.model.result.WechatLoginResult;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WeChatLoginHelper {
    Context context;

    public interface WechatCallback<T> {

        void onSuccess(T result);

        void onFail(String message);
    }

    public WeChatLoginHelper(Context context) {
        this.context = context;
    }

    /**
     * Non-success responses build a message from login_failed plus either server_error or a
     * decoded string and the server msg, and pass it to onFail; network failures pass the
     * exception message. Failure paths call callback without a null check, so callers must supply
     * one.
     */
    public void loginByWeChat(String code, int has_group, String group, String group_icon, String group_description, final WechatCallback callback) {
        UserApi service = RetrofitManager.getInstance().createPrimaryService(UserApi.class);
        Call<WechatLoginResult> call = service.loginByWxCallback(
                code,
                has_group,
                group,
                group_icon,
                group_description,
                AppState.searchKeyword
        );
        call.enqueue(new Callback<WechatLoginResult>() {
            @Override
            public void onResponse(Call<WechatLoginResult> call, Response<WechatLoginResult> response) {
                // A null body, as Retrofit gives for a non-2xx response, is treated as a server
                // error.
                ResultBase result = response.body();
                if (result == null || result.getStatus() != 1) {
                    String message = ResourceHelper.getString(R.string.login_failed);
                    if (result == null) {
                        message += ResourceHelper.getString(R.string.server_error);
                    } else {
                        message += StringDecoder.decode("") + result.getMsg();
                    }
                    callback.onFail(message);
                } else {
                    if (callback != null) {
                        callback.onSuccess(result); //登录成功后在回调中进行逻辑处理
                    }
                }
            }

            @Override
            public void onFailure(Call<WechatLoginResult> call, Throwable t) {
                //登录失败调用
                callback.onFail(t.getMessage());
            }
        });
    }

    /**
     * Unlike login, a rejected response is shown as an error toast and never reaches callback;
     * only network failures call onFail, again without a null check.
     */
    public void registerByWeChat(String code, String group, String group_icon, String group_description, final WechatCallback callback) {
        UserApi service = RetrofitManager.getInstance().createPrimaryService(UserApi.class);
        Call<WeChatRegisterResult> call = service.initWeChat(
                code,
                group,
                group_icon,
                group_description,
                AppState.searchKeyword
        );
        call.enqueue(new Callback<WeChatRegisterResult>() {
            @Override
            public void onResponse(Call<WeChatRegisterResult> call, Response<WeChatRegisterResult> response) {
                ResultBase result = response.body();
                if (result == null || result.getStatus() != 1) {
                    String message = ResourceHelper.getString(R.string.login_failed);
                    if (result == null) {
                        message += ResourceHelper.getString(R.string.server_error);
                    } else {
                        message += StringDecoder.decode("") + result.getMsg();
                    }
                    ToastHelper.showToast(message, ToastHelper.ToastType.ERROR);
                } else {
                    if (callback != null) {
                        callback.onSuccess(result); //注册成功在回调中进行逻辑处理
                    }
                }
            }

            @Override
            public void onFailure(Call<WeChatRegisterResult> call, Throwable t) {
                //注册失败调用
                callback.onFail(t.getMessage());
            }
        });
    }

    public void sendAuthRequest() {
        // The SDK client is built from a decoded app id and registered before use; if WeChat is
        // not installed, a warning toast is shown and no request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, StringDecoder.decode(""), false); //该参数为实例化的APPID
        api.registerApp(StringDecoder.decode(""));
        if (!api.isWXAppInstalled()) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Scope and state are decoded strings set on the request before sendReq.
        req.scope = StringDecoder.decode("");
        req.state = StringDecoder.decode("");
        api.sendReq(req);
    }
}
