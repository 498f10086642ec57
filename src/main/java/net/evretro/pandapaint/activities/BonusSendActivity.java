/*
 * Lets the user send a coin bonus, with an optional message, to a receiver whose id arrives in the
 * starting Intent. A text watcher keeps the entered amount and the send button's state in step. A
 * click asks WalletDialogManager whether payment is allowed, may prompt for a pay password, and
 * posts a BonusSendParam through NetPresenter. The result comes back to onSuccess2, which returns
 * a BonusExtra to the caller and finishes, or to onError2. Each onResume reloads the wallet, and
 * EventBus events update flags on the cached wallet.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.vondear.rxtools.RxTool;

import java.util.Objects;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.CheckedFlag;
import net.evretro.pandapaint.event.NameTag;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.result.Wallet;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.BonusExtra;
import net.evretro.pandapaint.net.bean.BonusSendBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.bonus.BonusSendParam;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.WalletDialogManager;
import net.evretro.pandapaint.utils.Md5Util;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.VerificationCodeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BonusSendActivity extends BaseActivity implements NetCallback<BonusSendBean> {

    /**
     * Intent key read in initData for the receiver's id.
     */
    public static final String EXTRA_RECEIVER_ID = StringDecoder.decode("");

    /**
     * Result key under which onSuccess2 returns the built BonusExtra.
     */
    public static final String EXTRA_BONUS = StringDecoder.decode("");

    @BindView(R.id.topBar)
    TopBar topBar;
    @BindView(R.id.et_shijiebi)
    EditText et_shijiebi;
    @BindView(R.id.et_msg)
    EditText et_msg;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.tv_bonus_fill)
    TextView tv_bonus_fill;
    @BindView(R.id.tv_total)
    TextView tv_total;

    private NetContract.Presenter presenter;

    /**
     * Set to a default string in initData; sendBonus overwrites it only with a non-empty message.
     */
    private String bonusMsg = "";
    /**
     * Last amount parsed from et_shijiebi, 0 while the field is empty.
     */
    private int bonusCoin;
    private WalletDialogManager walletDialogManager;

    /**
     * Holds -1 when the starting Intent carries no receiver id.
     */
    private int receiverId;//field参数

    @Override
    protected void bindListener() {
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        et_shijiebi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "25" sets bonusCoin to 25, shows "25" in tv_count and enables the send
                // button at full opacity. Clearing the field sets 0 and disables the button at 0.3
                // alpha.
                if (s.length() > 0) {
                    bonusCoin = Integer.parseInt(s.toString());
                } else {
                    bonusCoin = 0;
                }
                if (bonusCoin > 0) {
                    tv_count.setText(String.valueOf(bonusCoin));
                    tv_bonus_fill.setEnabled(true);
                    tv_bonus_fill.setAlpha(1f);
                } else {
                    tv_bonus_fill.setAlpha(0.3f);
                    tv_bonus_fill.setEnabled(false);
                    tv_count.setText(StringDecoder.decode(""));
                }
            }
        });

        tv_bonus_fill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the previous one are dropped, so a double tap does not
                // post two bonuses.
                if (RxTool.isFastClick(1000)) {
                    return;
                }
                // A result of 2 leads to a password prompt and 1 sends at once; any other result
                // sends nothing from here.
                final int result = walletDialogManager.checkPayAccess(bonusCoin, false, 0,
                        false);
                if (result == 2) {//有支付密码
                    walletDialogManager.showBonusPwdDialog(bonusCoin,
                            new VerificationCodeView.OnCompleteListener() {
                                @Override
                                public void onComplete(String code) {
                                    // Only the MD5 hash of the entered code is put into the
                                    // request.
                                    sendBonus(Md5Util.md5(code));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else if (result == 1) {//没有支付密码
                    // With no pay password set, an empty string goes in the password slot.
                    sendBonus("");
                }
            }
        });
    }

    /**
     * Builds the request from the current receiverId, bonusMsg and bonusCoin, so all three must be
     * set before a click.
     */
    private void sendBonus(String md5PayPwd) {
        BonusSendParam bonusParam = new BonusSendParam();
        // QueryParam and FieldParam are inner classes, so they are created through the bonusParam
        // instance.
        bonusParam.setQueryParam(bonusParam.new QueryParam());
        if (!TextUtils.isEmpty(et_msg.getText().toString())) {
            bonusMsg = et_msg.getText().toString();
        }
        bonusParam.setFieldParam(Objects.requireNonNull(bonusParam).new FieldParam(receiverId,
                bonusMsg, bonusCoin, md5PayPwd));
        // The presenter was built with this activity as its callback, so the reply reaches
        // onSuccess2 or onError2.
        presenter.postFormQueryRequest(bonusParam);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new NetPresenter(this);
        walletDialogManager = new WalletDialogManager(this);

        Intent intent = getIntent();
        receiverId = intent.getIntExtra(EXTRA_RECEIVER_ID, -1);

        bonusMsg = getString(R.string.bonus_msg_default);
    }

    @Override
    protected void initView() {
        topBar.setTitle(getString(R.string.bonus_send));
        topBar.setNavigationClickListener(null);

        et_shijiebi.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The keyboard is opened on the amount field 500 ms after the view setup.
                showSoftInput(et_shijiebi);
            }
        },500);
    }

    @Override
    public void onSuccess2(IParam param, BonusSendBean data) {
        ToastHelper.showToast(StringDecoder.decode(""));
        walletDialogManager.dismissDialog();
        Intent intent = new Intent();
        BonusExtra extraBean = new BonusExtra.Builder()
                .msgType(0)
                .senderId(AppState.loginUser.getId())
                .senderName(AppState.loginUser.getRealName())
                .receiverId(receiverId)
                .senderAvatar(AppState.loginUser.getAvatar())
                .bonusId(data.getData().getId())
                .msg(bonusMsg)
                .count(data.getData().getCoin())
                .bonusStatus(1)
                .build();
        intent.putExtra(EXTRA_BONUS, extraBean);
        // RESULT_OK with the extra lets the caller show the sent bonus before this screen closes.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // A connection failure gets only a generic error toast and skips the error-code checks.
        if (e.isConnectionFailed()) {
            ToastHelper.showToast(
                    StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }
        // Codes 54 and 55 are passed to the password dialog and the code entry is reset so the
        // user can try again. Other errors show the server message only when it is non-empty.
        if (54 == e.getErrorCode() || 55 == e.getErrorCode()) {
            walletDialogManager.showPwdDialog(e.getErrorCode());
            walletDialogManager.resetCodeView();
        } else {
            if (!TextUtils.isEmpty(e.getErrorMessage())) {
                ToastHelper.showToast(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaypwdSet(CheckedFlag cf) {
        // Updates the cached wallet at once rather than waiting for the next reload in onResume.
        walletDialogManager.getWallet().setIsPayPwdSeted(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneBind(NameTag nt) {
        walletDialogManager.getWallet().setIsPhoneSeted(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog stays up until the wallet callback runs and is dismissed on both
        // failure and success. Success also stores the wallet and shows its balance through the
        // sjb_remain format.
        showBaseLoadingDialog();
        walletDialogManager.addWalletListener(new FansHelper.WalletCallback() {
            @Override
            public void onFailure() {
                dismissBaseLoadingDialog();
            }

            @Override
            public void onBalanceLoaded(Wallet data) {
                walletDialogManager.setWallet(data);
                tv_total.setText(String.format(getString(R.string.sjb_remain), data.getBalance()));
                dismissBaseLoadingDialog();
            }
        });
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_bonus_send);
    }
}
