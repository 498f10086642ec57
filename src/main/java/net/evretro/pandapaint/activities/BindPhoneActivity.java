/*
 * Runs the screen that binds a phone number to the account. The user picks a zone, requests an SMS
 * code through LoginHelper, and submits the code; once the code is verified, a DeviceBindParam
 * form request is posted through the presenter. The static bindMode picks the flow: 0 binds one
 * phone directly, 1 verifies the current phone and then turns the same screen into mode 2, and 2
 * sends the old and new phones together with their codes. While a code is pending, a one-second
 * Handler loop counts down on the resend button. A successful bind updates, saves and broadcasts
 * the login user's phone, then closes the screen.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.event.NameTag;
import net.evretro.pandapaint.model.ZoneBean;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.IQueryFieldParam;
import net.evretro.pandapaint.net.param.security.DeviceBindParam;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.ZoneView;

import org.greenrobot.eventbus.EventBus;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener,
        LoginHelper.LoginCallback, NetCallback<ResultBase> {
    /**
     * Intent extra key for the flag read into goToPaypwdReset; the caller sets it when starting
     * this screen.
     */
    public static final String extraNeedPaypwdReset = StringDecoder.decode("");
    private NetContract.Presenter presenter;
    private ProgressDialog progressDialog;
    private EventHandler smsEventHandler;
    /**
     * Seconds left before resend is allowed again. onSmsSending resets it to 60, and it is forced
     * to 0 on a send failure or when mode 1 turns into mode 2.
     */
    private int countdown = 60;
    private Handler handler = new Handler();
    /**
     * 完成绑定后是否跳转支付密码重置页面
     */
    private boolean goToPaypwdReset;
    /**
     * Each run takes one second off the countdown and either ends it or schedules the next tick
     * through startCountdown. Starting from 60, it takes 60 runs, about 60 seconds, to reach 0 and
     * re-enable the button.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown --;
            // The check is <= 0 rather than == 0 because showSmsFailure sets 0 and then runs this
            // once, which brings the value to -1; that case must still re-enable the button.
            if (countdown <= 0) {
                button_resend.setEnabled(true);
                button_resend.setText(getString(R.string.get_sms1));
            } else {
                button_resend.setText(StringDecoder.decode("") + countdown + StringDecoder.decode(""));
                startCountdown();
            }
        }
    };

    @BindView(R.id.topbar)
    TopBar topBar;
    @BindView(R.id.inputLayout_phone)
    CompatibalTextInputLayut inputLayout_phone;
    @BindView(R.id.inputLayout_yanzhengma)
    CompatibalTextInputLayut inputLayout_yanzhengma;
    @BindView(R.id.button_resend)
    TextView button_resend;
    @BindView(R.id.button_next)
    Button button_next;
    @BindView(R.id.zone_view)
    ZoneView zoneView;

    /**
     *  0-绑定手机， 1-更换手机时验证原手机仍能收到验证码, 2-验证新手机号, 跳转到此页面时需要设置。
     */
    public static int bindMode = 0;
    /**
     * 原手机号
     */
    private String oldPhone;
    /**
     * 新手机号
     */
    private String newPhone;
    /**
     * 原手机号验证码
     */
    private String oldCode;
    /**
     * 新手机号验证码
     */
    private String newCode;

    /**
     * The hint depends on the current bindMode; any value other than 0, 1 or 2 leaves the hint as
     * it is.
     */
    private void updatePhoneHint() {
        if (bindMode == 0) {
            inputLayout_phone.setHint(StringDecoder.decode(""));
        } else if (bindMode == 1) {
            inputLayout_phone.setHint(StringDecoder.decode(""));
        } else if (bindMode == 2) {
            inputLayout_phone.setHint(StringDecoder.decode(""));
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The handler is created here, and onResume registers it with SMSSDK, so it must exist
        // before the screen resumes.
        smsEventHandler = LoginHelper.createSmsHandler(this);
        presenter = new NetPresenter(this);
        if (bindMode == 0) {
            topBar.setTitle(StringDecoder.decode(""));
        } else if (bindMode == 1 || bindMode == 2) {
            topBar.setTitle(StringDecoder.decode(""));
        }
        // Mode 2 reached from outside this screen needs the old phone and code in the extras,
        // because the mode 2 bind request sends them along with the new pair.
        if (bindMode == 2) {
            oldPhone = getIntent().getStringExtra(StringDecoder.decode(""));
            oldCode = getIntent().getStringExtra(StringDecoder.decode(""));
        }
        // The default is false, so without the extra the screen only finishes after binding.
        goToPaypwdReset = getIntent().getBooleanExtra(extraNeedPaypwdReset, false);
    }

    @Override
    protected void bindListener() {
        zoneView.setOnClickListener(this);
        button_resend.setOnClickListener(this);
        button_next.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        updatePhoneHint();
        inputLayout_phone.setEms(11);
        inputLayout_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        inputLayout_yanzhengma.setEms(4);
        inputLayout_yanzhengma.setHint(getString(R.string.sms_code));
        inputLayout_yanzhengma.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the ZoneActivity launch in onClick. A null bean leaves the
        // current zone unchanged.
        if (Activity.RESULT_OK == resultCode && 0 == requestCode) {
            ZoneBean bean = data.getParcelableExtra(StringDecoder.decode(""));
            if (bean != null) {
                zoneView.setZone(bean);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued callbacks stops further countdown ticks from touching views after
        // destruction.
        presenter.destroy();
        handler.removeCallbacksAndMessages(null);
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    @Override
    public void onClick(View v) {
            // Both buttons check the zone code and phone with AndroidUtils.isValidInput first;
            // invalid input shows an error on the phone field and stops there.
            switch (v.getId()) {
                case R.id.button_resend:
                    String phone = inputLayout_phone.getEditText().getText().toString();
                    if (!AndroidUtils.isValidInput(zoneView.getZoneCode(), phone)) {
                        inputLayout_phone.setError(StringDecoder.decode(""));
                        return;
                    }
                    inputLayout_phone.setError("");
                    LoginHelper.sendSmsCode(phone, zoneView.getZoneCode(), this, this);
                    // Moves focus to the code field so the user can type the code as soon as it
                    // arrives.
                    if (!inputLayout_yanzhengma.getEditText().hasFocus()) {
                        inputLayout_yanzhengma.getEditText().requestFocus();
                    }
                    break;
                case R.id.button_next: {
                    phone = inputLayout_phone.getEditText().getText().toString();
                    if (!AndroidUtils.isValidInput(zoneView.getZoneCode(), phone)) {
                        inputLayout_phone.setError(StringDecoder.decode(""));
                        return;
                    }
                    inputLayout_phone.setError("");
                    // The code is verified with the SMS service before any bind request is sent.
                    checkSmsCode(phone, inputLayout_yanzhengma.getEditText().getText().toString());
                    break;
                }
                case R.id.zone_view: {
                    startActivityForResult(new Intent(this, ZoneActivity.class), 0);
                    break;
                }
            }
    }

    /**
     * 显示短信验证码信息错误
     */
    private void showSmsFailure(final String smsMsg) {
        // Runs on the UI thread because it touches the toast, the dialog and the resend button.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(getString(R.string.get_sms_fail) + (TextUtils.isEmpty(smsMsg) ? "" : smsMsg),
                        ToastHelper.ToastType.ERROR);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Setting 0 and running the runnable once ends the countdown right away, so the
                // user can retry without waiting.
                countdown = 0;
                countdownRunnable.run();
            }
        });
    }

    /**
     * 开启短信发送倒计时
     */
    private void startCountdown() {
        // Clearing all pending callbacks before posting keeps exactly one tick queued, even if
        // this is called while a countdown is already running.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(countdownRunnable, 1000);
    }

    private void checkSmsCode(final String phone, final String smsCode) {
        LoginHelper.verifySmsCode(phone, smsCode, zoneView.getZoneCode(), new LoginHelper.LoginCallback() {
            @Override
            public void onSmsSending() {
                // This only retitles the dialog; it does not show it.
                progressDialog.setTitle(getString(R.string.sms_checking));
            }

            @Override
            public void onSmsCodeSent() {
                progressDialog.dismiss();
                // Mode 0 sends empty strings for the old phone and code, with the verified number
                // as the new pair.
                if (bindMode == 0) {
                    newPhone = phone;
                    newCode = smsCode;
                    DeviceBindParam param = new DeviceBindParam();
                    param.setQueryParam(param.new QueryParam());
                    param.setFieldParam(param.new FieldParam("", "", phone, smsCode, zoneView.getZoneCode()));
                    presenter.postFormQueryRequest(param);
                } else if (bindMode == 1) {
                    // The verified number is kept as the old pair and the mode switches to 2, with
                    // both fields cleared, so the next Next press takes the mode 2 branch and
                    // sends both pairs.
                    updatePhoneHint();
                    oldPhone = phone;
                    oldCode = smsCode;
                    bindMode = 2;
                    // With countdown at 0, the next queued tick ends the countdown so a code can
                    // be requested for the new phone.
                    countdown = 0;
                    inputLayout_phone.setHint(StringDecoder.decode(""));
                    inputLayout_phone.setText("");
                    inputLayout_yanzhengma.setText("");
                    inputLayout_phone.requestFocus();
                } else if (bindMode == 2) {
                    newPhone = phone;
                    newCode = smsCode;
                    DeviceBindParam param = new DeviceBindParam();
                    param.setQueryParam(param.new QueryParam());
                    // oldPhone and oldCode come either from the earlier mode 1 step or from the
                    // intent extras.
                    param.setFieldParam(param.new FieldParam(oldPhone, oldCode, newPhone, newCode, zoneView.getZoneCode()));
                    presenter.postFormQueryRequest(param);
                }
            }

            @Override
            public void onSmsError(String errorMsg) {
                // The errorMsg from the service is not shown; a fixed failure message is used
                // instead.
                progressDialog.dismiss();
                ToastHelper.showToast(getString(R.string.check_sms_fail), ToastHelper.ToastType.ERROR);
            }
        });
    }

    private void onSmsSent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastHelper.showToast(getString(R.string.get_sms_success), ToastHelper.ToastType.SUCCESS);
                startCountdown();
            }
        });
    }

    // LoginHelper.LoginCallback
    @Override
    public void onSmsSending() {
        // Resend is disabled and the 60-second countdown starts as soon as sending begins, before
        // the send result is known.
        countdown = 60;
        button_resend.setEnabled(false);
        startCountdown();
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.getting_sms));
            progressDialog.show();
        }
    }

    @Override
    public void onSmsCodeSent() {
        onSmsSent();
    }

    @Override
    public void onSmsError(String errorMsg) {
        showSmsFailure(errorMsg);
    }

    // NetCallback<ResultBase>
    @Override
    public void onSuccess2(IParam origParam, ResultBase resultBase) {
        // Only results whose originating param code is 100001 are handled; any other result is
        // ignored.
        if (100001 == origParam.code()) {
            ToastHelper.showToastRes(R.string.operation_success, ToastHelper.ToastType.SUCCESS);
            String newPhone = null;
            String newZone = null;
            String newCode = null;
            DeviceBindParam.FieldParam fieldParam = null;
            // The result carries no phone data, so the submitted FieldParam is recovered from the
            // original param, whether it is the FieldParam itself or wrapped in a DeviceBindParam.
            if (origParam instanceof DeviceBindParam.FieldParam) {
                fieldParam = (DeviceBindParam.FieldParam) origParam;
            } else if (origParam instanceof DeviceBindParam) {
                IQueryFieldParam.IFieldParam ifieldParam = ((DeviceBindParam) origParam).getFieldParam();
                if (ifieldParam instanceof DeviceBindParam.FieldParam) {
                    fieldParam = (DeviceBindParam.FieldParam) ifieldParam;
                }
            }
            if (fieldParam != null) {
                newPhone = fieldParam.getNewPhone();
                newZone = fieldParam.getNewZone();
                newCode = fieldParam.getNewCode();
                // Updates the shared AppState.loginUser and saves it locally, so the rest of the
                // app sees the new phone and zone.
                AppState.loginUser.setPhone(newPhone);
                AppState.loginUser.setZone(newZone);
                PaintLocalDao.getInstance().saveLoginUser(AppState.loginUser, 1);
                // Other subscribers are told about the new phone through a NameTag event.
                EventBus.getDefault().post(new NameTag(newPhone));

                if (goToPaypwdReset) {
                    Intent intent = new Intent(this, PaypwdResetActivity.class);
                    // Passes the new phone's verified code on to the reset screen.
                    intent.putExtra(StringDecoder.decode(""), newCode);
                    startActivity(intent);
                }
                // The screen closes only when a FieldParam was found; otherwise it stays open
                // after the success toast.
                finish();
            }
        }
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // Appending "" turns a null message into the text "null" instead of passing null to the
        // toast.
        ToastHelper.showToast(e.getMessage() + "", ToastHelper.ToastType.ERROR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SMS handler is registered only between onResume and onStop, so SMS events reach this
        // screen only while that span is active.
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }
}
