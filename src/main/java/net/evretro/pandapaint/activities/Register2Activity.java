/*
 * Runs the SMS-code step of a multi-step flow: the user types the code sent to the static
 * phoneNumber and can ask for it to be sent again. Verifying the code goes through
 * LoginHelper.verifySmsCode with an inline callback. On success, the value of
 * RegisterActivity.registerType picks the next screen. Re-sending goes through
 * LoginHelper.sendSmsCode, with this activity as its LoginCallback. A one-second Handler countdown
 * keeps the resend button disabled until it reaches zero. The SMSSDK event handler is registered
 * in onResume and unregistered in onStop and onDestroy.
 */
package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.TopBar;

/**
 * This is register2Activity(phone)
 *
 */

public class Register2Activity extends BaseActivity implements View.OnClickListener, LoginHelper.LoginCallback {

    /**
     * Static and shared across screens. It is read here and by Register3Activity through the class
     * name. onDestroy sets it to null, so it is only usable while this screen is alive.
     */
    public static String phoneNumber = "";
    private String verifyToken = StringDecoder.decode("");
    private TopBar topBar;
    private TextView tipsView;
    private CompatibalTextInputLayut smsInputLayout;
    private TextView resendButton;
    private Button registerButton;
    private EventHandler eventHandler;
    private ProgressDialog progressDialog;

    /**
     * Seconds left before a resend is allowed. It is reset to 60 whenever a send starts or the
     * screen opens.
     */
    private int countdownSeconds = 60;
    /**
     * Each run takes one second off and either re-enables the resend button at zero or shows the
     * remaining count and schedules the next tick. Starting from 60, the button is enabled on the
     * sixtieth tick, about a minute later.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                resendButton.setEnabled(true);
                resendButton.setText(StringDecoder.decode(""));
            } else {
                resendButton.setText(countdownSeconds + StringDecoder.decode(""));
                startCountdown();
            }

        }
    };


    private Handler handler = new Handler();

    /**
     * Clears everything pending on this handler before posting, so at most one tick chain runs
     * even if this is called again mid-countdown. A repeat call only restarts the one-second
     * phase.
     */
    private void startCountdown() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(countdownTask, 1000);
    }

    /**
     * Checks the entered code locally, then sends it together with phone and verifyToken to
     * LoginHelper.verifySmsCode. The inline callback handles the progress dialog, the error toasts
     * and the routing to the next screen.
     */
    private void submitSmsCode(final String phone, final String code) {

        // A blank or whitespace-only code sets an error on the input and returns before any
        // request is made.
        if (code.trim().equals("")) {
            smsInputLayout.setError(getString(R.string.please_input_sms));
            return;
        }

        LoginHelper.verifySmsCode(phone, code, verifyToken, new LoginHelper.LoginCallback() {
            @Override
            public void onSmsError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (TextUtils.isEmpty(message)) {
                            ToastHelper.show(getString(R.string.check_sms_fail), ToastHelper.ToastType.ERROR);
                        } else {
                            ToastHelper.show(StringDecoder.decode("") + message, ToastHelper.ToastType.ERROR);
                        }
                    }
                });
            }

            @Override
            public void onSmsCodeSent() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Intent intent = new Intent(Register2Activity.this, Register3Activity.class);
                        intent.putExtra(StringDecoder.decode(""), verifyToken);
                        intent.putExtra(StringDecoder.decode(""), code);
                        // Types 1 and 2 open Register3Activity for a result with request codes 100
                        // and 101. Type 3 opens PaypwdResetActivity with only the code (request
                        // 102). Type 4 sets BindPhoneActivity.bindMode to 2, opens it and finishes
                        // this screen. Type 5 opens YouthPwdActivity and finishes. Any other value
                        // only dismisses the dialog.
                        if (RegisterActivity.registerType == 1) {
                            startActivityForResult(intent, 100);
                        } else if (RegisterActivity.registerType == 2) {
                            startActivityForResult(intent, 101);
                        } else if (RegisterActivity.registerType == 3) {
                            intent = new Intent(Register2Activity.this, PaypwdResetActivity.class);
                            intent.putExtra(StringDecoder.decode(""), code);
                            startActivityForResult(intent, 102);
                        } else if (RegisterActivity.registerType == 4){
                            intent = new Intent(Register2Activity.this, BindPhoneActivity.class);
                            intent.putExtra(StringDecoder.decode(""), phoneNumber);
                            intent.putExtra(StringDecoder.decode(""), code);
                            BindPhoneActivity.bindMode = 2;
                            startActivity(intent);
                            finish();
                        } else if (RegisterActivity.registerType == 5){
                            YouthPwdActivity.launch(mActivity, 1, null, false, false);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onSmsSending() {
                if (progressDialog != null) {
                    progressDialog.setMessage(StringDecoder.decode(""));
                    progressDialog.show();
                }
            }
        });
    }


    @Override
    public void onSmsError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errorInfo = "";
                if (!TextUtils.isEmpty(error)) {
                    errorInfo = error;
                }
                ToastHelper.show(getString(R.string.get_sms_fail) + errorInfo, ToastHelper.ToastType.ERROR);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                countdownSeconds = 0;
                countdownTask.run();
            }
        });
    }

    @Override
    public void onSmsCodeSent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastHelper.show(getString(R.string.get_sms_success), ToastHelper.ToastType.SUCCESS);
                startCountdown();
            }
        });
    }

    @Override
    public void onSmsSending() {
        countdownSeconds = 60;
        startCountdown();
        resendButton.setEnabled(false);
        smsInputLayout.setError("");
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.getting_sms));
            progressDialog.show();
        }
    }

    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
        resendButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        eventHandler = LoginHelper.createSmsHandler(this);
        Intent intent = getIntent();
        verifyToken = intent.getStringExtra(StringDecoder.decode(""));
        tipsView.setText(phoneNumber.replaceAll(StringDecoder.decode(""), StringDecoder.decode("")));
        if (RegisterActivity.registerType == 1) {
            topBar.setTitle(StringDecoder.decode(""));
        } else if (RegisterActivity.registerType == 2) {
            topBar.setTitle(ResourceHelper.getString(R.string.Resetting_passwords));
        } else if (RegisterActivity.registerType == 3) {
            topBar.setTitle(getString(R.string.wallet_set_paypwd));
        } else if (RegisterActivity.registerType == 4) {
            topBar.setTitle(StringDecoder.decode(""));
        } else if (RegisterActivity.registerType == 5) {
            topBar.setTitle(StringDecoder.decode(""));
        }
        countdownSeconds = 60;
        startCountdown();
    }

    @Override
    protected void initView() {
        topBar = (TopBar) findViewById(R.id.rl_top_content);
        tipsView = (TextView) findViewById(R.id.textView_tips);
        smsInputLayout = (CompatibalTextInputLayut) findViewById(R.id.inputLayout_yanzhengma);
        smsInputLayout.setInputType(InputType.TYPE_CLASS_NUMBER);
        resendButton = (TextView) findViewById(R.id.button_resend);
        registerButton = (Button) findViewById(R.id.button_register);
        Drawable drawable = ThemeUtils.createRoundRectDrawable(this);
        registerButton.setBackground(drawable);
        // The dialog is created once. Every later use checks it for null because onDestroy sets it
        // to null.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_register2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_register:
                smsInputLayout.setError("");
                // The error is cleared first so an earlier message does not stay up if this
                // submission passes the blank check.
                String smsCode = smsInputLayout.getEditText().getText().toString();
                submitSmsCode(phoneNumber, smsCode);

                break;

            case R.id.button_resend:
                // This activity is passed for both callback arguments, so its own onSmsSending,
                // onSmsCodeSent and onSmsError handle the resend. These are separate from the
                // inline callback used for verification.
                LoginHelper.sendSmsCode(phoneNumber, verifyToken, this, this);
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eventHandler);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        phoneNumber = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with onStop, so SMS events are only received while the screen is
        // in the foreground.
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SMSSDK.unregisterEventHandler(eventHandler);
    }

}
