/*
 * Shows the user's coin balance, builds a grid of recharge options from the server plus one
 * custom-amount entry, and starts a charge through the chosen pay channel. initData loads the
 * balance and the options. Clicks, focus changes and the text watcher write payAmount and
 * packageId, which startCharge sends to create an order before handing it to a pay presenter. A
 * pay result, arriving through onNewIntent or the EventBus event, starts submitPayOrder, which
 * polls the order status until it is confirmed or five attempts are used. The "more" sheet opens
 * other screens, or sends a withdrawal check whose NetCallback result opens the withdraw screen.
 */
package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.api.WalletApi;
import net.evretro.pandapaint.DraftManager.BasePresenter;
import net.evretro.pandapaint.pay.alipay.AlipayPayHandler;
import net.evretro.pandapaint.pay.wechat.WechatPayHandler;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.WalletAdapter;
import net.evretro.pandapaint.album.ui.GridSpacingItemDecoration;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.event.ValueItem;
import net.evretro.pandapaint.model.result.Order;
import net.evretro.pandapaint.model.result.PrePayOrderResult;
import net.evretro.pandapaint.model.result.Wallet;
import net.evretro.pandapaint.model.result.WalletInfoResult;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.CheckMoneyBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.wallet.CheckMoneyParam;
import net.evretro.pandapaint.pay.qq.QQPayChannel;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.DialogUtils.ProgressOptions;
import net.evretro.pandapaint.view.LoadingView;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 钱包界面
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener, NetCallback<CheckMoneyBean>, View.OnFocusChangeListener {

    // 是否有未完成的订单
    public static boolean orderPending = false;
    // 订单执行重试的次数
    private static int retryCount = 0;
    // 支付回调的结果关键字
    public static final String EXTRA_PAY_RESULT = StringDecoder.decode("");
    // 支付回调结果关键字
    public static final String EXTRA_PAY_SUCCESS = StringDecoder.decode("");

    // 开始充值的按钮
    private View chargeButton;
    // 用于显示余额的控件
    private TextView balanceText;
    /**
     * Shows the amount to pay for the current selection: the RMB price for a fixed package, or a
     * value formatted from the typed number for the custom item.
     */
    private TextView needPayText;

    // 支付方式列表的数据项
    private List<WalletAdapter.PayTypeItem> payTypeItems = new ArrayList<>();
    // 充值选项的视图
    private ArrayList<View> optionViews = new ArrayList<>();

    // 网络请求中显示进度变量
    private ProgressDialog progressDialog = null;

    // 支付方式列表的适配器
    private WalletAdapter payTypeAdapter;

    // 当前使用的支付通道（实现类是不同的，但接口是相同的）
    private BasePresenter payment;
    /**
     * Hint label of the custom-amount card; onFocusChange shows it only while that card's input
     * has focus.
     */
    private TextView otherMoneyHintText;
    /**
     * Input of the card whose packageId is 999; it is assigned in loadWalletInfo, so it stays null
     * until the options load, and selectOption checks for that.
     */
    private EditText otherMoneyEdit;

    /**
     * Created each time withdrawal is tapped; onDestroy destroys it if it was ever set.
     */
    private NetContract.Presenter presenter;

    // 支付方式列表
    @BindView(R.id.rv_pay_type)
    RecyclerView rvPayType;
    /**
     * Rebuilt on each showMoreDialog; onResume dismisses it so the sheet is gone when the user
     * returns from a screen it opened.
     */
    BottomSheetDialog moreDialog;
    @BindView(R.id.tv_gift_income)
    TextView tv_gift_income;
    // 显示充值选项的布局
    private LinearLayout walletInfoLayout;
    // 显示加载提示的控件
    private LoadingView loadingView;
    // 待确认的订单
    private Order pendingOrder;

    // 关闭进度框
    final Runnable dismissProgressTask = () -> {
        // The null check and the reset make a second run do nothing, because the create-order
        // response, the poll and the pay-result paths can each call this task.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    };

    // 用于延迟重试
    private final Handler handler = new Handler();

    // 当前选中的支付方式
    private int payType = 1;
    // 选中的支付金额
    private int payAmount = -1;
    // 选中的充值项ID
    private int packageId = -1;
    /**
     * Stays -1 until loadBalance succeeds; the withdrawal click refuses any balance <= 0, so it
     * also refuses while the balance has not loaded.
     */
    private int balance = -1;

    /**
     * Keeps repeated retry taps from starting overlapping option requests; both callbacks clear
     * it.
     */
    private boolean requestInProgress = false;

    /**
     * 加载余额
     */
    private void loadBalance() {
        // 获取余额
        FansHelper.loadBalance(AppState.loginUser.getId(), new FansHelper.WalletCallback() {

            @Override
            public void onBalanceLoaded(Wallet wallet) {
                // Kept in the field because the withdrawal check and onSuccess2 read it later.
                balance = wallet.getBalance();
                balanceText.setText(String.valueOf(balance));
            }

            @Override
            public void onFailure() {
                // The balance field is left untouched here, so it keeps its last value, or -1 if
                // nothing has loaded yet.
                balanceText.setText(StringDecoder.decode(""));
            }
        });
    }

    /**
     * Hides the option area and shows the loading view, then builds the server's packages as cards
     * in rows of three. A synthetic custom-amount card with packageId 999 goes last. On a bad
     * status, a missing body or a network failure it shows the load-fail state, which offers retry
     * through bindListener.
     */
    private void loadWalletInfo() {
        if (requestInProgress) {
            return;
        }
        requestInProgress = true;
        walletInfoLayout.setVisibility(View.GONE);
        loadingView.showLoading();
        // 请求充值选项信息
        RetrofitManager.getInstance().createPrimaryService(WalletApi.class).getWalletInfo().enqueue(new Callback<WalletInfoResult>() {
            @Override
            public void onResponse(Call<WalletInfoResult> call, Response<WalletInfoResult> response) {
                // The flag is cleared before anything else, so every response, failed or empty
                // included, allows another request.
                requestInProgress = false;
                WalletInfoResult result = response.body();
                // Emptied before the rebuild so that clearSelection only touches the cards created
                // in this pass.
                optionViews.clear();
                if (result != null && result.getStatus() == 1 && result.getData() != null) {
                    LinearLayout layout = null;
                    if (walletInfoLayout != null) {
                        ArrayList<WalletInfoResult.WalletInfoItem> data = result.getData();
                        // This item has only packageId 999 set. It is always appended last, so
                        // index 0 is a real package unless the server list is empty; in that case
                        // nothing is preselected.
                        WalletInfoResult.WalletInfoItem tmp = new WalletInfoResult.WalletInfoItem();
                        tmp.setPackageId(999);
                        data.add(tmp);// 999表示自定义金额项
                        for (int i = 0, size = data.size(); i < size; i++) {
                            WalletInfoResult.WalletInfoItem tag = data.get(i);
                            if (tag != null) {
                                FrameLayout frameLayout = new FrameLayout(WalletActivity.this);
                                // Width 0 with weight 1 splits each row evenly among its three
                                // cells.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.weight = 1;
                                frameLayout.setLayoutParams(layoutParams);
                                int padding = DensityUtils2.dp2px(6.0F);
                                frameLayout.setPadding(padding, padding, padding, padding);
                                View view = LayoutInflater.from(WalletActivity.this).inflate(R.layout.wallet_item_layout, null);
                                // Each card gets its own drawable instance, because a
                                // StateListDrawable holds the selected state of the view it is
                                // drawn for.
                                view.setBackground(createOptionBackground());
                                view.setTag(tag);
                                // Preselects the first package so that a charge can start without
                                // any tap.
                                if (i == 0 && tag.getPackageId() != 999) {
                                    // 默认选中可充值金额的第一项
                                    needPayText.setText(String.valueOf(tag.getRmbPrice()));
                                    // The price is multiplied by 100 for the order request; for
                                    // example, an RMB price of 6 gives payAmount 600.
                                    payAmount = tag.getRmbPrice() * 100;
                                    packageId = tag.getPackageId();
                                    view.setSelected(true);
                                }
                                optionViews.add(view);
                                view.setOnClickListener(WalletActivity.this);
                                TextView shijiebi = view.findViewById(R.id.shijiebi);
                                TextView tv_sjb = view.findViewById(R.id.tv_sjb);
                                EditText editText = view.findViewById(R.id.edit_other_money);
                                // Every card's input gets the 1..5000 filter, but only the custom
                                // card shows its input.
                                editText.setFilters(new AmountInputFilter[]{new WalletActivity.AmountInputFilter(1, 5000)});
                                editText.setOnFocusChangeListener(WalletActivity.this);
                                // Clicks on the input go to the edit_other_money case of onClick,
                                // which restores focusability before selecting.
                                editText.setOnClickListener((View.OnClickListener) WalletActivity.this);
                                editText.addTextChangedListener(new WalletActivity.CoinAmountWatcher());
                                editText.setTag(tag);
                                if (tag.getPackageId() == 999) {
                                    // 自定义金额项显示输入框
                                    shijiebi.setVisibility(View.GONE);
                                    // Keeps this card's input and hint for selectOption,
                                    // startCharge and onFocusChange; only one 999 item is
                                    // appended, so only one card sets these.
                                    otherMoneyEdit = editText;
                                    otherMoneyHintText = tv_sjb;
                                    editText.setVisibility(View.VISIBLE);
                                } else {
                                    shijiebi.setVisibility(View.VISIBLE);
                                    editText.setVisibility(View.GONE);
                                    shijiebi.setText(tag.getWorldCoinPrice() + getString(R.string.shijiebi));
                                }
                                // A colour selector tied to the view state, so the text changes
                                // colour along with the card's selected state.
                                ColorStateList selector = ThemeDrawables.createTextColorSelector(WalletActivity.this);
                                shijiebi.setTextColor(selector);
                                editText.setTextColor(selector);
                                // 将服务端下发的充值项添加到界面上
                                frameLayout.addView(view, new FrameLayout.LayoutParams(-1, -2));
                                ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER;
                                // 每行容纳3个，满3个后创建一个新行
                                if (i % 3 == 0) {
                                    layout = new LinearLayout(WalletActivity.this);
                                    layout.setOrientation(LinearLayout.HORIZONTAL);
                                    walletInfoLayout.addView(layout, new LinearLayout.LayoutParams(-1, -2));
                                }
                                // Needed because a null item at index 0 skips row creation, which
                                // leaves layout null until index 3.
                                if (layout != null) {
                                    layout.addView(frameLayout);
                                }
                            }
                        }

                        // Pads the last row with 1px-high weighted spacers so its cards keep the
                        // width of full rows; for example, size 5 loops j from 5 to (5/3+1)*3 = 6
                        // and adds one spacer.
                        if (layout != null && data.size() % 3 != 0) {
                            // 如果充值数据项不是三的倍数，那么补齐空白占位
                            for (int j = data.size(); j < (data.size() / 3 + 1) * 3; j++) {
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, 1);
                                layoutParams2.weight = 1;
                                View view2 = new View(WalletActivity.this);
                                layout.addView(view2, layoutParams2);
                            }
                        }

                        // 显示充值选项，并记录其高度供加载控件下次使用
                        walletInfoLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);

                        // Posting waits for the layout pass so the measured height is real;
                        // initView reads the stored value to size the loading view on the next
                        // open.
                        walletInfoLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                int height = walletInfoLayout.getMeasuredHeight();
                                PrefsHelper.setInt(StringDecoder.decode(""), height);
                            }
                        });
                    }
                } else {
                    // The toast shows only when the server sent a message; otherwise the load-fail
                    // view is the only feedback.
                    loadingView.showLoadFail();
                    if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                        ToastHelper.show(result.getMsg(), ToastHelper.ToastType.ERROR);
                    }
                }
            }

            @Override
            public void onFailure(Call<WalletInfoResult> call, Throwable t) {
                requestInProgress = false;
                loadingView.showLoadFail();
            }
        });
    }

    /**
     * Builds the card background: a rounded 1dp outline in the accent colour when selected, and in
     * the gray line colour otherwise. The selected state is added first because a
     * StateListDrawable uses the first matching entry, and the empty state set matches everything.
     */
    private StateListDrawable createOptionBackground() {
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(DensityUtils2.dp2px(1.0F), ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data);
        gradientDrawable.setCornerRadius(DensityUtils2.dp2px(4.0F));
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setStroke(DensityUtils2.dp2px(1.0F), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data);
        selectedDrawable.setCornerRadius(DensityUtils2.dp2px(4.0F));
        drawable.addState(new int[] {android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(new int[] {}, gradientDrawable);
        return drawable;
    }

    /**
     * 向服务端查询订单状态，成功后更新余额，否则等待重试
     */
    private void submitPayOrder() {
        // Nothing is polled before startCharge has stored an order from a successful create-order
        // response.
        if (pendingOrder == null) {
            return;
        }
        // Counts query attempts for scheduleRetry; each pay-result handler resets it to 0 before
        // the first call.
        retryCount++;
        orderPending = true;
        RetrofitManager.getInstance().createPrimaryService(WalletApi.class).queryOrder(AppState.loginUser.getId(), pendingOrder.getOrderId(), 1).enqueue(new Callback<PrePayOrderResult>() {
            @Override
            public void onResponse(Call<PrePayOrderResult> call, Response<PrePayOrderResult> response) {
                PrePayOrderResult result = response.body();
                // Only an order status of 1 counts as complete; any other status, or a missing
                // body or order, goes to another attempt.
                if (result != null && result.getOrder() != null && result.getOrder().getStatus() == 1) {
                    // 交易完成，关闭进度框
                    dismissProgressTask.run();
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                    // 更新余额
                    loadBalance();
                } else {
                    // 交易未确认，等待重试
                    scheduleRetry();
                }
            }

            @Override
            public void onFailure(Call<PrePayOrderResult> call, Throwable t) {
                // 交易失败，等待重试
                scheduleRetry();
            }
        });
    }


    /**
     * 点击充值时调用此方法
     */
    private void startCharge() {
        // Blocks both the initial -1 (nothing chosen) and 0, which the custom item sets while its
        // input is empty.
        if (payAmount <= 0) {
            // 未选择充值金额，弹出提示
            ToastHelper.show(getString(R.string.choose_charge_value), ToastHelper.ToastType.WARNING);
            return;
        }
        int customAmount = 0;
        if (packageId == 999) {
            // 用户自定义金额时，先检查用户有没有正确传递数据
            if (TextUtils.isEmpty(otherMoneyEdit.getText()) || TextUtils.isEmpty(otherMoneyEdit.getText().toString())) {
                ToastHelper.show(getString(R.string.choose_charge_value), ToastHelper.ToastType.WARNING);
                return;
            }
            // The input filter lets only whole numbers from 1 to 5000 into this field.
            customAmount = Integer.valueOf(otherMoneyEdit.getText().toString());
        }
        // Pay types 1, 2 and 3 match the items added in initData.
        payType = payTypeAdapter.getSelectedPayType();
        final ToastMessageRunnable toast;
        // Types 3 and 1 check that their channel can be used before any order is created; type 2
        // has no check here and builds its handler only after the order exists.
        if (payType == 3) {
            payment = new QQPayChannel(this);
            if (!payment.isEnabled()) {
                // 手机中是否安装了QQ
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                return;
            }
        }
        else if (payType == 1) {
            payment = new WechatPayHandler(this);
            if (!payment.isEnabled()) {
                // 微信是否可用
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                return;
            }
        }
        // 显示进度条，toast在失败的时候显示
        ProgressOptions options = new ProgressOptions();
        options.setCancelable(false);
        options.setCanceledOnTouchOutside(false);
        options.setMessage(StringDecoder.decode(""));
        progressDialog = DialogUtils.createProgressDialog(this, options);
        // Declared final above so that the anonymous callback can capture it.
        toast = new ToastMessageRunnable();
        // 向服务端创建订单
        RetrofitManager.getInstance().createPrimaryService(WalletApi.class).chargeCheckToken(AppState.loginUser.getId(), payAmount, customAmount, payType, packageId)
                .enqueue(new Callback<PrePayOrderResult>() {
                    @Override
                    public void onResponse(Call<PrePayOrderResult> call, Response<PrePayOrderResult> response) {
                        PrePayOrderResult result = response.body();

                        if (result != null && result.getStatus() == 1) {
                            pendingOrder = result.getOrder();
                            // Case 3 reuses the QQPayChannel checked earlier, while cases 1 and 2
                            // build a fresh handler. Any other type creates the order and then
                            // does nothing more.
                            switch (payType) {
                                case 1:
                                    payment = new WechatPayHandler(WalletActivity.this);
                                    payment.applyOrder(pendingOrder, StringDecoder.decode(""));
                                    break;

                                case 2:
                                    payment = new AlipayPayHandler(WalletActivity.this);
                                    payment.applyOrder(pendingOrder, StringDecoder.decode(""));
                                    break;

                                case 3:
                                    payment.applyOrder(pendingOrder, StringDecoder.decode(""));
                                    break;
                            }
                        } else {
                            // 这里是失败，弹出提示
                            toast.setMessage(result != null ? result.getMsg() : "");
                            toast.run();
                        }
                        dismissProgressTask.run();
                    }

                    @Override
                    public void onFailure(Call<PrePayOrderResult> call, Throwable t) {
                        // 没与服务器端形成交互
                        toast.setMessage(t.getLocalizedMessage());
                        toast.run();
                        dismissProgressTask.run();
                    }
                });
    }

    /**
     * Allows up to five queries. After the reset to 0, calls 1 to 4 each leave retryCount below 5
     * and schedule another query; the fifth unconfirmed query stops polling. That makes four
     * 2-second waits at most.
     */
    private void scheduleRetry() {
        if (retryCount < 5) {
            // The Handler was created on the activity's thread, so each retry runs on the main
            // thread.
            handler.postDelayed(() -> submitPayOrder(), 2000);
        } else {
            dismissProgressTask.run();
            // 显示超时提示
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
    }

    /**
     * Records which package is selected and what it costs, then highlights its card. For the
     * custom item, payAmount is the typed number times 10; for example, 25 gives payAmount 250 and
     * a displayed value of 2.5. Without text, payAmount is 0, and startCharge blocks that.
     */
    private void selectOption(View v) {
        WalletInfoResult.WalletInfoItem tag = (WalletInfoResult.WalletInfoItem) v.getTag();
        if (tag.getPackageId() == 999) {
            if (otherMoneyEdit == null) {
                return;
            }
            clearSelection();
            packageId = tag.getPackageId();
            payAmount = 0;
            String money = String.valueOf(0);
            Editable text = otherMoneyEdit.getText();
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.toString())) {
                int custom = Integer.valueOf(text.toString());
                payAmount = custom * 10;
                money = String.format(StringDecoder.decode(""), Double.valueOf(custom * 1.0F / 10.0F));
            }
            needPayText.setText(money);
        } else {
            // Removes the custom input's focusability so it stops taking focus after a fixed
            // package is chosen; the edit_other_money click case restores it.
            if (otherMoneyEdit != null) {
                otherMoneyEdit.clearFocus();
                otherMoneyEdit.setFocusable(false);
            }
            clearSelection();
            payAmount = tag.getRmbPrice() * 100;
            packageId = tag.getPackageId();
            needPayText.setText(String.valueOf(tag.getRmbPrice()));
        }
        // When v is the input, the card that holds it is highlighted instead. This works only if
        // the input's direct parent is a LinearLayout with id wallet_item.
        if (v.getId() == R.id.edit_other_money) {
            ViewParent parent = v.getParent();
            if (parent != null && parent instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) parent;
                if (layout != null && layout.getId() == R.id.wallet_item) {
                    layout.setSelected(true);
                }
            }
        } else {
            v.setSelected(true);
        }
    }

    /**
     * 点击更多时显示的对话框
     */
    private void showMoreDialog() {
        // A new sheet is built on every tap, and its listeners capture this activity.
        moreDialog = new BottomSheetDialog(this, R.style.AppTheme_DialogStyle_FullScreen);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wallet_more, null);

        TextView tv_pay_manager = view.findViewById(R.id.tv_pay_manager);
        tv_pay_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletActivity.this, PayManagerActivity.class);
                startActivity(intent);
            }
        });

        TextView tv_deal_detail = view.findViewById(R.id.tv_deal_detail);
        tv_deal_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletActivity.this, PayDetailActivity.class);
                startActivity(intent);
            }
        });

        TextView tv_sjb_withdraw = view.findViewById(R.id.tv_sjb_withdraw);
        tv_sjb_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also blocks a balance that is still -1 because it has not loaded.
                if (balance <= 0) {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
                    return;
                }
                // The NetPresenter reports back to this activity through onSuccess2 or onError2.
                showBaseLoadingDialog();
                presenter = new NetPresenter(WalletActivity.this);
                CheckMoneyParam param = new CheckMoneyParam();
                presenter.postRequest(param);
                moreDialog.dismiss();
            }
        });

        moreDialog.setContentView(view);
        moreDialog.show();
    }

    /**
     * 清除所有选项
     */
    private void clearSelection() {
        for (View view : optionViews) {
            view.setSelected(false);
        }
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // Only the withdrawal check, code 102001, shows the base loading dialog, so only it closes
        // that dialog here; the error toast shows for any request.
        if (param.code() == 102001) {
            dismissBaseLoadingDialog();
        }
        if (!TextUtils.isEmpty(e.getErrorMessage())) {
            ToastHelper.show(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void bindListener() {
        chargeButton.setOnClickListener(this);
        tv_gift_income.setOnClickListener(this);
        loadingView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWalletInfo();
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        // Items 1, 2 and 3 are the payType values that startCharge switches on.
        payTypeAdapter = new WalletAdapter(this);
        payTypeItems.add(payTypeAdapter.new PayTypeItem(1));
        payTypeItems.add(payTypeAdapter.new PayTypeItem(2));
        payTypeItems.add(payTypeAdapter.new PayTypeItem(3));
        payTypeAdapter.setItems(payTypeItems);
        rvPayType.setAdapter(payTypeAdapter);
        // 初始化余额
        loadBalance();
        // Registration lets onAlipayResult receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        loadWalletInfo();
    }

    @Override
    protected void initView() {
        // 设置导航栏
        TopBar topBar = (TopBar) findViewById(R.id.topBar);

        needPayText = (TextView) this.findViewById(R.id.need_pay_money);

        topBar.setNavigationClickListener(null);
        topBar.setTitle(StringDecoder.decode(""));
        topBar.setRightText(StringDecoder.decode(""), view -> showMoreDialog());
        topBar.setBgColor(ThemeUtils.resolveAttrFromContext(this, R.attr.top_bar_color).data);

        balanceText = (TextView) findViewById(R.id.textView_balance);

        // 初始化充值按钮
        chargeButton = findViewById(R.id.button_charge);
        chargeButton.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(8.0F), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data));
        walletInfoLayout = (LinearLayout)findViewById(R.id.wallet_info);
        loadingView = (LoadingView)findViewById(R.id.loading_layout);
        // The loading view takes the height saved from the last built option area, or 200dp the
        // first time, so swapping it for the options does not make the screen jump.
        loadingView.getLayoutParams().height = PrefsHelper.getInt(StringDecoder.decode(""), DensityUtils2.dp2px(200.0F));
        rvPayType.setLayoutManager(new GridLayoutManager(this, 3));
        rvPayType.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils2.dp2px(12.0F), false));
    }

    @Override
    public void onSuccess2(IParam param, CheckMoneyBean response) {
        if (param.code() == 102001) {
            dismissBaseLoadingDialog();
            Intent intent = new Intent(this, WithDrawActivity.class);
            CheckMoneyBean.DataBean data = response.getData();
            // Integer division: for example, a balance of 57 becomes 5 in the data sent to the
            // withdraw screen.
            data.setmoney(balance / 10);
            intent.putExtra(StringDecoder.decode(""), data);
            intent.putExtra(StringDecoder.decode(""), 2);
            startActivity(intent);
        }
    }

    /**
     * 收到支付宝支付结果后，成功时轮询服务端确认订单
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlipayResult(ValueItem event) {
        // On success the poll restarts from retryCount 0; any other value only closes the progress
        // dialog.
        if (event.getValue() == ValueItem.SUCCESS) {
            if (progressDialog != null) {
                progressDialog.setMessage(StringDecoder.decode(""));
            }
            retryCount = 0;
            submitPayOrder();
        } else {
            dismissProgressTask.run();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_charge:
                startCharge();
                break;
            case R.id.wallet_item:
                selectOption(view);
                break;
            case R.id.edit_other_money:
                // selectOption may have made the input unfocusable, so focusability is restored
                // here, before requestFocus, which needs it.
                otherMoneyEdit.setFocusable(true);
                otherMoneyEdit.setFocusableInTouchMode(true);
                otherMoneyEdit.requestFocus();
                selectOption(view);
                break;

            case R.id.tv_gift_income:
                Intent intent2 = new Intent(this, GiftIncomeActivity.class);
                startActivity(intent2);
                break;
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

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus selects the custom item; losing focus hides the keyboard and the hint.
        if (hasFocus) {
            selectOption(v);
            if (otherMoneyHintText != null) {
                otherMoneyHintText.setVisibility(View.VISIBLE);
            }
        } else {
            hideSoftInput();
            if (otherMoneyHintText != null) {
                otherMoneyHintText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 处理支付回调传回的结果
        if (intent.hasExtra(EXTRA_PAY_RESULT)) {
            if (intent.getIntExtra(EXTRA_PAY_RESULT, -1) == 0) {
                // 轮询服务端确认订单
                if (progressDialog != null) {
                    progressDialog.setMessage(StringDecoder.decode(""));
                }
                retryCount = 0;
                submitPayOrder();
            } else {
                dismissProgressTask.run();
            }
        }
        else if (intent.hasExtra(EXTRA_PAY_SUCCESS)) {
            if (intent.getBooleanExtra(EXTRA_PAY_SUCCESS, false) == true) {
                // 轮询服务端确认订单
                if (progressDialog != null) {
                    progressDialog.setMessage(StringDecoder.decode(""));
                }
                retryCount = 0;
                submitPayOrder();
            } else {
                dismissProgressTask.run();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the sheet left open when one of its links started another screen.
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_wallet);
    }

    /**
     * Keeps payAmount and the shown price in step with the custom input as the user types, using
     * the same times-10 rule as selectOption.
     */
    public class CoinAmountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                // An empty field sets payAmount to 0, which startCharge rejects.
                payAmount = 0;
                needPayText.setText(StringDecoder.decode(""));
                return;
            }
            int money = Integer.valueOf(s.toString());
            payAmount = money * 10;
            needPayText.setText(String.format(StringDecoder.decode(""), Double.valueOf(money * 1.0F / 10.0F)));
        }
    }

    /**
     * Accepts an edit only if the current text with the new characters appended parses to an
     * integer within the bounds; null keeps the edit, "" drops it. With 1..5000, "500" plus "1"
     * gives 5001 and is rejected, and "" plus "0" gives 0, so a leading zero is rejected. On
     * deletion, source is empty and the current text is checked.
     */
    public class AmountInputFilter implements InputFilter {
        private int maxValue;
        private int minValue;
        public AmountInputFilter(int minValue, int maxValue) {
            this.minValue= minValue;
            this.maxValue= maxValue;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
            int input;
            try {

                input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(minValue, maxValue, input))
                    return null;
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // The check works with either bound order, so (1, 5000) and (5000, 1) give the same
            // range.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Holds a message set after construction and shows it as an error toast with a fixed prefix,
     * or a default text when the message is null or empty.
     */
    public class ToastMessageRunnable implements Runnable {

        private String message;

        public void setMessage(String msg) {
            message = msg;
        }

        @Override
        public void run() {
            ToastHelper.show((message != null && !TextUtils.isEmpty(message)) ?  
            StringDecoder.decode("") + message : StringDecoder.decode(""),
                    ToastHelper.ToastType.ERROR);
        }
    }

}
