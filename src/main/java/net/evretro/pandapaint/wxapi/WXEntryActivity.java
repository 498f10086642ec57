/*
 * Receives the WeChat OpenSDK callbacks for sign-in and has no screen of its own. Both onCreate
 * and onNewIntent hand the incoming intent to the SDK, which calls back onReq or onResp on this
 * activity. A successful sign-in response yields a code whose use depends on whether the app's
 * user is already logged in: logged in, the code goes to the backend to bind the account and the
 * nickname is posted on EventBus; not logged in, it is posted for the login page. The activity
 * finishes after every callback.
 */
package net.evretro.pandapaint.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.StatusMessage;
import net.evretro.pandapaint.event.StringHolder;
import net.evretro.pandapaint.model.result.WechatLoginResult;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.wechat.WeChatLoginHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信授权的回调页：未登录时把授权码交给登录页（StatusMessage），已登录时用授权码绑定微信（StringHolder）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created once in onCreate and reused by onNewIntent when the activity is brought back with a
     * new callback intent.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, StringDecoder.decode(""), false);
        // handleIntent returns false for an intent the SDK does not recognise as its callback; the
        // activity then closes without showing anything.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the callback now being handled, not the one that first
        // created the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests started from WeChat are not served; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type fall through to finish without posting anything.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because the type was checked as COMMAND_SENDAUTH.
                String code = ((SendAuth.Resp) resp).code;
                // The login state is read when the callback arrives, so the same code either binds
                // to the current account or starts a login.
                if (AppState.loginUser.hasLogin()) {
                    bindWechat(code);
                } else {
                    // Status 1 carries the sign-in code; status 0 below carries the SDK's error
                    // text, so the receiver tells the two apart by the first argument.
                    EventBus.getDefault().post(new StatusMessage(1, code));
                }
            } else {
                EventBus.getDefault().post(new StatusMessage(0, resp.errStr));
            }
        }
        // Runs for every response, so the bind request below is still pending when the activity is
        // gone.
        finish();
    }

    private void bindWechat(String code) {
        String appVersion = AndroidUtils.getVersionName(this);
        // Uses the application context because this activity has already finished by the time the
        // callback returns.
        new WeChatLoginHelper(getApplicationContext()).loginByWeChat(code, AppState.loginUser.getId(),
                AppState.loginUser.getTokeninfo().getToken(), appVersion, Build.MODEL,
                new WeChatLoginHelper.WechatCallback<WechatLoginResult>() {
                    @Override
                    public void onSuccess(WechatLoginResult result) {
                        // Stays empty when the result has no data or no user, so a StringHolder is
                        // still posted on success.
                        String name = "";
                        if (result.getData() != null && result.getData().getUser() != null) {
                            name = result.getData().getUser().getNick();
                        }
                        EventBus.getDefault().post(new StringHolder(name));
                    }

                    @Override
                    public void onFail(String message) {
                        // A failure posts no event; an empty message shows no toast either.
                        if (!TextUtils.isEmpty(message)) {
                            ToastHelper.show(message, ToastHelper.ToastType.ERROR);
                        }
                    }
                });
    }
}
