/*
 * Asks the logged-in user to verify by an SMS sent to their stored phone number, or to switch to
 * manual verification instead. Tapping the send button calls LoginHelper.sendSmsCode with this
 * activity as its LoginCallback. The three callbacks then drive a single ProgressDialog:
 * onSmsSending shows it, onSmsError dismisses it with an error toast, and onSmsCodeSent cancels
 * it, opens Register2Activity with the user's zone, and closes this screen. The SMS event handler
 * is registered with SMSSDK in onResume and unregistered in onStop. A RESULT_OK coming back from a
 * child screen is passed on to this activity's caller, and the activity then finishes.
 */
package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.ToastHelper;

public class VerifyTipActivity extends BaseActivity implements View.OnClickListener, LoginHelper.LoginCallback {

        /**
         * 认证方式
         */
        public static final String EXTRA_VERIFY_TYPE = StringDecoder.decode("");
        /**
         * Read from EXTRA_VERIFY_TYPE with a default of 2. If getIntent() returns null it keeps
         * the field default of 0.
         */
        private int verifyType;
        /**
         * The initializer reads AppState.loginUser while the activity object is being constructed,
         * so a logged-in user must already exist at that point or construction throws.
         */
        private String phone = AppState.loginUser.getPhone();//手机号
        private ProgressDialog progressDialog;
        @BindView(R.id.tv_phone)
        TextView tv_phone;
        @BindView(R.id.tv_send_sms)
        TextView tv_send_sms;
        @BindView(R.id.tv_verify_type_other)
        TextView tv_verify_type_other;
        @BindView(R.id.tv_zone)
        TextView tv_zone;
        private EventHandler smsHandler;

        @Override
        protected void bindListener() {
                tv_send_sms.setOnClickListener(this);
                tv_verify_type_other.setOnClickListener(this);
        }

        @Override
        protected void initData(Bundle bundle) {
                // This must be set before onResume hands it to SMSSDK.registerEventHandler.
                smsHandler = LoginHelper.createSmsHandler(this);
                if (getIntent() != null) {
                        verifyType = getIntent().getIntExtra(EXTRA_VERIFY_TYPE, 2);
                }
                // Only type 4 gets a different label for the alternative option. Every other
                // value, including 0, gets the second label.
                if (verifyType == 4) {
                        tv_verify_type_other.setText(StringDecoder.decode(""));
                } else {
                        tv_verify_type_other.setText(StringDecoder.decode(""));
                }
                String zone = AppState.loginUser.getZone();//手机号所在区域
                // The zone is shown with a prefix only when it is non-empty. Otherwise the view is
                // cleared.
                tv_zone.setText(TextUtils.isEmpty(zone) ? "" : StringDecoder.decode("") + zone);
        }

        @Override
        protected void initView() {
                tv_send_sms.setBackground(ThemeDrawables.createSolidRoundedDrawable
                        (SmartUtil.dp2px(8.0F), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data));
                if (!TextUtils.isEmpty(phone)) {
                        // The displayed number is the stored phone rewritten by a regex
                        // replacement whose pattern and replacement both come from StringDecoder.
                        tv_phone.setText(phone.replaceAll(StringDecoder.decode(""),
                                StringDecoder.decode("")));
                } else {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        // finish() does not return from the method, so the dialog below is still
                        // created.
                        finish();
                }
                if (progressDialog == null) {
                        progressDialog = new ProgressDialog(this);
                }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Any other result code leaves this screen open.
                if (resultCode == RESULT_OK) {
                        setResult(RESULT_OK);
                        this.finish();
                }
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()){
                        case R.id.tv_send_sms:
                                // The phone is stored in a static field on Register2Activity
                                // before the request, so it is already set when onSmsCodeSent
                                // opens that activity.
                                Register2Activity.phoneNumber =phone;
                                LoginHelper.sendSmsCode(phone, AppState.loginUser.getZone(), this,
                                        this);
                                break;
                        case R.id.tv_verify_type_other:
                                goManualVerify();
                                break;
                }
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                if (progressDialog != null) {
                        progressDialog.dismiss();
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                // The handler is registered on every resume and unregistered on every stop, so SMS
                // events reach it only between those two calls.
                SMSSDK.registerEventHandler(smsHandler);
        }

        @Override
        protected void onStop() {
                super.onStop();
                SMSSDK.unregisterEventHandler(smsHandler);
        }

        @Override
        protected void setActiContentView() {
                setContentView(R.layout.activity_verify_tip);
        }

        private void goManualVerify() {//验证
                ManualVerificationActivity.start(this);
        }

        @Override
        public void onSmsError(String msg) {
                // The server message is appended after the fixed text only when it is non-empty.
                ToastHelper.show(getString(R.string.get_sms_fail)
                        + (TextUtils.isEmpty(msg) ? "" : msg), ToastHelper.ToastType.ERROR);
                if (progressDialog != null) {
                        progressDialog.dismiss();
                }
        }

        @Override
        public void onSmsCodeSent() {
                ToastHelper.show(getString(R.string.get_sms_success), ToastHelper.ToastType.SUCCESS);
                if (progressDialog != null) {
                        progressDialog.cancel();
                }
                // The zone is the only extra; the phone travels through the static field set in
                // onClick.
                Intent intent = new Intent(this, Register2Activity.class);
                intent.putExtra(StringDecoder.decode(""), AppState.loginUser.getZone());//区域
                // Types 2 through 5 start Register2Activity. Any other value, such as 0 when there
                // was no intent, skips it and only finishes.
                if (verifyType == 2) {
                        startActivity(intent);
                } else if (verifyType == 3) {
                        startActivity(intent);
                } else if (verifyType == 4){
                        startActivity(intent);
                } else if (verifyType == 5) {
                        startActivity(intent);
                }
                finish();
        }

        @Override
        public void onSmsSending() {
                // The same dialog is reused for every send, and its message is reset each time
                // before it is shown.
                if (progressDialog != null){
                        progressDialog.setMessage(getString(R.string.getting_sms));
                        progressDialog.show();
                }
        }
}
