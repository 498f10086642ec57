/*
 * Abstract fragment template that fixes the order of view setup and ties each fragment to app-wide
 * UI mode changes. The fragment is registered on the default EventBus from onCreate to onDestroy.
 * When a UiModeEvent arrives, the hosting BaseActivity picks and applies a theme, which is then
 * passed to themeListener and onThemeChanged. Resume and pause report page start and end to
 * TCAgent, and the dialog helpers keep at most one progress dialog open.
 */
package net.evretro.pandapaint.theme.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tendcloud.tenddata.TCAgent;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.event.UiModeEvent;
import net.evretro.pandapaint.utils.DialogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment模板
 */

public abstract class BaseFragment extends Fragment {
    /**
     * 创建内容视图
     */
    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent);

    /**
     * 初始化视图
     */
    protected abstract void initViews(View contentView);

    /**
     * Hook run first in onCreateView, before the content view exists; empty by default.
     */
    protected void onPreCreateView() {
    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 设置监听
     */
    protected abstract void setListeners();

    /**
     * Optional receiver of the new theme id on a UI mode change; when null it is skipped and only
     * onThemeChanged runs.
     */
    protected ThemeApplier themeListener;

    public void onReload() {
    }

    /**
     * Final so subclasses fill in the abstract hooks instead of reordering them: views are bound
     * before listeners are attached, and data is loaded last, so initData can rely on both.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        onPreCreateView();
        View contentView = createContentView(inflater, container);
        // Only a ViewGroup root has fitsSystemWindows turned off; a plain View root is returned as
        // created.
        if (contentView instanceof ViewGroup) {
            contentView.setFitsSystemWindows(false);
        }
        initViews(contentView);
        setListeners();
        initData();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so a UiModeEvent can arrive after onDestroyView
        // while no view exists; subclasses overriding onCreate or onDestroy must call super to
        // keep the pair.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        DrawApplication.getUpdateManager().watch(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end is reported only while the fragment is not hidden, whereas onResume reports
        // page start unconditionally.
        if (!isHidden()) {
            TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(),getClass().getSimpleName());
    }


    /**
     * Delivered on the main thread. BaseActivity maps the enum ordinal of the mode to a theme id,
     * so reordering UiMode constants changes which theme each mode gets. Nothing happens when the
     * fragment is detached or hosted by another activity type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUiModeChange(UiModeEvent UiModeEvent) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            int themeId = activity.getThemeIdByUiMode(UiModeEvent.mode.ordinal());
            activity.setTheme(themeId);
            if (themeListener != null) themeListener.apply(themeId);
            onThemeChanged(activity.getTheme(), themeId);
        }
    }

    /**
     * 主题变化
     */
    protected abstract void onThemeChanged(Resources.Theme theme, int themeId);

    /**
     * Returns null when detached or when the host is not a BaseActivity, so callers must check.
     */
    protected Resources.Theme getActivityTheme() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).getTheme();
        }
        return null;
    }

    /**
     * The single dialog these helpers track; showing a new one dismisses the old one first.
     */
    private ProgressDialog progressDialog;

    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Dismisses any tracked dialog, then builds one from the given options with the fragment's
     * current context and keeps it for dismissProgressDialog.
     */
    public final ProgressDialog showProgressDialog(boolean canceledOnTouchOutside, boolean cancelabel, String message) {
        dismissProgressDialog();
        Context activityContext = getContext();
        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setCanceledOnTouchOutside(canceledOnTouchOutside);
        options.setCancelable(cancelabel);
        options.setMessage(message);
        progressDialog = DialogUtils.createProgressDialog(activityContext, options);
        return progressDialog;
    }

    public final ProgressDialog showLoadingDialog() {
        dismissProgressDialog();
        Context activityContext = getContext();
        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setCanceledOnTouchOutside(false);
        options.setCancelable(true);
        options.setMessage(getString(R.string.loading));
        progressDialog = DialogUtils.createProgressDialog(activityContext, options);
        return progressDialog;
    }
}
