/*
 * Gives every screen a shared activity skeleton that applies the saved UI-mode theme and
 * status-bar style, then calls the subclass hooks in a fixed order: setActiContentView,
 * ButterKnife binding, init, initView, bindListener, initData. It also registers a broadcast
 * receiver for re-login and join-room actions and subscribes to EventBus, so a UiModeEvent can
 * re-theme a live screen. Window-size and soft-keyboard changes reach subclasses through empty
 * override hooks. One tracked loading dialog is kept per activity. The receiver, the EventBus
 * subscription and the dialog are all released in onDestroy.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.tendcloud.tenddata.TCAgent;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.AppUsedTimeManager;
import net.evretro.pandapaint.receiver.HSJActivityReceiver;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.UiMode;
import net.evretro.pandapaint.theme.event.UiModeEvent;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.SoftKeyboardObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity模板：onCreate 中依次调用 setActiContentView、init、initView、bindListener、initData
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;

    /**
     * 是否正在显示登录状态失效对话框（HSJActivityReceiver 使用）
     */
    public boolean mIsShowLoginStateErrorDialog = false;

    /**
     * True from onPause until the next onResume, so callers can tell whether the screen is in the
     * foreground.
     */
    private boolean basePauseFlag = false;

    /**
     * Registered in onCreate and unregistered, then nulled, in onDestroy.
     */
    private HSJActivityReceiver activityReceiver;

    protected ProgressDialog mBaseLoadingDialog;

    /**
     * 换色器：UI模式修改时对它应用新主题
     */
    protected ThemeApplier mColorful;

    /**
     * Created lazily on the first themed pass and reused, so switching themes back and forth never
     * stacks extra overlays.
     */
    private View maskView;

    /**
     * Screen size in dp, recorded in onCreate and updated in onConfigurationChanged to detect real
     * size changes.
     */
    private int winWidth, winHeight;

    /**
     * 设置内容视图
     */
    protected abstract void setActiContentView();

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 设置监听
     */
    protected abstract void bindListener();

    /**
     * 内容视图设置之后、initView 之前调用
     */
    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before any view is inflated, otherwise
        // the layout would use the manifest theme.
        setTheme(getThemeIdByUiMode(PrefsHelper.getUiMode()));
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Fullscreen takes precedence, and the status-bar colour is only set for a normal, opaque
        // bar. The translucent branch below is checked on its own.
        if (getFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (!isStatusBarTranslucent()) {
            getWindow().setStatusBarColor(getStatusBarColor());
            // For light themes the light-status-bar flag makes the system draw dark icons on the
            // light bar colour. Night mode keeps the default light icons.
            if (!getDarkModeByUiMode(PrefsHelper.getUiMode())) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        if (isStatusBarTranslucent()) {
            Window window = getWindow();
            // These layout flags let content draw under the status bar, and the transparent colour
            // makes the bar show that content.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        activityReceiver = new HSJActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(HSJActivityReceiver.ACTION_RE_LOGIN);
        filter.addAction(HSJActivityReceiver.ACTION_JOIN_ROOM);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, activityReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> systemUiVisibilityChange());
        // The content view must exist before ButterKnife.bind and the subclass hooks, because they
        // look up views in it.
        setActiContentView();
        ButterKnife.bind(this);
        init();
        initView();
        bindListener();
        initData(savedInstanceState);
        // Runs after initData so the overlay is added last to the decor view and sits above the
        // content.
        addOrDeleteMaskIfNeed();
        if (isKeyboardStateListen()) {
            listenKeyboardState();
        }

        // Baseline for onConfigurationChanged. Without it the first change would compare against 0
        // and always fire both hooks.
        Configuration config = getResources().getConfiguration();
        winWidth = config.screenWidthDp;
        winHeight = config.screenHeightDp;

        // 子类可能已在上面的回调中注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 根据UI模式返回主题
     */
    public int getThemeIdByUiMode(int uiMode) {
        // Compares against UiMode ordinals, so the stored preference is an ordinal. Any value that
        // matches no listed mode falls back to the default AppTheme.
        if (uiMode == UiMode.NIGHT.ordinal())
            return R.style.AppTheme_Night;
        else if (uiMode == UiMode.DANQING.ordinal())
            return R.style.AppTheme_Danqing;
        else if (uiMode == UiMode.QIUHAO.ordinal())
            return R.style.AppTheme_Qiuhao;
        else if (uiMode == UiMode.PINK.ordinal())
            return R.style.AppTheme_Pink;
        else if (uiMode == UiMode.BLUE.ordinal())
            return R.style.AppTheme_Blue;
        else if (uiMode == UiMode.GREEN.ordinal())
            return R.style.AppTheme_Green;
        else
            return R.style.AppTheme;
    }

    /**
     * UI模式修改事件：换主题
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUiModeChange(UiModeEvent event) {
        int themeId = getThemeIdByUiMode(event.mode.ordinal());
        // Without a ThemeApplier, setTheme only affects views inflated afterwards, so the current
        // screen keeps its old look.
        if (mColorful != null) {
            mColorful.apply(themeId);
        } else {
            setTheme(themeId);
        }
    }

    /**
     * 主题要求遮罩（夜间模式）时在内容上盖一层半透明黑色，否则移除
     */
    protected void addOrDeleteMaskIfNeed() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        // The theme attribute show_mask holds 1 when the overlay is wanted.
        if (ThemeUtils.resolveAttrFromContext(this, R.attr.show_mask).data == 1) {
            if (maskView == null) {
                maskView = new View(this);
                maskView.setClickable(false);
                maskView.setFocusable(false);
            }
            // The shift puts the low byte of 255 - defaultSize into the alpha channel and the mask
            // leaves the RGB bits zero, giving translucent black. For example, defaultSize 55
            // gives alpha 200, which is 0xC8000000.
            maskView.setBackgroundColor((255 - AppState.defaultSize) << 24 & ~0xFFFFFF);
            // Guards against adding the same view twice, which would throw because it already has
            // a parent.
            if (maskView.getParent() == null) {
                decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (maskView != null && maskView.getParent() != null) {
            decor.removeView(maskView);
        }
    }

    /**
     * 防沉迷检查：青少年模式下当天使用超时则打开防沉迷提示页。不检查的页面重写并返回 false
     */
    public boolean shouldCheckFangchenmi() {
        // Opens the hint screen only for a logged-in user with youth mode on whose daily use is
        // over the limit. The method always returns true.
        if (AppState.loginUser != null && AppState.loginUser.hasLogin() && AppState.loginUser.checkHasOpenYouth()
                && AppUsedTimeManager.getInstance().isExceeded()) {
            startActivity(new Intent(this, FangchenmiHintActivity.class));
        }
        return true;
    }

    public boolean getBasePauseFlag() {
        return basePauseFlag;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A width change also counts as a size change. For example, 400x800 dp rotating to 800x400
        // fires both hooks, while 400x800 to 400x700 fires only onWinSizeChanged.
        boolean widthChanged = newConfig.screenWidthDp != winWidth;
        boolean sizeChanged = widthChanged || newConfig.screenHeightDp != winHeight;
        winWidth = newConfig.screenWidthDp;
        winHeight = newConfig.screenHeightDp;
        if (sizeChanged) {
            onWinSizeChanged();
        }
        if (widthChanged) {
            onWinWidthChanged();
        }
    }

    /**
     * 窗口尺寸变化
     */
    protected void onWinSizeChanged() {
    }

    /**
     * 窗口宽度变化
     */
    protected void onWinWidthChanged() {
    }

    /**
     * 系统栏显示状态变化
     */
    protected void systemUiVisibilityChange() {
    }

    public ProgressDialog showBaseLoadingDialog() {
        return showBaseLoadingDialog(false, true, getString(R.string.loading));
    }

    public ProgressDialog showBaseLoadingDialog(boolean canceledOnTouchOutside, boolean cancelable, String message) {
        // Dismisses any earlier dialog first, so mBaseLoadingDialog always refers to the only
        // loading dialog this base tracks.
        dismissBaseLoadingDialog();
        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setCanceledOnTouchOutside(canceledOnTouchOutside);
        options.setCancelable(cancelable);
        options.setMessage(message);
        mBaseLoadingDialog = DialogUtils.createProgressDialog(this, options);
        return mBaseLoadingDialog;
    }

    public void changeBaseLoadingDialogMessage(String message) {
        if (mBaseLoadingDialog != null) {
            mBaseLoadingDialog.setMessage(message);
        }
    }

    public void dismissBaseLoadingDialog() {
        if (mBaseLoadingDialog != null) {
            // Dismissing after the activity is destroyed is skipped. The reference is still
            // cleared, so later calls treat the dialog as gone.
            if (mBaseLoadingDialog.isShowing() && !isDestroyed()) {
                mBaseLoadingDialog.dismiss();
            }
            mBaseLoadingDialog = null;
        }
    }

    /**
     * 内容是否延伸到状态栏下（子类用 getStatusBarHeight 留出顶部间距）
     */
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    /**
     * 是否全屏（隐藏状态栏）
     */
    protected boolean getFullScreen() {
        return false;
    }

    /**
     * 该UI模式下状态栏是否用深色背景（浅色图标）
     */
    public boolean getDarkModeByUiMode(int uiMode) {
        return uiMode == UiMode.NIGHT.ordinal();
    }

    protected int getStatusBarColor() {
        return ThemeUtils.resolveAttrFromContext(this, R.attr.top_bar_color).data;
    }

    /**
     * 是否监听软键盘的弹出与收起（onKeyboardOpen / onKeyboardClose）
     */
    protected boolean isKeyboardStateListen() {
        return false;
    }

    protected void onKeyboardOpen() {
    }

    protected void onKeyboardClose() {
    }

    private void listenKeyboardState() {
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean open;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int rootHeight = content.getRootView().getHeight();
                // The keyboard counts as open when more than a quarter of the root height is
                // hidden below the visible frame. For example, root 2000 px with visible bottom
                // 1200 hides 800, which is more than 500, so it is open. The hooks fire only when
                // this state flips.
                boolean nowOpen = rootHeight - visible.bottom > rootHeight / 4;
                if (nowOpen != open) {
                    open = nowOpen;
                    if (open) {
                        onKeyboardOpen();
                    } else {
                        onKeyboardClose();
                    }
                }
            }
        });
    }

    protected int getStatusBarHeight() {
        return SoftKeyboardObserver.getStatusBarHeight(this);
    }

    /**
     * 切换全屏（横屏播放视频时）
     */
    protected void transferScreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void hideSoftInput() {
        View view = getCurrentFocus();
        // hideSoftInputFromWindow needs a window token, so the decor view is used when nothing has
        // focus.
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftInput(View view) {
        showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showSoftInput(View view, int flags) {
        // A null view is ignored. Otherwise it takes focus first, so the input method has a
        // target.
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, flags);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        basePauseFlag = false;
        // TCAgent page tracking uses the concrete subclass name, and each onPageStart is paired
        // with onPageEnd in onPause.
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        basePauseFlag = true;
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy. The dialog is dismissed while the window still
        // exists, and the receiver is unregistered only if it is still set, so a second pass is a
        // no-op.
        dismissBaseLoadingDialog();
        if (activityReceiver != null) {
            unregisterReceiver(activityReceiver);
            activityReceiver = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
