/*
 * Lets the user buy a VIP package for themselves or as a gift to another user, paying from the
 * in-app coin balance or through one of two third-party handlers. On start it loads the wallet
 * balance and the package list at the same time, each with its own loading view, guard flag and
 * retry. pay() reads the selected package and pay type. For coins it confirms, logs in if needed,
 * checks access and maybe a password, then posts a PayForVIPParam; otherwise it posts a
 * VipPayByThirdParam and passes the server's reply to the chosen handler. Results come back
 * through onSuccess2, onError2, EventBus events and onNewIntent, which unlock the pay button that
 * lockPayButton disabled once a payment ends.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.jpeng.jptabbar.DensityUtils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.CloudApi;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.event.CheckedFlag;
import net.evretro.pandapaint.event.NameTag;
import net.evretro.pandapaint.event.ValueItem;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.VIPTypeAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.model.result.MemberPayResult;
import net.evretro.pandapaint.model.result.MemberPkgResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.Wallet;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.BuyVipResultBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.wallet.PayForVIPParam;
import net.evretro.pandapaint.net.param.wallet.VipPayByThirdParam;
import net.evretro.pandapaint.DraftManager.BasePresenter;
import net.evretro.pandapaint.pay.alipay.AlipayPayHandler;
import net.evretro.pandapaint.pay.wechat.WechatPayHandler;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.WalletDialogManager;
import net.evretro.pandapaint.view.LoadingView;
import net.evretro.pandapaint.view.VerificationCodeView;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the click listener for the pay-type rows, the pay and charge buttons and the
 * package cells, and the NetCallback that the presenter reports request results to.
 */
public class MemberPayActivity extends BaseActivity implements View.OnClickListener, NetCallback<ResultBase> {

    private static final String EXTRA_USER_ID = StringDecoder.decode("");
    private static final String EXTRA_USER_NAME = StringDecoder.decode("");
    /**
     * Public key checked by onNewIntent; an incoming intent that carries it ends the current
     * payment attempt.
     */
    public static final String EXTRA_RESULT_CODE = StringDecoder.decode("");
    private NetContract.Presenter presenter;
    /**
     * Recipient of the package. It is compared with the logged-in user's id to decide between
     * buying for oneself (sent as -1) and giving to this id.
     */
    int userId;
    private String userName;
    /**
     * Holds the Wallet loaded by loadWallet; the access check and the password dialogs in pay()
     * and onError2 read it.
     */
    WalletDialogManager walletHelper;
    /**
     * Replaced on each third-party payment in pay(), then used by onSuccess2 to hand the server
     * reply to the same handler.
     */
    private BasePresenter payHelper;
    @BindView(R.id.alipay_count_rb)
    AppCompatRadioButton alipay_count_rb;
    @BindView(R.id.alipay_relativeLayout)
    RelativeLayout alipay_relativeLayout;
    @BindView(R.id.button_pay)
    TextView button_pay;
    @BindView(R.id.charge_coin)
    TextView charge_coin;
    @BindView(R.id.loadingView1)
    LoadingView loadingView1;
    @BindView(R.id.loadingView2)
    LoadingView loadingView2;
    @BindView(R.id.pay_type_layout)
    View pay_type_layout;
    @BindView(R.id.recyclerView)
    EmptyRecyclerView recyclerView;
    @BindView(R.id.shijiebi_count_rb)
    AppCompatRadioButton shijiebi_count_rb;
    @BindView(R.id.shijiebi_count_tv)
    TextView shijiebi_count_tv;
    @BindView(R.id.sjb_relativeLayout)
    RelativeLayout sjb_relativeLayout;
    @BindView(R.id.webchat_count_rb)
    AppCompatRadioButton webchat_count_rb;
    @BindView(R.id.webchat_relativeLayout)
    RelativeLayout webchat_relativeLayout;
    private VIPTypeAdapter vipTypeAdapter;
    /**
     * Each loading flag stops a retry tap from starting a second request while one is still
     * running; both outcomes clear it.
     */
    private boolean isWalletLoading = false;
    private boolean isMemberPkgLoading = false;
    /**
     * True from lockPayButton until resetPayState; while set, pay() only shows a warning.
     */
    private boolean isPaying = false;
    /**
     * 0 is the coin balance, 1 is WechatPayHandler and 2 is AlipayPayHandler. It is kept equal to
     * the adapter's selected index, and pay() re-reads it from there.
     */
    private int payType = 0;

    /**
     * Undoes lockPayButton; called on every path that ends a payment attempt, whether it succeeded
     * or failed.
     */
    final void resetPayState() {
        isPaying = false;
        button_pay.setText(StringDecoder.decode(""));
        button_pay.setEnabled(true);
    }

    private void loadWallet() {
        if (isWalletLoading) {
            return;
        }
        isWalletLoading = true;
        // The pay-type rows stay hidden until a balance is known, so no coin payment can start
        // without a loaded wallet.
        pay_type_layout.setVisibility(View.GONE);
        loadingView2.showLoading();

        walletHelper.addWalletListener(new FansHelper.WalletCallback() {
            @Override
            public void onFailure() {
                loadingView2.showLoadFail();
                isWalletLoading = false;
            }

            @Override
            public void onBalanceLoaded(Wallet wallet) {
                // The wallet is stored before the rows become visible, because checkPayAccess and
                // the password dialogs depend on it.
                walletHelper.setWallet(wallet);
                shijiebi_count_tv.setText(StringDecoder.decode("") + wallet.getBalance() + StringDecoder.decode(""));
                loadingView2.setVisibility(View.GONE);
                pay_type_layout.setVisibility(View.VISIBLE);
                isWalletLoading = false;
            }
        });
    }

    /**
     * Fetches the package list through Retrofit and fills the three-column grid; loadingView1
     * shows progress or a failure with retry.
     */
    private void loadMemberPkgs() {
        if (isMemberPkgLoading) {
            return;
        }
        isMemberPkgLoading = true;

        loadingView1.showLoading();

        RetrofitManager.getInstance().createPrimaryService(CloudApi.class).getVipInfo().enqueue(new Callback<MemberPkgResult>() {

            @Override
            public void onFailure(Call<MemberPkgResult> call, Throwable t) {
                loadingView1.showLoadFail();
                isMemberPkgLoading = false;
            }

            @Override
            public void onResponse(Call<MemberPkgResult> call, Response<MemberPkgResult> response) {
                boolean success = false;
                // Cleared before the body is checked so that a bad body still allows a retry.
                isMemberPkgLoading = false;
                if (response.body() != null) {
                    MemberPkgResult pkgResult = response.body();
                    // Status 1 counts as success even if the list is empty; the loading view then
                    // hides and pay() returns early because the adapter is empty.
                    if (pkgResult.getStatus() == 1) {
                        if (pkgResult.getData() != null && !pkgResult.getData().isEmpty()) {
                            // Preselecting the first package lets pay() find a selection without a
                            // tap.
                            pkgResult.getData().get(0).setSelected(true);
                            vipTypeAdapter.setItems(pkgResult.getData());
                            vipTypeAdapter.notifyDataSetChanged();
                        }
                        success = true;
                    }
                }

                if (!success) {
                    loadingView1.showLoadFail();
                } else {
                    loadingView1.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens the screen for a recipient. Passing the logged-in user's own id buys for oneself; any
     * other id gives the package to that user.
     */
    public static void start(Context context, int userId, String userName) {
        Intent intent = new Intent(context, MemberPayActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_USER_NAME, userName);
        context.startActivity(intent);
    }

    private void pay() {

        if (isPaying) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
            return;
        }

        if (vipTypeAdapter.isEmpty()) {
            return;
        }

        MemberPkgResult.MemberPkgItem pkgItem = null;
        // Takes the first selected item; the cell click in onClick clears the others, so at most
        // one is selected.
        for (MemberPkgResult.MemberPkgItem item : vipTypeAdapter.getItems()) {
            if (item.isSelected()) {
                pkgItem = item;
                break;
            }
        }

        if (pkgItem == null) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }

        final int vipId = pkgItem.getVipId();
        final int worldCoinPrice = pkgItem.getWorldCoinPrice();

        // Read from the adapter rather than from the field; onClick keeps both the same.
        payType = vipTypeAdapter.getSelectedIndex();
        // 世界币支付
        if (payType == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message;
            // For example, with logged-in id 7 and userId 12, the gift hint is formatted with
            // price, months and userName; with userId 7 it uses the self-purchase hint without a
            // name.
            if (userId != AppState.loginUser.getId()) {
                message = String.format(getString(R.string.vip_give_hint), worldCoinPrice, pkgItem.getHowManyMonth(), userName);
            } else {
                message = String.format(getString(R.string.memeber_pay_hint), worldCoinPrice, pkgItem.getHowManyMonth());
            }
            builder.setTitle(R.string.hint)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Wraps the access check and payment so it can run either at once or
                            // after a successful login.
                            Runnable pan = new Runnable() {
                                @Override
                                public void run() {
                                    // A result of 2 asks for the bonus password before paying and
                                    // 1 pays with an empty password; other results start no
                                    // request here.
                                    int access = walletHelper.checkPayAccess(worldCoinPrice, true, userId, false);
                                    if (access == 2) {
                                        walletHelper.showBonusPwdDialog(worldCoinPrice, new VerificationCodeView.OnCompleteListener() {
                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onComplete(String password) {
                                                payForVip(vipId, password);
                                            }
                                        });
                                    } else if (access == 1) {
                                        payForVip(vipId, "");
                                    }
                                }
                            };

                            // If not logged in, the pay button is locked while login runs and
                            // released if login fails.
                            if (walletHelper.isLoggedIn()) {
                                pan.run();
                            } else {
                                LoginHelper loginHelper = new LoginHelper();
                                loginHelper.login(new LoginHelper.LoginCallback2() {

                                    @Override
                                    public void onLoginSuccess(LoginResult data) {
                                        pan.run();
                                    }

                                    @Override
                                    public void onLoginStart() {
                                        lockPayButton();
                                    }

                                    @Override
                                    public void onLoginFailed(String errorMessage) {
                                        resetPayState();
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            if (payType == 1) {
                payHelper = new WechatPayHandler((BaseActivity) mActivity);
                // Only the WechatPayHandler path checks isEnabled before locking the button; if it
                // is disabled, no request is sent.
                if (!payHelper.isEnabled()) {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    return;
                }
            } else if (payType == 2) {
                payHelper = new AlipayPayHandler((BaseActivity) mActivity);
            }

            lockPayButton();
            // The recipient follows the same rule as payForVip: -1 for oneself, otherwise userId.
            // The adapter's index (1 or 2) tells the server which handler's data to return.
            VipPayByThirdParam param = new VipPayByThirdParam(vipId,
                    userId == AppState.loginUser.getId() ? -1 : userId,
                    vipTypeAdapter.getSelectedIndex());
            presenter.postFormRequest(param);
        }
    }

    /**
     * Sets isPaying first so a second tap during the request only warns; resetPayState reverses
     * all three steps.
     */
    final void lockPayButton() {
        isPaying = true;
        button_pay.setText(StringDecoder.decode(""));
        button_pay.setEnabled(false);
    }

    /**
     * Posts the coin purchase. The password is empty when checkPayAccess returned 1, and is the
     * dialog input when it returned 2.
     */
    final void payForVip(int vipId, String password) {

        lockPayButton();

        PayForVIPParam param = new PayForVIPParam(vipId,
                userId == AppState.loginUser.getId() ? -1 : userId,
                password);
        presenter.postFormRequest(param);
    }

    @Override
    public void onError2(IParam iParam, ApiException e) {
        // For error codes 54 and 55 the password dialog is shown again with its input cleared, and
        // the button stays locked. Any other error shows the server message and unlocks the
        // button.
        if (54 == e.getErrorCode()
                || 55 == e.getErrorCode()) {
            walletHelper.showPwdDialog(e.getErrorCode());
            walletHelper.resetCodeView();
        } else {
            ToastHelper.show(StringDecoder.decode("") + e.getErrorMessage(), ToastHelper.ToastType.ERROR);
            resetPayState();
        }
    }

    @Override
    protected void bindListener() {
        // Registering here lets the ValueItem, CheckedFlag and NameTag subscribers below receive
        // events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        button_pay.setOnClickListener(this);
        charge_coin.setOnClickListener(this);
        sjb_relativeLayout.setOnClickListener(this);
        alipay_relativeLayout.setOnClickListener(this);
        webchat_relativeLayout.setOnClickListener(this);
        loadingView2.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWallet();
            }
        });

        loadingView1.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMemberPkgs();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        presenter = new NetPresenter(this);
        walletHelper = new WalletDialogManager(this);

        shijiebi_count_rb.setChecked(true);

        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, the recipient falls back to the logged-in user, so the purchase
            // is for oneself.
            userId = intent.getIntExtra(EXTRA_USER_ID, AppState.loginUser.getId());
            userName = intent.getStringExtra(EXTRA_USER_NAME);
        }

        loadWallet();
        loadMemberPkgs();
    }

    @Override
    protected void initView() {

        ViewGroup.LayoutParams params = loadingView1.getLayoutParams();
        // The package loading view's height comes from a stored preference, with 200dp used when
        // none is stored.
        params.height = PrefsHelper.getInt2(StringDecoder.decode(""), DensityUtils.dp2px(this, 200.0F));

        vipTypeAdapter = new VIPTypeAdapter(this);
        // Package cells report clicks to this activity, which finds them by the R.id.root case and
        // reads the item from the view's tag.
        vipTypeAdapter.setClickListener(this);

        // vipTypeAdapter is created here and used by loadMemberPkgs and pay(), so it must exist
        // before initData starts loading.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(vipTypeAdapter);
    }

    @Override
    public void onSuccess2(IParam param, ResultBase data) {
        // Code 102005 is treated as a completed coin purchase. The dialog is closed and the button
        // unlocked before the null checks, so an empty reply still releases the screen.
        if (102005 == param.code()) {
            walletHelper.dismissDialog();
            resetPayState();

            if (data == null) return;

            MemberPayResult getVipResultBean = (MemberPayResult) data;
            if (getVipResultBean == null) return;

            MemberPayResult.MemberPayUserInfo userInfo = getVipResultBean.getData();
            if (userInfo != null) {
                // 更新用户信息
                if (AppState.loginUser.hasLogin() && AppState.loginUser.getId() == userInfo.getUserId()) {
                    AppState.loginUser.setVipPackage(userInfo.getVipPackage());
                    AppState.loginUser.setVipId(userInfo.getVipId());
                    if (userInfo.getVipPackage() != null) {
                        AppState.loginUser.setVipLevel(userInfo.getVipPackage().getVipLevel());
                    }
                    AppState.loginUser.setVipStartTime(userInfo.getVipStartTime());
                    AppState.loginUser.setVipExpireTime(userInfo.getVipExpireTime());

                    // Posting the updated user lets other EventBus subscribers refresh their VIP
                    // state.
                    EventBus.getDefault().post(AppState.loginUser);
                }
            }

            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            finish();
        } else if (102007 == param.code()) {
            if (data == null) return;

            BuyVipResultBean resultBean = (BuyVipResultBean) data;
            if (resultBean == null) return;

            // WechatPayHandler receives the prepare id and AlipayPayHandler receives the sign,
            // matching how payHelper was created in pay().
            if (payType == 1) {
                payHelper.handleResult(resultBean.getData().getPrepareId(), StringDecoder.decode(""));
            } else if (payType == 2) {
                payHelper.handleResult(resultBean.getData().getSign(), StringDecoder.decode(""));
            }
        }
    }

    /**
     * Runs on the main thread because it changes views. It always unlocks the button, and it
     * closes the screen only on success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlipayResult(ValueItem item) {
        resetPayState();
        if (item.getValue() == ValueItem.SUCCESS) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            finish();
        } else {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sjb_relativeLayout:
                payType = 0;
                // Each pay-type row sets the field, the adapter index and the three radio buttons
                // together, so only one stays checked.
                vipTypeAdapter.setSelectedIndex(0);
                vipTypeAdapter.notifyDataSetChanged();
                shijiebi_count_rb.setChecked(true);
                alipay_count_rb.setChecked(false);
                webchat_count_rb.setChecked(false);
                break;
            case R.id.alipay_relativeLayout:
                payType = 2;
                vipTypeAdapter.setSelectedIndex(2);
                vipTypeAdapter.notifyDataSetChanged();
                shijiebi_count_rb.setChecked(false);
                alipay_count_rb.setChecked(true);
                webchat_count_rb.setChecked(false);
                break;
            case R.id.webchat_relativeLayout:
                payType = 1;
                vipTypeAdapter.setSelectedIndex(1);
                vipTypeAdapter.notifyDataSetChanged();
                shijiebi_count_rb.setChecked(false);
                alipay_count_rb.setChecked(false);
                webchat_count_rb.setChecked(true);
                break;
            case R.id.button_pay:
                pay();
                break;
            // A package cell click clears every selection and then marks the tapped item, keeping
            // exactly one selected for pay().
            case R.id.root: {
                MemberPkgResult.MemberPkgItem item = (MemberPkgResult.MemberPkgItem) view.getTag();
                if (item != null) {
                    vipTypeAdapter.clearSelection();
                    item.setSelected(true);
                    vipTypeAdapter.notifyDataSetChanged();
                }
            }
            break;
            case R.id.charge_coin:
                // Charging coins happens in WalletActivity; onResume reloads the balance on return
                // when an order is pending.
                startActivity(new Intent(MemberPayActivity.this, WalletActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity, and destroying the
        // presenter ends its pending requests.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The result code is read only when the key is present; a value of 0 shows an info toast,
        // and every such intent unlocks the button.
        if (intent.hasExtra(EXTRA_RESULT_CODE)) {
            int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, -1);
            if (resultCode == 0) {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
            }
            resetPayState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaypwdSet(CheckedFlag checkedFlag) {
        // Updates the cached wallet so the next access check sees the pay password as set without
        // a reload.
        walletHelper.getWallet().setIsPayPwdSeted(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneBind(NameTag e) {
        walletHelper.getWallet().setIsPhoneSeted(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared when read, so each pending order triggers only one balance
        // reload.
        if (WalletActivity.orderPending) {
            WalletActivity.orderPending = false;
            loadWallet();
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_member_pay);
    }
}
