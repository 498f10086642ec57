/*
 * Shows the account's security settings and opens the flows for changing the password, binding a
 * phone, binding or unbinding WeChat, managing devices and a web page built from the login user's
 * data. initData creates the NetPresenter and requests the current security info. The response
 * fills the phone and WeChat labels and sets the phoneBound and wechatBound flags, and those flags
 * decide what tapping each row does. Request results arrive through the NetCallback methods.
 * EventBus events, registered in setActiContentView, report bindings completed in other screens.
 * onDestroy releases both the presenter and the EventBus registration.
 */
package net.evretro.pandapaint.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import java.util.Locale;

import net.evretro.pandapaint.event.NameTag;
import net.evretro.pandapaint.event.StringHolder;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.SecurityBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.security.SecurityInfoParam;
import net.evretro.pandapaint.net.param.security.UnbindThirdParam;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.wechat.WeChatLoginHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityActivity extends BaseActivity implements NetCallback<ResultBase>, View.OnClickListener {
    /**
     * Created in initData and destroyed in onDestroy; every request from this screen goes through
     * it.
     */
    private NetContract.Presenter presenter;
    /**
     * Both flags start false and are changed only by server responses or EventBus events; they
     * choose the action of the matching row in onClick.
     */
    private boolean phoneBound;
    private boolean wechatBound;
    @BindView(R.id.rl_modify_password)
    RelativeLayout rl_modify_password;
    @BindView(R.id.rl_bind_phone)
    RelativeLayout rl_bind_phone;
    @BindView(R.id.rl_bind_wechat)
    RelativeLayout rl_bind_wechat;
    @BindView(R.id.rl_device_m)
    RelativeLayout rl_device_m;
    @BindView(R.id.tv_modify_password)
    TextView tv_modify_password;
    @BindView(R.id.tv_bind_phone)
    TextView tv_bind_phone;
    @BindView(R.id.tv_bind_wechat)
    TextView tv_bind_wechat;
    @BindView(R.id.tv_device_m)
    TextView tv_device_m;
    @BindView(R.id.tv_bind_phone_result)
    TextView tv_bind_phone_result;
    @BindView(R.id.tv_bind_wechat_result)
    TextView tv_bind_wechat_result;
    @BindView(R.id.logoff_layout)
    View logoff_layout;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_security);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
    }

    /**
     * Confirming sends an UnbindThirdParam request and closes the dialog, and onSuccess2 handles
     * the outcome. The negative button does nothing beyond the dialog's default dismissal.
     */
    private void showUnbindWechatDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.hint)
                .setCancelable(true)
                .setMessage(StringDecoder.decode(""))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 解绑
                                UnbindThirdParam unbindParam = new UnbindThirdParam();
                                presenter.postRequest(unbindParam);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public void onError2(IParam param, ApiException exception) {
        // The loading dialog is dismissed first, whichever request failed.
        dismissBaseLoadingDialog();
        // A connection failure shows the message with a decoded prefix and then finishes the
        // activity; any other API error only shows its message and keeps the screen open.
        if (exception.isConnectionFailed()) {
            ToastHelper.show(
                    StringDecoder.decode("") + exception.getMessage(), ToastHelper.ToastType.ERROR);
            finish();
        } else {
            ToastHelper.show(exception.getMessage(),
                    ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void bindListener() {
        View.OnClickListener listener = this;
        rl_modify_password.setOnClickListener(listener);
        rl_bind_phone.setOnClickListener(listener);
        rl_bind_wechat.setOnClickListener(listener);
        rl_device_m.setOnClickListener(listener);
        logoff_layout.setOnClickListener(listener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new NetPresenter(this);
        SecurityInfoParam infoParam = new SecurityInfoParam();
        // The loading dialog stays up until the 100005 branch of onSuccess2 or onError2 dismisses
        // it.
        presenter.getRequest(infoParam);
        showBaseLoadingDialog();
    }

    @Override
    public void onSuccess2(IParam param, ResultBase obj) {
        // Only this branch dismisses the loading dialog and reads a SecurityBean. An empty phone
        // or WeChat value leaves that label and flag untouched, so a flag already set true is
        // never reset here.
        if (100005 == param.code()) {
            dismissBaseLoadingDialog();
            SecurityBean bean = (SecurityBean) obj;
            if (!TextUtils.isEmpty(bean.getData().getPhone())) {
                tv_bind_phone_result.setText(bean.getData().getPhone());
                phoneBound = true;
            }
            if (!TextUtils.isEmpty(bean.getData().getWx())) {
                tv_bind_wechat_result.setText(bean.getData().getWx());
                wechatBound = true;
            }
        } else if (100006 == param.code()) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            tv_bind_wechat_result.setText(StringDecoder.decode(""));
            wechatBound = false;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        String url;
        switch (v.getId()) {
            // The static RegisterActivity.registerType is set alongside the intent extra, and both
            // carry the same value: 2 here and 4 for a phone that is already bound.
            case R.id.rl_modify_password:
                intent = new Intent(this, VerifyTipActivity.class);
                intent.putExtra(StringDecoder.decode(""), 2);
                RegisterActivity.registerType = 2;
                startActivity(intent);
                break;

            case R.id.rl_bind_phone:
                // Without a bound phone, BindPhoneActivity opens with bindMode 0, set through its
                // static field; with a bound phone, the verification screen opens with type 4.
                if (!phoneBound) {
                    intent = new Intent(this, BindPhoneActivity.class);
                    BindPhoneActivity.bindMode = 0;
                    startActivity(intent);
                } else {
                    intent = new Intent(this, VerifyTipActivity.class);
                    intent.putExtra(StringDecoder.decode(""), 4);
                    RegisterActivity.registerType = 4;
                    startActivity(intent);
                }
                break;

            case R.id.rl_bind_wechat:
                // A bound WeChat account asks for confirmation before unbinding; otherwise a
                // WeChat authorization request is sent.
                if (wechatBound) {

                    showUnbindWechatDialog();
                } else {
                    new WeChatLoginHelper(getApplicationContext())
                            .sendAuthRequest();
                }
                break;

            case R.id.rl_device_m:
                Intent startDeviceManager = new Intent(this, DeviceManagerActivity.class);
                startActivity(startDeviceManager);
                break;
            case R.id.logoff_layout:
                // The URL is a format template appended to webBaseUrl. String.format fills it with
                // the user's source type, id and token, in that order, so the template's
                // placeholders must match that order and those types.
                url = StringConstants.webBaseUrl + StringDecoder.decode("");
                WebViewActivity.launchWithOptions(this, null, String.format(Locale.getDefault(), url, AppState.loginUser.getSrcType(), AppState.loginUser.getId(), AppState.loginUser.getTokeninfo().getToken()),true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneBind(NameTag nameTag) {
        // The flag is set at once and the info is requested again; the 100005 response then
        // refreshes the phone label.
        phoneBound = true;
        SecurityInfoParam infoParam = new SecurityInfoParam();
        presenter.getRequest(infoParam);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatBind(StringHolder stringHolder) {
        // The WeChat label is taken directly from the event value, without a new request.
        wechatBound = true;
        tv_bind_wechat_result.setText(stringHolder.value);
    }
}
