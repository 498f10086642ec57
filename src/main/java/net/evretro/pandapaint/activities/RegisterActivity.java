/*
 * Collects a zone and phone number, requests an SMS verification code through LoginHelper and then
 * opens Register2Activity. The static registerType picks the title in initData and the request
 * code (100, 101 or 102) used to start the next screen, so callers set it before launching. A tap
 * on next checks the input and the privacy checkbox, stores the phone in
 * Register2Activity.phoneNumber and calls sendSmsCode with this activity as the callback. The
 * LoginCallback methods then update or dismiss progressDialog and start the next step. The SMS
 * event handler built in initData is registered in onResume and unregistered in onStop.
 */
package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.ZoneBean;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.PrivacyPolicyDialog;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.ZoneView;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, LoginHelper.LoginCallback {
    /**
     * Shared by all instances and not read from the launching intent. Values 1, 2 and 3 are
     * handled in initData and onSmsCodeSent; any other value keeps the layout's title and starts
     * no next screen once the code is sent.
     */
    public static int registerType = 1;

    private TopBar topBar;
    private ZoneView zoneView;
    private CompatibalTextInputLayut phoneInput;
    private View nextButton;
    private ProgressDialog progressDialog;
    private CheckBox privacyCheckBox;
    private TextView privacyText;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_register);
    }


    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
        zoneView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only built here and attached to SMSSDK in onResume, so it has to exist before the first
        // onResume. The switch below also uses topBar and phoneInput, which initView binds.
        smsEventHandler = LoginHelper.createSmsHandler(this);
        switch (registerType) {
            case 1:
                topBar.setTitle(StringDecoder.decode(""));
                break;
            case 2:
                topBar.setTitle(ResourceHelper.getString(R.string.Resetting_passwords));
                break;
            case 3:
                topBar.setTitle(getString(R.string.wallet_set_paypwd));
                phoneInput.setHint(StringDecoder.decode(""));
                break;
        }
    }

    @Override
    protected void initView() {

        topBar = findViewById(R.id.rl_top_content);
        zoneView = findViewById(R.id.zone_view);
        phoneInput = findViewById(R.id.editText_PhoneNum);
        phoneInput.setHint(StringDecoder.decode(""));
        // Phone keypad input; setEms(11) sizes the field to about eleven characters wide but does
        // not limit how many can be typed.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.getEditText().setEms(11);
        nextButton = findViewById(R.id.button_next);
        //修改button颜色
        Drawable mDrawable = ThemeUtils.createRoundRectDrawable(this);
        nextButton.setBackground(mDrawable);
        // Created once per instance and reused for the sending message and the dismiss calls; the
        // callbacks still check it for null before use.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        privacyCheckBox = findViewById(R.id.cb_privacy);
        privacyText = findViewById(R.id.tv_privacy);
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
        // LinkMovementMethod lets the clickable spans in the privacy tip text respond to taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(dialog.withTipText(StringDecoder.decode("")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the zone picker. Any other request with RESULT_OK comes from
        // Register2Activity (100, 101 or 102), and the chosen zone is handed back to this
        // activity's caller before it finishes, so the whole flow closes together.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                ZoneBean zone = data.getParcelableExtra(StringDecoder.decode(""));
                if (zone != null) {
                    zoneView.setZone(zone);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra(StringDecoder.decode(""), zoneView.getZone());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zone_view:
                // Request code 0 sends the result to the zone branch of onActivityResult.
                startActivityForResult(new Intent(this, ZoneActivity.class), 0);
                break;
            case R.id.button_next:
                String phone = phoneInput.getEditText().getText().toString();
                // Checks the zone code and the number together; when they fail, an inline error is
                // shown and no code is sent.
                if (AndroidUtils.isValidInput(zoneView.getZoneCode(), phone)) {
                    if (!privacyCheckBox.isChecked()) {
                        ToastHelper.showToast(getString(R.string.policy_reject_tip), ToastHelper.ToastType.WARNING);
                    } else {
                        progressDialog.setMessage(StringDecoder.decode(""));
                        progressDialog.show();
                        // Stored statically before sending so Register2Activity can read the
                        // number; only the zone code goes in the intent.
                        Register2Activity.phoneNumber = phone;
                        // The two this arguments are the context and the LoginCallback that
                        // receives onSmsSending, onSmsCodeSent or onSmsError.
                        LoginHelper.sendSmsCode(phone, zoneView.getZoneCode(), this, this);
                    }
                } else {
                    phoneInput.setError(StringDecoder.decode(""));
                }
                break;
        }
    }

    @Override
    public void onSmsSending() {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.getting_sms));
            progressDialog.show();
        }
    }

    @Override
    public void onSmsCodeSent() {
        // Posted with runOnUiThread because dismissing the dialog and starting an activity have to
        // run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent(RegisterActivity.this, Register2Activity.class);
                // The zone code travels in the intent, and the request code below tells
                // onActivityResult this result came from the next step.
                intent.putExtra(StringDecoder.decode(""), zoneView.getZoneCode());
                if (registerType == 1) {
                    startActivityForResult(intent, 100);
                } else if (registerType == 2) {
                    startActivityForResult(intent, 101);
                } else if (registerType == 3) {
                    startActivityForResult(intent, 102);
                }

            }
        });
    }

    @Override
    public void onSmsError(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty msg adds nothing to the generic failure text.
                ToastHelper.showToast(getString(R.string.get_sms_fail) + (TextUtils.isEmpty(msg) ? "" : msg), ToastHelper.ToastType.ERROR);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private EventHandler smsEventHandler;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on every stop, so SMS events are only handled
        // between those two points.
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }


}
