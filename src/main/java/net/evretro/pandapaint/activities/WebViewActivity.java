/*
 * Hosts an in-app web page and serves as the native side of its script bridge. Its public methods
 * take JSModel inputs and reply to the page through WebJsInterface.runScript with JSON. Every
 * navigation passes through handleUrl, which loads the link in place, routes it as a deep link, or
 * hands it to another app. Image picking and upload, brush and template download-and-install,
 * wallet and WechatPayHandler payments with order polling, IM leave-messages and sharing each run
 * as chains of callbacks. These chains share fields such as pickMode, cropOutputFile, order,
 * pollCount and uploadCanceled. EventBus is registered in initView and unregistered in finish.
 */
package net.evretro.pandapaint.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.vondear.rxtools.RxImageTool;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.OrderApi;
import net.evretro.pandapaint.api.WalletApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.database.ActivityStack;
import net.evretro.pandapaint.database.DeepLinkHandler;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.event.PaintRecord;
import net.evretro.pandapaint.event.RefreshEvent;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.fragments.FansFragment;
import net.evretro.pandapaint.im.model.BuyProductWarnMessage;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.model.LocalProductLeaveMessage;
import net.evretro.pandapaint.im.ui.ChatActivity;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.model.BuyProductWarnBean;
import net.evretro.pandapaint.model.CommodityShareData;
import net.evretro.pandapaint.model.JSModel;
import net.evretro.pandapaint.model.LocalLeaveMessageData;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.model.result.Order;
import net.evretro.pandapaint.model.result.PrePayOrderResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.CheckMoneyBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.product.DelProductParam;
import net.evretro.pandapaint.paint.export.GifUtils;
import net.evretro.pandapaint.paint.manager.BrushManager;
import net.evretro.pandapaint.pay.wechat.WechatPayHandler;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.UpgradePrompts;
import net.evretro.pandapaint.utils.WalletDialogManager;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.network.ProgressResponseBody;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.web.WebJsInterface;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewActivity extends BaseActivity implements PhotoPicker.PhotoPickerCallback, NetCallback {
    public static final String EXTRA_URL = StringDecoder.decode("");//webview加载的地址
    public static final String EXTRA_TITLE = StringDecoder.decode("");//webview的title,如果未传title的话,则显示h5页面的title
    /**
     * Boolean extra read in initData; true hides the top bar's right icon, which opens the share
     * sheet.
     */
    public static final String EXTRA_HIDE_RIGHT_ICON = StringDecoder.decode("");
    public static final String EXTRA_PAY_STATUS = StringDecoder.decode("");//用于向h5传递支付结果通知

    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.topbar)
    TopBar topBar;
    @BindView(R.id.mask)
    View maskView;

    /**
     * This is static, so the count is shared by every instance. onNewIntent resets it to 0 before
     * the first payment query, and retryQueryOrder stops polling once it reaches 5.
     */
    private static int pollCount = 0;

    private OssUploader uploader;
    private WebJsInterface jsBridge;
    private cn.sharesdk.onekeyshare.OnekeyShare shareDialog;
    /**
     * Request codes for startActivityForResult. onActivityResult also handles the literal codes
     * 500 and 600 and UCrop.REQUEST_CROP.
     */
    private int REQUEST_WITHDRAW = 2001;
    private int REQUEST_LOCAL_IMAGE = 20002;
    private int REQUEST_SELECT_MEMBER = 20003;
    /**
     * Crop aspect ratio used in pickMode 0. Both values are 0 when no crop is wanted, and
     * onActivityResult crops only when both are positive.
     */
    private int cropAspectX = 0;
    private int cropAspectY = 0;
    /**
     * Destination of the crop or resize step. onActivityResult sets it before starting UCrop or
     * calling uploadImage, and the non-GIF resize in uploadImage writes into it.
     */
    private File cropOutputFile;
    /**
     * Last known page URL. It is used as the share link and as the header value in handleUrl, and
     * its host is what isAllowedHost checks.
     */
    public String currentUrl = StringConstants.DEFAULT_WEB_URL;
    private int pickMode = 0;// 0: pick an image and upload it, 1: pick an image for the page's file chooser
    //待支付订单
    private Order order;

    /**
     * Receives every activity result and permission result before this class handles them.
     */
    private PhotoPicker pickerHelper = new PhotoPicker();
    /**
     * Pending answers for the page's file chooser. The array form comes from onShowFileChooser and
     * the single form from openFileChooser. Each is cleared after it receives a value so it is
     * never answered twice.
     */
    private ValueCallback<Uri[]> filePathsCallback;
    private ValueCallback<Uri> filePathCallback;
    private float commodityMaxMb = 10;//模板图上传限制10M
    private float draftMaxMb = 3;//可创作稿件3M

    /**
     * When the launch intent supplies a title, page titles no longer overwrite the top bar.
     */
    private String fixedTitle;
    /**
     * Sends product deletion requests; their results come back through onSuccess2 and onError2.
     */
    private NetContract.Presenter presenter;

    /**
     * Created while the activity is constructed on the main thread, so the delayed order polls
     * also run on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Audio focus is requested in onPause and released in onResume.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * True from the start of a WechatPayHandler payment until the next onResume, which then closes
     * the loading dialog.
     */
    private boolean awaitingPayResult = false;

    /**
     * static open methods
     */
    public static void launch(Context context, String title, String url) {
        // Same as launchWithOptions, with the share icon kept visible.
        launchWithOptions(context, title, url, false);
    }

    public static void launchWithOptions(Context context, String title, String url, boolean hideRightIcon) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HIDE_RIGHT_ICON, hideRightIcon);
        context.startActivity(intent);
    }

    /**
     * Hides the top bar when the URL's decoded query parameter equals a decoded marker value.
     * Nothing here shows the bar again, so once hidden it stays hidden for later pages. A null URL
     * is ignored.
     */
    private void hideTopBarIfRequested(String url) {
        if (url != null) {
            Uri uri = Uri.parse(url);
            String status = uri.getQueryParameter(StringDecoder.decode(""));
            if (StringDecoder.decode("").equals(status)) {
                topBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setActiContentView() {
        // The window pixel format is set before the layout is inflated.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void initView() {
        uploader = new OssUploader();
        // Bridge object exposed to page scripts below. handleUrl also asks it whether the current
        // page may open other apps.
        jsBridge = new WebJsInterface(this);
        presenter = new NetPresenter(this);
        // Paired with the unregister call in finish. onAddAtUser receives events only between
        // those two points.
        EventBus.getDefault().register(this);
        topBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar's right icon opens a share of the current page.
                openDefaultShare();
            }
        });
        WebSettings webSettings = webview.getSettings();
        // Scripts must be enabled for the bridge and for every runScript reply to work.
        webSettings.setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setDisplayZoomControls(false);

        webview.getSettings().setBuiltInZoomControls(true);

        // With a wide viewport and overview mode, pages are laid out at their declared width and
        // zoomed out to fit the screen.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webview.getSettings().setAllowFileAccess(true);

        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // App cache and DOM storage let pages keep local data between loads.
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode exists only from Lollipop onward. Compatibility mode lets an HTTPS
        // page load some HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Both overloads of shouldOverrideUrlLoading go through handleUrl, so string and request
        // navigations follow the same rules.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }
        });
        webview.requestFocus();
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides only at 100; any other value shows it with that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles are applied only when no fixed title came in the intent.
                if (topBar != null && TextUtils.isEmpty(fixedTitle)) {
                    topBar.setTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true below means this activity must later answer the callback stored
                // here. onActivityResult or clearFileCallbacks does that.
                WebViewActivity.this.filePathsCallback = filePathCallback;
                openLocalImagePicker();
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Single-file chooser entry point. It follows the same flow as onShowFileChooser
                // but stores the single-Uri callback.
                WebViewActivity.this.filePathCallback = uploadMsg;
                openLocalImagePicker();
            }
        });
        // Exposes jsBridge to page scripts under a decoded interface name.
        webview.addJavascriptInterface(jsBridge, StringDecoder.decode(""));

        int mask = ThemeUtils.resolveAttrFromContext(this, R.attr.show_mask).data;
        // The mask overlay is shown only when the theme attribute show_mask resolves to 1.
        boolean showMask = mask == 1;
        if (showMask) {
            maskView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void bindListener() {
        // The navigation button skips web history and leaves directly through backToHome.
        topBar.setNavigationClickListener(v -> backToHome());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without a URL extra, the default web URL stays in currentUrl.
        if (intent.hasExtra(EXTRA_URL)) {
            currentUrl = intent.getStringExtra(EXTRA_URL);
        }
        hideTopBarIfRequested(currentUrl);
        if (intent.hasExtra(EXTRA_TITLE)) {
            fixedTitle = intent.getStringExtra(EXTRA_TITLE);
            topBar.setTitle(fixedTitle);
        }
        boolean hideRightIcon = intent.getBooleanExtra(EXTRA_HIDE_RIGHT_ICON, false);
        if (hideRightIcon) {
            topBar.getImageView_right().setVisibility(View.GONE);
        }
        // The page loads last, after the title and top bar are set.
        webview.loadUrl(currentUrl);
    }

    private void openDefaultShare() {
        // A null share model shares the current page rather than a product.
        showShareDialog(null);
    }

    public void openExternalLinkAndTrack() {
        // Routes a fixed decoded URI through the deep-link handler, then records a statistics
        // event.
        DeepLinkHandler.handleUriString(this, StringDecoder.decode(""), "");
        StatisticsData.event(StringDecoder.decode(""));
    }

    private void copyToClipboard(final String content) {
        ClipboardManager clipboard = (ClipboardManager) this
                .getSystemService(ClipboardManager.class);
        String label = StringDecoder.decode("");
        ClipData clipData = ClipData.newPlainText(label, content);
        clipboard.setPrimaryClip(clipData);
        // The copy is confirmed with an info toast after the clip is set.
        ToastHelper.show(this.getString(R.string.copy_to_clipboard), ToastHelper.ToastType.INFO);
    }

    public void publishRefreshEvent() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * 支付订单
     */
    public void payOrderWithPassword(long orderId, String payPassWord, WalletDialogManager walletManager) {
        final OrderApi walletApi = RetrofitManager.getInstance().createPrimaryService(OrderApi.class);
        // Retrofit on Android delivers both callbacks on the main thread, so the dialogs and the
        // WebView are touched directly below.
        walletApi.payOrder(AppState.loginUser.getId(), orderId, payPassWord).enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                dismissBaseLoadingDialog();
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                ResultBase result = response.body();
                // Only status 1 counts as paid. A null body or any other status shows the error
                // toast, with the server message appended when one is present.
                if (result != null && result.getStatus() == 1) {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                    WebJsInterface.runScript(webview, StringDecoder.decode(""));
                    // The manager is null when paying without a password, as WalletPayCallback
                    // does for access result 1.
                    if(walletManager != null){
                        walletManager.dismissDialog();
                    }
                } else {
                    ToastHelper.show(StringDecoder.decode("") +
                            (result != null && !TextUtils.isEmpty(result.getMsg()) ? (StringDecoder.decode("") + result.getMsg()) : ""), ToastHelper.ToastType.ERROR);
                }
                // The loading dialog is closed on both outcomes.
                dismissBaseLoadingDialog();
            }
        });
    }

    @Override
    public void onError2(IParam netParam, ApiException e) {
        // Only responses to requests with code 110002 are handled. onSuccess2 casts such a request
        // to DelProductParam.
        if (netParam.code() == 110002) {
            ToastHelper.show(StringDecoder.decode("") + e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    public void onSuccess2(IParam netParam, Object result) {
        if (netParam.code() == 110002) {
            DelProductParam param = (DelProductParam) netParam;
            // Tells the page which product id was deleted, passing the id as a string.
            String callback = String.format(StringDecoder.decode(""), param.getProductId() + "");
            WebJsInterface.runScript(webview, callback);
        }
    }

    public void notifyWechatAvailability() {
        WechatPayHandler wxHandler = new WechatPayHandler(this);
        // The toast is only an extra warning; the page is told the availability in either case.
        if (!wxHandler.isEnabled()) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
        String wxJsUrl = String.format(StringDecoder.decode(""),
                wxHandler.isEnabled() ? StringDecoder.decode("") : StringDecoder.decode(""));
        WebJsInterface.runScript(webview, wxJsUrl);
    }

    public String getCurrentUrl() {
        // When called on the main thread, runOnUiThread runs this at once and the returned value
        // is the WebView's own URL. From another thread, the update is only posted and the
        // previous currentUrl is returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webview != null && !TextUtils.isEmpty(webview.getUrl())) {
                    currentUrl = webview.getUrl();
                }
            }
        });
        return currentUrl;
    }

    /**
     * 判断各种跳转的情况
     */
    private boolean handleUrl(String url) {
        // URLs with this first prefix return false, so the WebView loads them itself.
        if (url.startsWith(StringDecoder.decode(""))) {
            return false;
        }
        // Anything the deep-link router accepts is consumed here.
        if (DeepLinkHandler.routeUriString(this, url, "", true)) {
            return true;
        }
        // URLs with neither of these two prefixes may leave the WebView. A matching scheme goes to
        // DeepLinkHandler.handleUri; otherwise an external intent is started, but only if the
        // current page's host is allowed.
        if (!url.startsWith(StringDecoder.decode("")) && !url.startsWith(StringDecoder.decode(""))) {
            try {
                Uri uri = Uri.parse(url);
                if (StringDecoder.decode("").equals(uri.getScheme())
                        || StringDecoder.decode("").equals(uri.getScheme())) {
                    return DeepLinkHandler.handleUri(this, uri);
                }
                // The check is made on currentUrl, the page that issued the navigation, not on the
                // target URL.
                if (jsBridge.isAllowedHost(currentUrl)) {
                    Intent intent = new Intent(StringDecoder.decode(""), uri);
                    startActivity(intent);
                    // For this prefix, the activity also finishes 500 ms after the other app is
                    // started.
                    if (url.startsWith(StringDecoder.decode(""))) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                    return true;
                }
            } catch (Exception e) {
                // A parse or launch failure consumes the URL instead of loading it.
                return true;
            }
        }
        // Reached for in-place loads, including other-scheme URLs whose page host is not allowed.
        // currentUrl and the top bar are refreshed from the WebView first. The target then loads
        // here with the previous page URL sent in a decoded header.
        String pageUrl = getCurrentUrl();
        currentUrl = pageUrl;
        hideTopBarIfRequested(pageUrl);
        Map<String, String> headers = new HashMap<>();
        headers.put(StringDecoder.decode(""), pageUrl);
        webview.loadUrl(url, headers);
        return true;
    }

    public void clearWebCache() {
        if (webview != null) {
            // Clears the HTTP cache and every cookie, flushes the change through the sync manager,
            // then notifies the page with a decoded script.
            webview.clearCache(true);
            //清除Cookie
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(webview.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieSyncMngr.sync();
            WebJsInterface.runScript(webview, StringDecoder.decode(""));
        }
    }

    /**
     * js通知直接发起支付
     */
    public void payCommodityOrder(JSModel.CommodityOrder commodityOrder) {
        // payType 1 and 2 start different payment flows; other values are ignored.
        int payment = commodityOrder.getPayType();
        final long orderId = commodityOrder.getOrderId();
        final int price = commodityOrder.getPrice();
        if (payment == 1) {//现金钱包
            showBaseLoadingDialog();
            final WalletDialogManager walletManager = new WalletDialogManager(this);
            // The loading dialog stays up while WalletPayCallback drives the flow through its
            // onBalanceLoaded and onFailure calls.
            walletManager.addWalletListener(new WalletPayCallback(this, walletManager, price, orderId));
        } else if (payment == 2) {
            WechatPayHandler wxHandler = new WechatPayHandler(this);
            if (wxHandler.isEnabled()) {
                showBaseLoadingDialog();
                // Set before the external payment starts so onResume can close the dialog. A
                // result delivered to onNewIntent with EXTRA_PAY_STATUS then polls the order kept
                // in the field.
                awaitingPayResult = true;
                order = new Order();
                order.setPrepay_id(commodityOrder.getPrepareId());
                order.setOrderId(commodityOrder.getOrderId());
                wxHandler.applyOrder(order, StringDecoder.decode(""));
            } else {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            }
        }
    }

    public void handleLoginResult(int confirmed) {
        // A value of 1 calls SettingActivity.logoutAndRestart; any other value just closes this
        // page.
        if (confirmed == 1) {
            SettingActivity.logoutAndRestart(this, false);
        } else {
            finish();
        }
    }

    private void sendLeaveMessage(JSModel.LeaveMessageModel leaveMessageModel) {
        // Runs while the loading dialog shows. With a product, a product card and then a warning
        // message are saved locally into the conversation before the chat opens, and each save
        // must return 0 for the flow to continue. Without a product, the chat opens directly. A
        // missing conversation ends the flow with an error toast.
        String conversationId = String.valueOf(leaveMessageModel.getToUserId());
        TIMConversation conversation = TIMManager.getInstance()
                .getConversation(TIMConversationType.C2C, conversationId);
        if (conversation != null) {
            if (leaveMessageModel.getProduct() != null) {
                ChatMessageItem localProductLeaveMessage = buildLeaveMessage(leaveMessageModel);
                // The card is saved as sent by the logged-in user; 0 means the save succeeded.
                int saveResult = conversation.saveMessage(localProductLeaveMessage.getMessage(),
                        String.valueOf(AppState.loginUser.getId()), true);
                if (saveResult == 0) {
                    sendProductWarning(conversationId, conversation);
                }
            } else {
                openChat(String.valueOf(leaveMessageModel.getToUserId()));
            }
        } else {
            dismissBaseLoadingDialog();
            ToastHelper.show(ResourceHelper.getString(R.string.get_conversation_error), ToastHelper.ToastType.ERROR);
        }
    }

    public void sendLeaveMessageFromJs(final JSModel.LeaveMessageModel leaveMessageModel) {
        checkImLoginAndSend(leaveMessageModel);
    }

    private void checkImLoginAndSend(final JSModel.LeaveMessageModel leaveMessageModel) {
        // The dialog shown here is closed later by openChat, by a missing conversation, or by a
        // failed login.
        showBaseLoadingDialog();
        if (IMManager.getInstance().isLoggedIn()) {
            sendLeaveMessage(leaveMessageModel);
        } else {
            IMManager.getInstance().loginIfNeeded(new IMManager.LoginCallback() {
                @Override
                public void onLoginStart() {
                }

                @Override
                public void onLoginSuccess() {
                    sendLeaveMessage(leaveMessageModel);
                }

                @Override
                public void onLoginFailed(String desc) {
                    dismissBaseLoadingDialog();
                    ToastHelper.show(desc, ToastHelper.ToastType.ERROR);
                }
            });
        }
    }

    private void sendProductWarning(String conversationId, TIMConversation conversation) {
        BuyProductWarnBean msg = new BuyProductWarnBean();
        msg.setContent(ResourceHelper.getString(R.string.im_level_warning));
        ChatMessageItem warningMessage = new BuyProductWarnMessage(msg);
        int saveResult = conversation.saveMessage(warningMessage.getMessage(),
                String.valueOf(AppState.loginUser.getId()), true);
        if (saveResult == 0) {
            openChat(conversationId);
        }
    }

    private void openChat(final String conversationId) {
        // A cached profile lets the chat open immediately. Otherwise the profile is fetched first,
        // and the chat opens only if the fetch succeeds.
        if (ProfileManager.getInstance().getCachedUserProfile(conversationId) != null) {
            dismissBaseLoadingDialog();
            ChatActivity.startForResult(mActivity, conversationId,
                    TIMConversationType.C2C, REQUEST_SELECT_MEMBER);
        } else {
            List<String> ids = new ArrayList<>();
            ids.add(conversationId);
            TIMFriendshipManager.getInstance().getUsersProfile(ids, true, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    dismissBaseLoadingDialog();
                    ChatActivity.startForResult(mActivity, conversationId,
                            TIMConversationType.C2C, REQUEST_SELECT_MEMBER);
                }

                @Override
                public void onError(int errorCode, String errString) {
                    dismissBaseLoadingDialog();
                    // Error code 40002 gets its own message; every other code shows the generic
                    // profile failure.
                    ToastHelper.show(errorCode == 40002 ?
                            ResourceHelper.getString(R.string.im_user_invalid) :
                            ResourceHelper.getString(R.string.im_get_user_profile_fail), ToastHelper.ToastType.ERROR);
                }
            });
        }
    }

    private ChatMessageItem buildLeaveMessage(JSModel.LeaveMessageModel leaveMessageModel) {
        // Copies the product fields and the leave-message flags into a local card message. It
        // returns null without a product, which is why sendLeaveMessage calls it only when
        // getProduct() is non-null.
        JSModel.ProductInfoModel productInfoModel = leaveMessageModel.getProduct();
        if (productInfoModel != null) {
            LocalLeaveMessageData localLeaveData = new LocalLeaveMessageData();
            localLeaveData.setUserId(productInfoModel.getUserId());
            localLeaveData.setProductId(productInfoModel.getProductId());
            localLeaveData.setTitle(productInfoModel.getTitle());
            localLeaveData.setCoverUrl(productInfoModel.getCoverUrl());
            localLeaveData.setMinPrice(productInfoModel.getMinPrice());
            localLeaveData.setMaxPrice(productInfoModel.getMaxPrice());
            localLeaveData.setLeaveTime(leaveMessageModel.getLeaveTime());
            localLeaveData.setShowMessage(leaveMessageModel.isShowMessage());
            return new LocalProductLeaveMessage(localLeaveData);
        } else {
            return null;
        }
    }

    public void openLocalImagePicker() {
        // pickMode 1 makes onActivityResult crop to 5:3 and answer the page's file chooser instead
        // of uploading.
        pickMode = 1;
        Intent intent = new Intent(this, LocalImageActivity.class);
        // Uses the same two extras and request code as pickCroppedImage; only the pick mode
        // differs.
        intent.putExtra(StringDecoder.decode(""), 2);
        intent.putExtra(StringDecoder.decode(""), 1);
        startActivityForResult(intent, REQUEST_LOCAL_IMAGE);
    }

    public void showShareDialog(final JSModel.CommodityShare webShareModel) {
        // Builds a share sheet. Without a model, it shares the current page and uses that page's
        // URL as both the link and the image. With a product model, it adds a send-to-member
        // action. For logged-in users it also adds either a report action for someone else's
        // product, or delete and edit actions for their own. A copy-link action is added in every
        // case.
        shareDialog = new cn.sharesdk.onekeyshare.OnekeyShare();
        shareDialog.disableSSOWhenAuthorize();
        String title = topBar.getTitle();


        String url;
        String description;
        String imgUrl;
        if (webShareModel == null) {
            url = currentUrl;
            description = topBar.getTitle();
            imgUrl = currentUrl;
        } else {
            url = webShareModel.getUrl();
            description = StringDecoder.decode("");
            imgUrl = webShareModel.getImage();
        }

        if (webShareModel != null) {
            // The send-to-member action needs a login and a user level of at least 2. Otherwise
            // the user gets a login redirect or the chat-disabled toast.
            Bitmap icon = WorkDetailActivity.drawableToBitmap(this, R.drawable.ic_work_share);
            String text = StringDecoder.decode("");
            shareDialog.setCustomerLogo(icon, text, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continues only when redirectToLogin returns false.
                    if (!LoginGuard.redirectToLogin(WebViewActivity.this)) {
                        if (AppState.loginUser.getLevel() < 2) {
                            UpgradePrompts.showChatDisabledToast();
                        } else {
                            Intent intent = new Intent(WebViewActivity.this, MemberSelectActivity.class);
                            CommodityShareData commodityShareData = new CommodityShareData();
                            commodityShareData.setCommodityName(topBar.getTitle());
                            commodityShareData.setImgUrl(webShareModel.getImage());
                            commodityShareData.setUrl(url);
                            commodityShareData.setShareDes(description);
                            intent.putExtra(StringDecoder.decode(""), commodityShareData);
                            startActivity(intent);
                        }
                    }

                }
            });
        }
        Bitmap icon = WorkDetailActivity.drawableToBitmap(this, R.drawable.ic_share_copy);
        String text = StringDecoder.decode("");
        shareDialog.setCustomerLogo(icon, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the share link, which is currentUrl without a model or the product URL
                // with one.
                copyToClipboard(url);
            }
        });

        // Product actions depend on ownership. The logged-in user's own product gets delete and
        // edit; anyone else's gets report.
        if (AppState.loginUser.hasLogin() && webShareModel != null) {
            if (webShareModel.getUserId() != AppState.loginUser.getId()) {
                icon = WorkDetailActivity.drawableToBitmap(this, R.drawable.ic_share_report);
                text = StringDecoder.decode("");
                shareDialog.setCustomerLogo(icon, text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportActivity.startForType(WebViewActivity.this, 6, webShareModel.getRealName(), webShareModel.getProductId(), true);
                    }
                });
            } else {
                icon = WorkDetailActivity.drawableToBitmap(this, R.drawable.ic_share_delete);
                text = StringDecoder.decode("");
                shareDialog.setCustomerLogo(icon, text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(WebViewActivity.this);
                        dialogBuilder.setMessage(R.string.sure_delete_commodity);
                        dialogBuilder.setMessageGravity(Gravity.CENTER);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setCanceledOnTouchOutside(true);
                        dialogBuilder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DelProductParam param = new DelProductParam(webShareModel.getProductId());
                                // The result is handled by onSuccess2 and onError2, which match
                                // request code 110002.
                                presenter.postRequest(param);
                            }
                        });
                        dialogBuilder.setCancelButton(R.string.cancel, null);
                        dialogBuilder.build().show();
                    }
                });

                icon = WorkDetailActivity.drawableToBitmap(this, R.drawable.ic_share_edit);
                text = StringDecoder.decode("");
                shareDialog.setCustomerLogo(icon, text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webShareModel == null) {
                            return;
                        }
                        // Asks the page to edit this product, passing its id as a string.
                        String callback = String.format(StringDecoder.decode(""), webShareModel.getProductId() + "");
                        WebJsInterface.runScript(webview, callback);
                    }
                });
            }
        }
        shareDialog.setTitle(title);//分享标题
        shareDialog.setTitleUrl(url);
        shareDialog.setText(description);
        shareDialog.setImageUrl(imgUrl);//分享图片路径
        shareDialog.setUrl(url);
        shareDialog.setSite(title);
        shareDialog.setSiteUrl(title);
        shareDialog.show(this, true, false);
    }

    public void openAtFriend() {
        AtFriendActivity.startWithTypeAndIndex(this, FansFragment.SHOWING_TYPE.FANS, 2);
    }

    public void openWithdraw(CheckMoneyBean.DataBean dataBean) {
        Intent intent = new Intent(this, WithDrawActivity.class);
        intent.putExtra(StringDecoder.decode(""), dataBean);
        intent.putExtra(StringDecoder.decode(""), 3);
        // On RESULT_OK, onActivityResult notifies the page with a decoded script.
        startActivityForResult(intent, REQUEST_WITHDRAW);
    }

    public void pickLocalImage(int aspectX, int aspectY) {
        // Uses the default limits: 10 MB for images and 3 MB for drafts.
        pickCroppedImage(aspectX, aspectY, 10, 3);
    }

    public void pickCroppedImage(int aspectX, int aspectY, float commodityMaxMb, float draftMaxMb) {
        this.commodityMaxMb = commodityMaxMb;
        this.draftMaxMb = draftMaxMb;
        // Out-of-range limits fall back to the defaults. For example, a commodity limit of 60
        // becomes 10 and a draft limit of 25 becomes 3, while values up to 50 and 20 pass through
        // unchanged.
        if (commodityMaxMb > 50) {
            this.commodityMaxMb = 10;
        }
        if (this.draftMaxMb > 20) {
            this.draftMaxMb = 3;
        }

        // Cropping happens only when both sides are positive. A zero or negative side disables
        // cropping by resetting both values to 0.
        if (aspectX > 0 && aspectY > 0) {
            cropAspectX = aspectX;
            cropAspectY = aspectY;
        } else {
            cropAspectX = 0;
            cropAspectY = 0;
        }
        // In pickMode 0, the picked image is cropped or resized and then uploaded.
        pickMode = 0;
        Intent intent = new Intent(this, LocalImageActivity.class);
        intent.putExtra(StringDecoder.decode(""), 2);
        intent.putExtra(StringDecoder.decode(""), 1);
        startActivityForResult(intent, REQUEST_LOCAL_IMAGE);
    }

    public void checkTemplateSizes(final java.util.ArrayList<JSModel.CheckTemplateSizeItem> templates) {
        // Reports to the page every template whose size exceeds the memory budget from
        // CanvasRateView. Each report carries minRam, which is four times the size divided by
        // 1024³ and rounded up.
        Runnable work = new Runnable() {
            @Override
            public void run() {
                long maxMemory = CanvasRateView.getMemoryBudget(WebViewActivity.this);
                java.util.ArrayList<JSModel.CheckTemplateSizeRetItem> retList = new java.util.ArrayList<>();
                for (JSModel.CheckTemplateSizeItem item : templates) {
                    // Null items and items within the budget are left out, so an empty list is
                    // sent when everything fits.
                    if (item != null && item.getTemplateSize() > maxMemory) {
                        JSModel.CheckTemplateSizeRetItem retItem = new JSModel.CheckTemplateSizeRetItem();
                        retItem.setId(item.getId());
                        // For example, a size of 300,000,000 becomes 1,200,000,000. Integer
                        // division by 1,073,741,824 gives 1, and the nonzero remainder raises it
                        // to 2.
                        long templateSize = 4 * item.getTemplateSize();
                        int minRam = (int) (templateSize / 1024 / 1024 / 1024);
                        if (templateSize % (1024 * 1024 * 1024) != 0) {
                            minRam += 1;
                        }
                        retItem.setMinRam(minRam);
                        retItem.setName(item.getName());
                        retList.add(retItem);
                    }
                }

                String callback = String.format(StringDecoder.decode(""), JsonUtils.toJson(retList));
                WebJsInterface.runScript(webview, callback);
            }
        };

        // The work runs inline on the main thread and is posted there otherwise, because it calls
        // into the WebView.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            runOnUiThread(work);
        }
    }

    public void queryOwnedBrushes(JSModel.QueryBrushes queryBrushes) {
        // Answers the page with the subset of requested brush ids that BrushManager reports as
        // default brushes, keeping the order id. A null id list yields an empty answer.
        java.util.ArrayList<String> downloaded = new java.util.ArrayList<>();
        java.util.ArrayList<String> brushIds = queryBrushes.getBrushIds();
        if (brushIds != null) {
            for (String brush : brushIds) {
                if (BrushManager.getInstance().isDefaultBrushId(brush)) {
                    downloaded.add(brush);
                }
            }
        }
        JSModel.QueryBrushes notifyBrushRet = new JSModel.QueryBrushes();
        notifyBrushRet.setOrderId(queryBrushes.getOrderId());
        notifyBrushRet.setBrushIds(downloaded);
        String callback = String.format(StringDecoder.decode(""), JsonUtils.toJson(notifyBrushRet));
        WebJsInterface.runScript(webview, callback);
    }

    public void queryOwnedTemplates(JSModel.QueryTemplates queryTemplates) {
        // Answers with the requested template ids that have a locally stored DrawInfo for the
        // logged-in user. A null id list yields an empty answer.
        java.util.ArrayList<String> downloaded = new java.util.ArrayList<>();
        java.util.ArrayList<String> templateIds = queryTemplates.getTemplateIds();
        if (templateIds != null) {
            for (String templateId : templateIds) {
                if (PaintLocalDao.getInstance().loadDrawInfo(templateId, false, AppState.loginUser.getId()) != null) {
                    downloaded.add(templateId);
                }
            }
        }
        JSModel.QueryTemplates notifyTemplateRet = new JSModel.QueryTemplates();
        notifyTemplateRet.setOrderId(queryTemplates.getOrderId());
        notifyTemplateRet.setTemplateIds(downloaded);
        String callback = String.format(StringDecoder.decode(""), JsonUtils.toJson(notifyTemplateRet));
        WebJsInterface.runScript(webview, callback);
    }

    public void installBrushOrTemplate(JSModel.InstallBrushOrTemplate installBrushOrTemplate, int installType) {
        // Starts the download-and-install chain. A cancelable loading dialog shows progress,
        // TemplateDownloadRunnable downloads on BackgroundExecutor, and DraftInstallRunnable
        // installs according to installType, where 0 means brushes.
        int orderId = installBrushOrTemplate.getOrderId();
        String url = installBrushOrTemplate.getFileUrl();
        // The name that FileHelper derives from the URL is used as the save path for the whole
        // chain.
        String path = FileHelper.getFileNameFromUrl(url);
        showBaseLoadingDialog();
        // Canceling the dialog cancels the running call and raises uploadCanceled, which
        // TemplateDownloadRunnable checks before and after saving.
        mBaseLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (uploadCall != null && !uploadCall.isCanceled()) {
                    uploadCall.cancel();
                    uploadCall = null;
                }
                uploadCanceled = true;
            }
        });
        ProgressResponseBody.ProgressListener listener = (currentBytes, contentLengthBytes, done) -> {
            // Each progress update is posted to the UI thread. Updates are dropped once the
            // download is canceled or the dialog is gone.
            WebViewActivity.this.runOnUiThread(() -> {
                if (mBaseLoadingDialog != null && !uploadCanceled) {
                    // For example, 5,242,880 of 10,485,760 bytes gives 0.5, shown as 50 together
                    // with the total size formatted by FileHelper.
                    float percent = currentBytes * 1.0f / contentLengthBytes;
                    int progress = (int) (percent * 100);
                    String message = String.format(ResourceHelper.getString(R.string.replay_loading_hint),
                            progress, FileHelper.formatFileSize(contentLengthBytes));
                    mBaseLoadingDialog.setMessage(message);
                }
            });
        };
        BackgroundExecutor.instance.execute(
                new TemplateDownloadRunnable(this, listener, url, path, installType, orderId));
    }

    public void updateUserLevel(int level) {
        // Updates the in-memory user, broadcasts it on EventBus and saves it locally, in that
        // order.
        AppState.loginUser.setLevel(level);
        EventBus.getDefault().post(AppState.loginUser);
        PaintLocalDao.getInstance().saveLoginUser(AppState.loginUser, 1);
    }

    @Override
    public void onPathReady(String path) {
    }


    /**
     * Shared with TemplateDownloadRunnable and the progress listener. It is set by the loading
     * dialog's cancel listener in installBrushOrTemplate.
     */
    boolean uploadCanceled = false;
    /**
     * The current download call, written by TemplateDownloadRunnable on its background thread so
     * the cancel listener can cancel it.
     */
    Call<okhttp3.ResponseBody> uploadCall = null;

    private void uploadImage(final String path, final boolean needResize) {
        // Validates the image, shows an upload dialog, then uploads. With needResize false the
        // file is uploaded as is. Otherwise GIFs are recompressed, and other images are scaled,
        // rotated and written as PNG to cropOutputFile. The heavy work runs on a new thread, and
        // the upload is started back on the UI thread.
        final int[] size = ImageUtils.getImageSize(path);
        // Files without a positive width and height are rejected before any dialog is shown.
        if (size[0] <= 0 || size[1] <= 0) {
            ToastHelper.showMessage(StringDecoder.decode(""));
            return;
        }
        showBaseLoadingDialog(false, true, ResourceHelper.getString(R.string.uploading));
        // GIF detection decides both the resize path and the flag passed on to the upload.
        final boolean isGif = GifUtils.isGif(new File(path));
        if (needResize) {
            if (isGif) {
                // Compressed GIFs go to a file in the temp directory named with the current time
                // in milliseconds.
                final String dest = FileHelper.getTempDir() + File.separator + System.currentTimeMillis();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileInputStream fileInputStream = new FileInputStream(path);
                            int length = fileInputStream.available();
                            // For example, a 3 MB draft limit gives 3,145,728 bytes, and the pixel
                            // ceiling is 250,000.
                            long maxBytes = (long) (draftMaxMb * 1024 * 1024);
                            int pixels = size[0] * size[1];
                            long maxPixels = 500 * 500;
                            boolean isSuccess = GifUtils.compressGif(fileInputStream, length, maxBytes, pixels, maxPixels, dest);
                            // If compression fails, the original GIF is uploaded instead; both
                            // paths keep the GIF flag.
                            if (isSuccess) {
                                runOnUiThread(() -> uploadAndReturnImage(dest, true));
                            } else {
                                runOnUiThread(() -> uploadAndReturnImage(path, true));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(() -> dismissBaseLoadingDialog());
                        }
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int angle = ImageUtils.getExifRotation(path);
                        int[] sizes = ImageUtils.getImageSize(path);
                        int width = sizes[0];
                        int height = sizes[1];
                        //按照短边720适配
                        int maxSize = 720;
                        // Shrinks the image so its short side is at most 720 while keeping the
                        // ratio. For example, 4000×3000 becomes 960×720 and 1000×600 is left
                        // unchanged.
                        if (width >= height) {
                            if (height > maxSize) {
                                float percent = (float) maxSize / height;
                                height = maxSize;
                                width = (int) (width * percent);
                            }
                        } else {
                            if (width > maxSize) {
                                float percent = (float) maxSize / width;
                                width = maxSize;
                                height = (int) (height * percent);
                            }
                        }
                        Bitmap bitmap = RxImageTool.getScaledBitmap(path, width, height);
                        // A null bitmap stops the upload with an error toast and closes the
                        // dialog.
                        if (bitmap == null) {
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                            runOnUiThread(() -> dismissBaseLoadingDialog());
                            return;
                        }
                        // EXIF rotation is applied after scaling, to the already smaller bitmap.
                        if (angle != 0) {
                            bitmap = ImageUtils.rotateBitmap(angle, bitmap);
                        }
                        FileOutputStream outputStream = null;
                        try {
                            // Overwrites cropOutputFile, which onActivityResult set before calling
                            // uploadImage. The result is uploaded as a non-GIF.
                            outputStream = new FileOutputStream(cropOutputFile);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            runOnUiThread(() -> uploadAndReturnImage(cropOutputFile.getPath(), false));
                        } catch (FileNotFoundException e) {
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                            runOnUiThread(() -> dismissBaseLoadingDialog());
                        } finally {
                            try {
                                if (outputStream != null) {
                                    outputStream.flush();
                                    outputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        } else {
            // needResize false is the crop path, whose output UCrop has already capped in size.
            uploadAndReturnImage(path, isGif);
        }
    }

    private void uploadAndReturnImage(final String path, final boolean isGif) {
        // Uploads through OssUploader under a generated name. It then sends the page the URL with
        // the image's width and height. Both outcomes close the upload dialog.
        final int[] sizes = ImageUtils.getImageSize(path);
        // The size is checked again because this method also receives compressed and cropped
        // files.
        if (sizes[0] <= 0 || sizes[1] <= 0) {
            ToastHelper.showMessage(StringDecoder.decode(""));
            dismissBaseLoadingDialog();
            return;
        }
        String name = FansHelper.buildName(12, isGif);
        uploader.uploadFile(path, name,
                new OssUploader.UploadListener() {
                    @Override
                    public void onError(String message) {
                        dismissBaseLoadingDialog();
                        ToastHelper.showMessage(StringDecoder.decode(""));
                    }

                    @Override
                    public void onUploaded(final String url) {
                        // The dialog closes and a toast shows before the page is notified.
                        dismissBaseLoadingDialog();
                        ToastHelper.showMessage(StringDecoder.decode(""));
                        Runnable work = new Runnable() {
                            @Override
                            public void run() {
                                JSModel.UploadImgModel image = new JSModel.UploadImgModel();
                                image.setUrl(url);
                                image.setImgWidth(sizes[0]);
                                image.setImgHeight(sizes[1]);
                                String callback = String.format(StringDecoder.decode(""),
                                        JsonUtils.toJson(image));
                                WebJsInterface.runScript(webview, callback);
                            }
                        };
                        // The script runs inline when this is the main thread and is posted there
                        // otherwise.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            work.run();
                        } else {
                            runOnUiThread(work);
                        }
                    }

                    @Override
                    public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {
                    }
                });
    }

    /**
     * Delivered on the main thread. Only level 2 records reach the page, with code mapped to id,
     * description to avatar and title to name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAtUser(PaintRecord paintRecord) {
        if (paintRecord.level == 2) {//AtUser
            JSModel.GiveVipUser giveVipUser = new JSModel.GiveVipUser();
            giveVipUser.setId(paintRecord.code);
            giveVipUser.setAvatar(paintRecord.description);
            giveVipUser.setName(paintRecord.title);

            String jsUrl = String.format(StringDecoder.decode(""),
                    JsonUtils.toJson(giveVipUser));
            WebJsInterface.runScript(webview, jsUrl);
        }
    }

    @Override
    public void onFileReady(File file) {

    }

    @Override
    public void onBackPressed() {
        // Web history is walked back first; only at its start does back leave through backToHome.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            backToHome();
        }

    }

    public void backToHome() {
        // MainActivity is launched before finishing when the stack holds at most one activity, or
        // exactly two whose first element is not MainActivity. Because && binds tighter than ||,
        // the instanceof test applies only when the size is 2.
        int size = ActivityStack.getInstance().activityStack.size();
        if (size <= 1 || size == 2
                && !(ActivityStack.getInstance().activityStack.firstElement() instanceof MainActivity)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Unregistering here pairs with the registration in initView; onDestroy does not
        // unregister.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker helper sees every result first, whatever the request code.
        pickerHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 500 carries a file path with template names, ids and sizes. The file is
            // uploaded, and the page receives the URL together with those lists.
            if (requestCode == 500) {
                final String path = data.getStringExtra(StringDecoder.decode(""));
                final ArrayList<String> names = data.getStringArrayListExtra(StringDecoder.decode(""));
                // This id list is read under the third decoded key and sent to the page as
                // template ids.
                final ArrayList<String> brushIds = data.getStringArrayListExtra(StringDecoder.decode(""));
                final long[] templateSizes = data.getLongArrayExtra(StringDecoder.decode(""));
                String fileName = FansHelper.buildNameDefault(4);
                uploader.uploadFile(path, fileName, new OssUploader.UploadListener() {
                    @Override
                    public void onError(String message) {
                        ToastHelper.showMessage(StringDecoder.decode(""));
                    }

                    @Override
                    public void onUploaded(final String url) {
                        ToastHelper.showMessage(StringDecoder.decode(""));
                        Runnable work = new Runnable() {
                            @Override
                            public void run() {
                                JSModel.UploadTemplateInfo uploadTemplateInfo = new JSModel.UploadTemplateInfo();
                                uploadTemplateInfo.setDraftPath(url);
                                uploadTemplateInfo.setNames(names);
                                uploadTemplateInfo.setTemplateIds(brushIds);
                                ArrayList<Long> list = new ArrayList<>();
                                // The primitive long array is boxed into a list for the JSON
                                // payload.
                                for (long l : templateSizes) {
                                    list.add(l);
                                }
                                uploadTemplateInfo.setTemplateSize(list);
                                String callback = String.format(StringDecoder.decode(""), JsonUtils.toJson(uploadTemplateInfo));
                                WebJsInterface.runScript(webview, callback);
                            }
                        };
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            work.run();
                        } else {
                            runOnUiThread(work);
                        }
                    }

                    @Override
                    public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {
                    }
                });

            } else if (requestCode == 600) {
                // Request 600 follows the same flow for brushes, using name code 13 and no sizes.
                final String path = data.getStringExtra(StringDecoder.decode(""));
                final ArrayList<String> names = data.getStringArrayListExtra(StringDecoder.decode(""));
                final ArrayList<String> brushIds = data.getStringArrayListExtra(StringDecoder.decode(""));
                String fileName = FansHelper.buildNameDefault(13);
                uploader.uploadFile(path, fileName, new OssUploader.UploadListener() {
                    @Override
                    public void onError(String message) {
                        ToastHelper.showMessage(StringDecoder.decode(""));
                    }

                    @Override
                    public void onUploaded(final String url) {
                        ToastHelper.showMessage(StringDecoder.decode(""));
                        Runnable work = new Runnable() {
                            @Override
                            public void run() {
                                JSModel.UploadBrushInfo uploadTemplateInfo = new JSModel.UploadBrushInfo();
                                uploadTemplateInfo.setBrushPath(url);
                                uploadTemplateInfo.setNames(names);
                                uploadTemplateInfo.setBrushIds(brushIds);
                                String callback = String.format(StringDecoder.decode(""), JsonUtils.toJson(uploadTemplateInfo));
                                WebJsInterface.runScript(webview, callback);
                            }
                        };
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            work.run();
                        } else {
                            runOnUiThread(work);
                        }
                    }

                    @Override
                    public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {
                    }
                });
            } else if (requestCode == REQUEST_WITHDRAW) {
                WebJsInterface.runScript(webview, StringDecoder.decode(""));
            } else if (requestCode == REQUEST_LOCAL_IMAGE) {
                // What follows depends on pickMode: pickCroppedImage sets 0 and
                // openLocalImagePicker sets 1.
                String path = data.getStringExtra(StringDecoder.decode(""));
                if (pickMode == 0) {
                    // cropOutputFile is set before either branch, so both UCrop and the resize in
                    // uploadImage can write into it.
                    cropOutputFile = new File(FileHelper.getCropDir(), StringDecoder.decode(""));
                    //透传测试无裁剪上传
                    if (cropAspectX > 0 && cropAspectY > 0) {
                        // With an aspect ratio, the image goes to UCrop as a PNG capped at
                        // 720×1080. The result returns as UCrop.REQUEST_CROP.
                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                        options.setShowCropGrid(false);
                        UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(cropOutputFile)).withAspectRatio(cropAspectX, cropAspectY)
                                .withMaxResultSize(720, 1080).withOptions(options).start(this);
                    } else {
                        File imgFile = new File(path);
                        long totalSize = imgFile.length();
                        // Without cropping, the size is checked first. With the default 10 MB
                        // limit, a file over 10,485,760 bytes gets a dialog and is not uploaded.
                        if (totalSize > commodityMaxMb * 1024 * 1024) {
                            final CommonDialog.Builder builder = new CommonDialog.Builder(this);
                            // The dialog shows the limit formatted with a decoded number pattern.
                            DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode(""));
                            String limit = decimalFormat.format(commodityMaxMb);
                            builder.setMessage(String.format(ResourceHelper.getString(R.string.commodity_img_upload_hint), limit));
                            builder.setConfirmButton(R.string.ok, null);
                            builder.setCanceledOnTouchOutside(false);
                            builder.build().show();
                        } else {
                            uploadImage(path, true);
                        }
                    }
                } else if (pickMode == 1) {
                    // pickMode 1 always crops to 5:3 as a JPEG of at most 1080×720.
                    cropOutputFile = new File(FileHelper.getCropDir(), StringDecoder.decode(""));
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    options.setShowCropGrid(false);
                    UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(cropOutputFile))
                            .withAspectRatio(5, 3).withMaxResultSize(1080, 720)
                            .withOptions(options).start(this);
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // For crop results in pickMode 0, the crop is uploaded without further resizing.
                if (pickMode == 0) {
                    if (cropOutputFile.exists()) {
                        uploadImage(cropOutputFile.getPath(), false);
                    } else {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    }
                } else if (pickMode == 1) {
                    if (cropOutputFile.exists()) {
                        long length = cropOutputFile.length();
                        // Crops above 2,097,152 bytes are recompressed to a JPEG within that size
                        // before being handed to the page.
                        long maxSize = 2097152L;
                        if (length > maxSize) {
                            Bitmap bitmap = RxImageTool.getBitmap(cropOutputFile);
                            File jpegFile = RxImageTool.compressToJpegFile(bitmap, maxSize, cropOutputFile);
                            if (jpegFile != null) {
                                // Only one callback is answered, the array form first, and it is
                                // cleared afterwards.
                                if (filePathsCallback != null) {
                                    filePathsCallback.onReceiveValue(new Uri[]{Uri.fromFile(jpegFile)});
                                    filePathsCallback = null;
                                } else if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(Uri.fromFile(jpegFile));
                                    filePathCallback = null;
                                }
                            } else {
                                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                                // On failure, both callbacks receive null so the page's pending
                                // chooser request is answered.
                                clearFileCallbacks();
                            }
                        } else {
                            if (filePathsCallback != null) {
                                filePathsCallback.onReceiveValue(new Uri[]{Uri.fromFile(cropOutputFile)});
                                filePathsCallback = null;
                            } else if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(Uri.fromFile(cropOutputFile));
                                filePathCallback = null;
                            }
                        }
                    } else {
                        clearFileCallbacks();
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_MEMBER) {
            // This branch belongs to a non-OK result code. The chat screen's result is read for
            // any such code, and a user id above 0 is sent to the page.
            if (data != null) {
                int userId = data.getIntExtra(StringDecoder.decode(""), -1);
                if (userId > 0) {
                    String jsCall = String.format(StringDecoder.decode(""), userId);
                    WebJsInterface.runScript(webview, jsCall);
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A canceled request of any other kind drops the pending file-chooser callbacks. A
            // canceled member selection is caught by the branch above instead.
            clearFileCallbacks();
        }
    }

    private void clearFileCallbacks() {
        // Answers both pending chooser callbacks with null and forgets them.
        if (filePathsCallback != null) {
            filePathsCallback.onReceiveValue(null);
            filePathsCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Tears down the WebView after super.onDestroy. It detaches the view from its parent,
        // stops loading, disables scripts, clears history, loads a decoded URL, removes child
        // views and destroys it. Any exception is ignored.
        try {
            if (webview != null) {
                ViewParent parent = webview.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webview);
                }
                webview.stopLoading();
                webview.getSettings().setJavaScriptEnabled(false);
                webview.clearHistory();
                webview.loadUrl(StringDecoder.decode(""));
                webview.removeAllViews();
                webview.destroy();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker helper gets the permission result before the base class.
        pickerHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(EXTRA_PAY_STATUS)) {
            // Status 0 switches the dialog text and starts polling from a fresh count; any other
            // status closes the dialog.
            int status = intent.getIntExtra(EXTRA_PAY_STATUS, -1);
            if (status == 0) {
                changeBaseLoadingDialogMessage(StringDecoder.decode(""));
                pollCount = 0;
                queryOrderPayment();
            } else {
                //订单支付失败
                dismissBaseLoadingDialog();
            }
        }
    }

    private void queryOrderPayment() {
        // Asks the server for the order status with type 2 and counts the attempt. Status 1 ends
        // with a success toast and a page script. A failed call, an empty body or any other status
        // goes to retryQueryOrder.
        if (order == null) {
            return;
        }
        pollCount++;
        final WalletApi orderApi = RetrofitManager.getInstance().createPrimaryService(WalletApi.class);
        orderApi.queryOrder(AppState.loginUser.getId(), order.getOrderId(), 2)
                .enqueue(new Callback<PrePayOrderResult>() {
                    @Override
                    public void onFailure(Call<PrePayOrderResult> call, Throwable t) {
                        retryQueryOrder();
                    }

                    @Override
                    public void onResponse(Call<PrePayOrderResult> call, Response<PrePayOrderResult> response) {
                        PrePayOrderResult result = response.body();
                        if (result != null && result.getOrder().getStatus() == 1) {
                            dismissBaseLoadingDialog();
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                            String callback = StringDecoder.decode("");
                            WebJsInterface.runScript(webview, callback);
                        } else {
                            retryQueryOrder();
                        }
                    }
                });
    }

    private void retryQueryOrder() {
        // Polling repeats every 2 seconds while fewer than 5 queries have run. Starting from 0,
        // queries 1 to 5 run, and after the fifth failure the dialog closes with an error toast.
        if (pollCount < 5) {
            handler.postDelayed(() -> queryOrderPayment(), 2000);
        } else {
            dismissBaseLoadingDialog();
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void onPause() {
        // Requests transient focus on the music stream when pausing and abandons it at once if
        // granted. The manager stays set so onResume abandons it again.
        audioManager = (AudioManager) this.getSystemService(AudioManager.class);
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(focusListener);
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Releases the listener registered in onPause and clears the manager, so the next resume
        // does not abandon it again.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
            audioManager = null;
        }
        super.onResume();
        // The pending-payment flag only closes the loading dialog here; the payment result itself
        // is handled in onNewIntent.
        if (awaitingPayResult) {
            awaitingPayResult = false;
            dismissBaseLoadingDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
