/*
 * Shows a bottom-anchored dialog where the user picks a gift for a Work and sends it, showing
 * wallet coins and free flowers left today. onCreateView styles the window, then runs initViews,
 * bindListeners and initData in that order; setWork must be called before showing, or initData
 * dismisses at once. Loading goes from loadGifts, through the cached or freshly loaded gifts
 * table, to the free-gift status request, whose result either reveals the list and counts or shows
 * an error view with retry. Sending goes from the send button to a confirmation dialog with a
 * message field, through optional login and pay-password steps, to giveGift; onSuccess2 and
 * onError2 clear isGiving and notify the GiftSentListener.
 */
package net.evretro.pandapaint.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.WalletActivity;
import net.evretro.pandapaint.adapters.GiftTableItemAdapter;
import net.evretro.pandapaint.api.GiftApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.event.CheckedFlag;
import net.evretro.pandapaint.event.NameTag;
import net.evretro.pandapaint.fans.DictionaryLoader;
import net.evretro.pandapaint.fans.ListenerHost;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.result.FreeGiftStatusResult;
import net.evretro.pandapaint.model.result.GiftsTable;
import net.evretro.pandapaint.model.result.GiveGiftResult;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.wallet.GiveGiftParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.WalletDialogManager;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiveGiftView extends BaseDialogFragment implements View.OnClickListener, NetCallback<ResultBase> {

    private Activity activity;
    private NetContract.Presenter presenter;

    private GiftTableItemAdapter giftAdapter;
    private RecyclerView recyclerView;
    private Button sendButton;
    private View bottomLayout;
    private NoDataAndErrorDataView emptyView;
    private TextView coinCountText;
    private TextView freeFlowerCountText;
    private View iconCountLayout;

    private View rootView;

    private Work work;
    /**
     * Captured when send is tapped; read again by the confirmation dialog, giveGift and
     * onSuccess2, so it must stay unchanged while a send is in flight.
     */
    private GiftsTable.GiftItem selectedGift;

    private WalletDialogManager walletHelper;
    private GiftSentListener giftSentListener;

    /**
     * Each loading flag stops a second overlapping request of its kind; each is cleared in that
     * request's success and failure callbacks.
     */
    private boolean isLoadingGifts = false;
    private boolean isLoadingFreeStatus = false;

    /**
     * Set when the confirmation is accepted, because the pay-password callback and onSuccess2 run
     * later and read it from here.
     */
    private String giftMessage;

    /**
     * True from the send request (or login start) until the matching response; while true, a new
     * confirmation dialog is refused with a toast.
     */
    private boolean isGiving = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The title feature is requested before any content view is attached, since window
        // features must be requested before the content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.windowAnimations = R.style.mystyle;

        windowParams.gravity = Gravity.BOTTOM;
        ViewGroup shareView = window.findViewById(android.R.id.content);

        // The window's content view is passed only so layout params resolve; attachToRoot is false
        // because the fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.view_give_gift,
                shareView, false);

        float radius = SmartUtil.dp2px(8f);
        Drawable bg = ThemeDrawables.createRoundedDrawable(
                new float[]{radius, radius, radius, radius, 0, 0, 0, 0},
                ThemeUtils.resolveAttrFromContext(activity, R.attr.dialog_bg_color).data);
        rootView.setBackground(bg);


        // A transparent window background lets only the rootView's own background show.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        //设置窗口大小
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // initViews must come first because bindListeners and initData use the fields it fills;
        // initData comes last because it may dismiss and it starts loading, which touches those
        // views.
        initViews(rootView);
        bindListeners();
        initData();

        playEnterAnimation();
        return rootView;
    }

    private void initViews(View rootView) {
        sendButton = rootView.findViewById(R.id.button_send);
        sendButton.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(4f),
                ThemeUtils.resolveAttrFromContext(activity, R.attr.colorAccent).data));
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // Fills the list from the cached gifts table if one is already loaded; the list stays
        // hidden until the free-gift status arrives.
        updateGiftList();
        bottomLayout = rootView.findViewById(R.id.bottom_layout);

        coinCountText = rootView.findViewById(R.id.coin_count_tv);
        freeFlowerCountText = rootView.findViewById(R.id.free_flower_count_tv);
        emptyView = rootView.findViewById(R.id.view_no_data);
        iconCountLayout = rootView.findViewById(R.id.icon_count_layout);
    }

    private void bindListeners() {
        // Registered here and unregistered in onDestroy; the subscribers below update the wallet
        // held by walletHelper.
        EventBus.getDefault().register(this);
        sendButton.setOnClickListener(this);
        iconCountLayout.setOnClickListener(this);
        freeFlowerCountText.setOnClickListener(this);
        emptyView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                // Retry passes true so a loading indicator shows instead of a hidden empty view.
                loadGifts(true);
            }
        });
    }

    private void initData() {
        // Without a work there is nothing to send to; presenter and walletHelper stay null in this
        // case.
        if (work == null) {
            this.dismiss();
            return;
        }
        presenter = new NetPresenter(this);
        walletHelper = new WalletDialogManager(getContext());
        loadGifts(false);
    }

    private void loadGifts(boolean retry) {
        GiftsTable giftsTable = Dictionary.DictionaryStore.getGiftsTable();
        // A null table, null item list or empty list all count as not loaded.
        if (giftsTable == null || giftsTable.getGiftItems() == null || giftsTable.getGiftItems().isEmpty()) {
            fetchDictionary(retry);
        } else {
            fetchFreeGiftStatus(retry);
        }
    }

    private void fetchDictionary(final boolean retry) {
        if (isLoadingGifts) {
            return;
        } else {
            isLoadingGifts = true;
        }

        bottomLayout.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        // A first load hides the empty view, and a retry shows the loading state.
        if (retry) {
            emptyView.showType(NO_DATA_TYPE.LOADING);
        } else {
            emptyView.showType(NO_DATA_TYPE.HIDDEN);
        }

        DictionaryLoader.getInstance().load(new ListenerHost.Listener() {
            @Override
            public void onError(String msg) {
                // A dictionary failure goes through the same null path as a status failure, so the
                // error view with retry appears.
                isLoadingGifts = false;
                showFreeGiftStatus((FreeGiftStatusResult) null);
            }

            @Override
            public void onSuccess(Object object) {
                // The adapter is rebuilt from the newly loaded table before the status fetch
                // reveals the list.
                updateGiftList();
                isLoadingGifts = false;
                fetchFreeGiftStatus(retry);
            }
        });
    }

    private void updateGiftList() {
        if (Dictionary.DictionaryStore.getGiftsTable() != null) {
            ArrayList<GiftsTable.GiftItem> giftItems = Dictionary.DictionaryStore.getGiftsTable().getGiftItems();
            ArrayList<GiftsTable.GiftItem> showItems = new ArrayList<>();
            // paid gifts are hidden while youth mode is on
            boolean showPaidGifts = !AppState.loginUser.checkHasOpenYouth();
            if (giftItems != null) {
                for (int i = 0; i < giftItems.size(); i++) {
                    // Example: with youth mode on and item prices 0, 5, 0 world coins, only the
                    // two free items are shown; with it off, all three are.
                    if (showPaidGifts || giftItems.get(i).getWorldCoin() == 0) showItems.add(giftItems.get(i));
                }
            }

            // A new adapter is built on each call, so any earlier selection is lost.
            giftAdapter = new GiftTableItemAdapter(activity, showItems);
            recyclerView.setAdapter(giftAdapter);
        }
    }

    private void fetchFreeGiftStatus(final boolean retry) {
        if (isLoadingFreeStatus) {
            return;
        }
        bottomLayout.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        isLoadingFreeStatus = true;
        if (retry) {
            emptyView.showType(NO_DATA_TYPE.LOADING);
        } else {
            emptyView.showType(NO_DATA_TYPE.HIDDEN);
        }
        // Free-gift status and wallet are fetched for the logged-in user's id.
        RetrofitManager.getInstance().createPrimaryService(GiftApi.class)
                .getFreeGiftStatus(AppState.loginUser.getId())
                .enqueue(new Callback<FreeGiftStatusResult>() {
                    @Override
                    public void onFailure(Call<FreeGiftStatusResult> call, Throwable t) {
                        showFreeGiftStatus(null);
                        isLoadingFreeStatus = false;
                    }

                    @Override
                    public void onResponse(Call<FreeGiftStatusResult> call, Response<FreeGiftStatusResult> response) {
                        // body() is null for an unsuccessful HTTP response, which then shows the
                        // error view like a network failure.
                        FreeGiftStatusResult freeGiftStatusResult = response.body();
                        showFreeGiftStatus(freeGiftStatusResult);
                        isLoadingFreeStatus = false;
                    }
                });
    }

    private void showFreeGiftStatus(FreeGiftStatusResult freeGiftStatusResult) {
        if (freeGiftStatusResult == null) {
            //所有除加载出资源以外的其他情况
            emptyView.showType(NO_DATA_TYPE.ERROR);
        } else {
            // walletHelper keeps the wallet for later checkPayAccess calls; a null wallet is shown
            // as 0 coins.
            walletHelper.setWallet(freeGiftStatusResult.getWallet());
            int coinCount = freeGiftStatusResult.getWallet() == null ? 0 : freeGiftStatusResult.getWallet().getBalance();
            int todayLastCount = freeGiftStatusResult.getTodayLastCount();
            coinCountText.setText(String.format(ResourceHelper.getString(R.string.world_coin_count), coinCount));
            freeFlowerCountText.setText(String.format(ResourceHelper.getString(R.string.left_free_flower), todayLastCount));
            recyclerView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            emptyView.showType(NO_DATA_TYPE.HIDDEN);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_close:
                dismiss();
                break;
            case R.id.button_send:
                if (giftAdapter != null) {
                    // The selection is read at tap time, so the confirmation reflects the
                    // currently highlighted gift; no selection makes showGiveGiftDialog do
                    // nothing.
                    selectedGift = giftAdapter.getSelectedItem();
                    showGiveGiftDialog();
                }
                break;
            case R.id.icon_count_layout:
                Intent intent = new Intent(activity, WalletActivity.class);
                activity.startActivityForResult(intent, 10001);
                break;
            case R.id.free_flower_count_tv:
                CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                builder.setMessage(R.string.free_flower_intro);
                builder.setConfirmButton(R.string.ok, null);
                builder.setCanceledOnTouchOutside(false);
                builder.setMessageGravity(Gravity.CENTER_HORIZONTAL);
                builder.build().show();
                break;
            default:
                break;
        }
    }

    private void showGiveGiftDialog() {
        if (selectedGift == null) {
            return;
        }
        if (isGiving) {
            ToastHelper.showToast(R.string.giving_gift_plase_wait);
            return;
        }
        String gift_words;
        BaseUser user = work.getUser();
        // The stored alias is preferred, with the real name as the default; an empty alias also
        // falls back to the real name.
        String authorName = AliasMapManager.getInstance().getAliasOrDefault(String.valueOf(user.getId()), user.getRealName());
        if (TextUtils.isEmpty(authorName)) {
            authorName = user.getRealName();
        }
        final int worldCoin = selectedGift.getWorldCoin();
        // Example: a 0-coin gift builds the free-gift sentence from author and gift name; a
        // 10-coin gift builds the paid sentence with 10 as the first argument.
        if (worldCoin <= 0) {
            gift_words = String.format(getString(R.string.sure_give_free_gift), authorName, selectedGift.getName());

        } else {
            gift_words = String.format(getString(R.string.sure_give_gift), worldCoin, authorName, selectedGift.getName());
        }

        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        View giftwordsview = LayoutInflater.from(getContext()).inflate(R.layout.give_gift_words_layout, null);
        TextView giftwordstv = giftwordsview.findViewById(R.id.gift_words_tv);
        giftwordstv.setText(gift_words);
        final EditText giftwords = giftwordsview.findViewById(R.id.gift_words_et);
        // The message field gets a light gray background with 8dp rounded corners.
        giftwords.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8f), 0xfff2f3f5));
        builder.setCustomView(giftwordsview);
        builder.setConfirmButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftMessage = giftwords.getText().toString();
                if (worldCoin <= 0) {
                    // Free gifts skip the login and wallet checks and are sent with an empty pay
                    // password.
                    giveGift(giftwords.getText().toString(), "");
                } else {
                    Runnable giveGiftRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Flag 2 asks for the pay password before sending, flag 1 sends
                            // without one, and any other value sends nothing.
                            final int flags = walletHelper.checkPayAccess(worldCoin, false, 0, false);

                            if (flags == 2) {
                                walletHelper.showBonusPwdDialog(worldCoin, new VerificationCodeView.OnCompleteListener() {
                                    @Override
                                    public void onComplete(final String payPwd) {
                                        giveGift(giftMessage, payPwd);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else if (flags == 1) {
                                giveGift(giftMessage, "");
                            }
                        }
                    };
                    // When not logged in, the same check-and-send runnable is run only after a
                    // successful login.
                    if (walletHelper.isLoggedIn()) {
                        giveGiftRunnable.run();
                    } else {
                        new LoginHelper().login(new LoginHelper.LoginCallback2() {
                            @Override
                            public void onLoginStart() {
                                // Marking the send as in progress during login refuses another
                                // confirmation until login fails or the send's response arrives.
                                isGiving = true;
                            }

                            @Override
                            public void onLoginFailed(String errorMsg) {
                                isGiving = false;
                            }

                            @Override
                            public void onLoginSuccess(LoginResult user) {
                                giveGiftRunnable.run();
                            }
                        });
                    }

                }
            }
        });

        builder.setCancelButton(R.string.cancel, null);
        builder.setCanceledOnTouchOutside(false);
        builder.build().show();
    }

    private void giveGift(String message, String paypwd) {
        if (selectedGift != null) {
            // Cleared only by onSuccess2 or onError2 when the response's request code is 102006.
            isGiving = true;
            GiveGiftParam giveGiftParam = new GiveGiftParam(selectedGift.getId(),
                    work.getId(), message, paypwd);
            presenter.postFormRequest(giveGiftParam);
        }
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // Only responses whose request code is 102006 are handled; others are ignored.
        if (102006 == param.code()) {
            isGiving = false;
            // Both 54 and 55 lead to the wallet helper's password dialog and a reset of the code
            // entry instead of a toast.
            if ((54 == e.getErrorCode()
                    || 55 == e.getErrorCode())) {
                //密码错误显示弹框
                walletHelper.showPwdDialog(e.getErrorCode());
                walletHelper.resetCodeView();
            } else {
                if (e.isConnectionFailed()) {
                    ToastHelper.showToast(StringDecoder.decode(""),
                            ToastHelper.ToastType.ERROR);
                } else {
                    ToastHelper.showToast(StringDecoder.decode("") + e.getErrorMessage(),
                            ToastHelper.ToastType.ERROR);
                }
            }

            // The listener learns the failure code in every handled failure, including the
            // password cases.
            if (giftSentListener != null) {
                giftSentListener.onGiveGiftFailed(e.getErrorCode());
            }
        }
    }

    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        if (102006 == param.code()) {
            // Closes the wallet helper's dialog before reporting success.
            walletHelper.dismissDialog();

            isGiving = false;
            // The cast assumes a response with this request code carries a GiveGiftResult.
            GiveGiftResult giveGiftResult = (GiveGiftResult) result;
            if (giftSentListener != null) {
                // The listener gets the selected gift's hot value and id, the stored message and
                // the result's data.
                giftSentListener.onGiftGiven(selectedGift.getHot(), selectedGift.getId(),
                        giftMessage, giveGiftResult.getData());
            }

            ToastHelper.showToast(R.string.give_gift_success,
                    ToastHelper.ToastType.SUCCESS);

        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host Context to be an Activity.
        this.activity = (Activity) context;
    }

    /**
     * Must be called before the dialog is shown, or initData dismisses it.
     */
    public void setWork(Work work) {
        this.work = work;
    }

    public void setGiftSentListener(GiftSentListener giftSentListener) {
        this.giftSentListener = giftSentListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    public static interface GiftSentListener {
        void onGiftGiven(int hotChange, int giftId, String message, int paidCoin);

        void onGiveGiftFailed(int code);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in bindListeners.
        EventBus.getDefault().unregister(this);
        // The presenter is null when initData dismissed early for a missing work.
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaypwdSet(CheckedFlag checkedFlag) {
        // Updates the cached wallet so later checkPayAccess calls see that the pay password is
        // set; the wallet comes from the free-gift status response.
        walletHelper.getWallet().setIsPayPwdSeted(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneBind(NameTag nameTag) {
        // Same as above for the phone-bound flag.
        walletHelper.getWallet().setIsPhoneSeted(true);
    }


    private void playEnterAnimation() {
        // The enter animation is played on the root view.
        Animation enter = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_enter);
        rootView.startAnimation(enter);
    }


}
