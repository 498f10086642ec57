/*
 * Shows a time-limit hint with an entry field for a numeric code. The Next button stays disabled
 * until the code view reports a full entry; then the MD5 of the code goes to
 * FansHelper.checkEqualsProfile with type 16. A match updates AppUsedTimeManager and closes the
 * screen, while a mismatch shows a message and clears the entry. Back, from the system or from the
 * top bar, needs two presses within 2000 ms and then ends the app session through ActivityStack.
 * Two links open the password-change screen and the forgot-password screen.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.database.ActivityStack;
import net.evretro.pandapaint.database.AppUsedTimeManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.ResultCallback;
import net.evretro.pandapaint.model.CheckEqualsProfileRet;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.Md5Util;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.VerificationCodeView;

/**
 * 防沉迷
 */

public class FangchenmiHintActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Time of the last back press that showed the hint toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackTime;

    private Button nextStepButton;
    private VerificationCodeView codeView;

    private View modifyPwdView;
    private View forgotPwdView;
    private TextView hint1;
    private TextView hint2;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_fangchenmi_hint);
    }

    @Override
    protected void bindListener() {
        nextStepButton.setOnClickListener(this);
        codeView.setOnCompleteListener(new VerificationCodeView.OnCompleteListener() {
            @Override
            public void onComplete(String code) {
                setNextEnabled(true);
            }

            @Override
            public void onIncomplete() {
                setNextEnabled(false);
            }
        });

        modifyPwdView.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Intent flag 1 shows the first hint and 2 shows the second; any other value hides both. A
        // missing extra defaults to 1.
        int flag = getIntent().getIntExtra(StringDecoder.decode(""), 1);
        hint1.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
        hint2.setVisibility(flag == 2 ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void initView() {
        nextStepButton = (Button) findViewById(R.id.next_step);
        // Starts disabled; only the code view's complete callback enables it.
        setNextEnabled(false);

        codeView = (VerificationCodeView) findViewById(R.id.youth_codeView);
        codeView.resetStatus();

        modifyPwdView = findViewById(R.id.modify_pwd);
        forgotPwdView = findViewById(R.id.forgot_pwd);

        hint1 = (TextView) findViewById(R.id.hint1);
        hint2 = (TextView) findViewById(R.id.hint2);

        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        // Records the elapsed usage time and saves it as soon as the screen is built.
        AppUsedTimeManager manager = AppUsedTimeManager.getInstance();
        manager.updateUsedTime();
        manager.save();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public boolean shouldCheckFangchenmi() {
        return false;
    }

    private void handleBackPress() {
        // For example, presses at 10000 ms and 11500 ms are 1500 ms apart, so the second press
        // clears the session. With presses at 10000 ms and 12500 ms, the second only shows the
        // toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
        } else {
            clearSession();
        }
    }

    /**
     * Blocks a second submit while a check is pending. Both callbacks reset it, so a failure does
     * not leave the button blocked.
     */
    private boolean submitting;

    private void submitVerifyCode(String code) {
        if (submitting) {
            ToastHelper.showRes(R.string.submiting_data_please_wait, ToastHelper.ToastType.INFO);
            return;
        }

        submitting = true;
        showBaseLoadingDialog();

        // Sends the MD5 hash of the entered code, not the code itself.
        FansHelper.checkEqualsProfile(16, Md5Util.md5(code), new ResultCallback<ResultBase, String>() {
            @Override
            public void onFailure(String message) {
                submitting = false;
                dismissBaseLoadingDialog();
                if (!TextUtils.isEmpty(message)) {
                    ToastHelper.show(message, ToastHelper.ToastType.ERROR);
                }
            }

            @Override
            public void onSuccess(ResultBase resultBase) {
                submitting = false;
                // UI work is skipped if the activity is already finishing, but the dialog below is
                // still dismissed.
                if (!isFinishing()) {
                    // A result of any other type is ignored, apart from dismissing the dialog.
                    if (resultBase instanceof CheckEqualsProfileRet) {
                        if (((CheckEqualsProfileRet) resultBase).isData()) {
                            AppUsedTimeManager.getInstance().onResume();
                            AppUsedTimeManager.getInstance().markExceeded();
                            AppUsedTimeManager.getInstance().save();
                            finish();
                        } else {
                            ToastHelper.showPlain(StringDecoder.decode(""));

                            if (codeView != null) {
                                // Clears the entered digits after a wrong code so the user can
                                // type again.
                                codeView.resetStatus();
                            }
                        }
                    }
                }

                dismissBaseLoadingDialog();
            }
        });
    }

    private void clearSession() {
        //清除session信息
        ActivityStack.getInstance().onAppExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step:
                String code = codeView.getCodes();
                // An empty code returns early. Otherwise this case returns rather than breaks,
                // which has the same effect.
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                submitVerifyCode(code);
                return;

            case R.id.modify_pwd:
                YouthPwdActivity.launch(this, 4, null, true, true);
                break;

            case R.id.forgot_pwd:
                startActivity(new Intent(this, YouthForgotPwdActivity.class));
                break;
        }
    }

    /**
     * Enabled uses colorAccent with white text; disabled uses big_divider with time_text_color.
     * Both are solid drawables with 8 dp rounded corners, resolved from the current theme.
     */
    private void setNextEnabled(boolean enable) {
        nextStepButton.setEnabled(enable);
        if (enable) {
            nextStepButton.setBackground(ThemeDrawables
                    .createSolidRoundedDrawable(SmartUtil.dp2px(8), ThemeUtils
                            .resolveAttrFromContext(this, R.attr.colorAccent).data));
            nextStepButton.setTextColor(Color.WHITE);
        } else {
            nextStepButton.setBackground(ThemeDrawables
                    .createSolidRoundedDrawable(SmartUtil.dp2px(8),
                            ThemeUtils.resolveAttrFromContext(this, R.attr.big_divider).data));
            nextStepButton.setTextColor(
                    ThemeUtils.resolveAttrFromContext(this, R.attr.time_text_color).data);
        }
    }
}
