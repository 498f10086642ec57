/*
 * Asks the user to type a new payment password twice in a code-entry view and submits it through a
 * NetPresenter when both entries match. The first completed entry is kept in firstCode and the
 * view is cleared for the repeat entry. A mismatch or an error wipes both entries and restarts at
 * the first prompt. The request carries the login user's phone as a query value, plus the account
 * from the intent and the MD5 of the entry as fields. Results are acted on only when the param's
 * code is 100004, and a success posts a CheckedFlag event, returns RESULT_OK and closes the
 * screen.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.CheckedFlag;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.security.PayPwdResetParam;
import net.evretro.pandapaint.utils.Md5Util;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.VerificationCodeView;

import org.greenrobot.eventbus.EventBus;

public class PaypwdResetActivity extends BaseActivity implements NetCallback<ResultBase>{

    /**
     * Intent extra key under which the caller passes the account that is sent with the reset
     * request.
     */
    public static final String EXTRA_VALUE_KEY = StringDecoder.decode("");

    @BindView(R.id.topBar)
    TopBar topBar;
    @BindView(R.id.vc_codeView)
    VerificationCodeView vc_codeView;
    @BindView(R.id.tv_tips)
    TextView tv_tips;

    /**
     * An empty firstCode means the next completed entry is the first one; resetInputs sets it back
     * to the empty string.
     */
    private String firstCode;
    private String secondCode;
    private String account;
    /**
     * 逻辑处理层 presenter
     */
    private NetContract.Presenter presenter;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_paypwd_reset);
    }

    @Override
    protected void initView() {
        topBar.setTitle(getString(R.string.wallet_set_paypwd));
        topBar.setNavigationClickListener(null);
    }

    @Override
    protected void bindListener() {
        vc_codeView.setOnCompleteListener(new VerificationCodeView.OnCompleteListener() {
            @Override
            public void onComplete(String content) {
                // TextUtils.isEmpty treats both the initial null and the empty string set by
                // resetInputs as "no first entry yet".
                if (TextUtils.isEmpty(firstCode)){
                    firstCode = content;
                    tv_tips.setText(getString(R.string.account_set_paypwd_tips_second));
                    // Clearing the view lets the same component collect the confirmation entry.
                    vc_codeView.resetStatus();
                }
                else {
                    secondCode = content;
                    if (firstCode.equals(secondCode)){
                        PayPwdResetParam payPwdResetParam = new PayPwdResetParam();
                        payPwdResetParam.setQueryParam(payPwdResetParam.new QueryParam(AppState.loginUser.getPhone()));
                        // The param receives the MD5 digest of the entry, not the digits
                        // themselves.
                        payPwdResetParam.setFieldParam(payPwdResetParam.new FieldParam(account, Md5Util.md5(firstCode)));
                        // The entries are not cleared here; they keep their values until onError2
                        // or onSuccess2 runs.
                        presenter.postFormQueryRequest(payPwdResetParam);
                    }
                    else {
                        ToastHelper.show(getString(R.string.account_set_paypwd_tips_error), ToastHelper.ToastType.ERROR);
                        resetInputs();
                    }
                }
            }

            @Override
            public void onIncomplete() {

            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        account = getIntent().getStringExtra(EXTRA_VALUE_KEY);
        // The presenter gets this activity as its callback, so onError2 and onSuccess2 receive the
        // results; onDestroy releases it, so it must have been created here first.
        presenter = new NetPresenter(this);
    }

    /**
     * 处理验证码输入错误
     */
    private void resetInputs(){
        firstCode = "";
        secondCode = "";
        tv_tips.setText(getString(R.string.account_set_paypwd_tips));
        vc_codeView.resetStatus();
    }

    @Override
    public void onError2(IParam param, ApiException ex) {
        // A message is shown only for request code 100004 and only when it is non-empty, but the
        // inputs are cleared on every error so the user starts over.
        if (100004 == param.code() && !TextUtils.isEmpty(ex.getErrorMessage())){
            ToastHelper.show(ex.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
        resetInputs();
    }

    @Override
    public void onSuccess2(IParam param, ResultBase data) {
        if (100004 == param.code()){
            ToastHelper.show(getString(R.string.account_set_paypwd_ok), ToastHelper.ToastType.SUCCESS);
            EventBus.getDefault().post(new CheckedFlag(true));
            // RESULT_OK tells a caller that started this screen for a result that the password was
            // set.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }
}
