/*
 * Shows a login prompt whose background and tip text follow theme attributes, and opens the login
 * screen when its button is tapped. Through the base fragment's hooks, createContentView inflates
 * the layout and initViews applies the theme tints and wires the button, while the remaining hooks
 * do nothing here.
 */
package net.evretro.pandapaint.fragments;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.fragment.BaseFragment;

/**
 * 未登录时代替消息列表显示：提示登录并打开登录页
 */
public class NotLoginFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_not_login, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(getActivity());
        builder.addViewTint(contentView, R.attr.bg_color);
        builder.addTextColor((TextView) contentView.findViewById(R.id.tv_not_login_tips), R.attr.item_text_color);
        // The built theme listener is kept in the inherited themeListener field.
        themeListener = builder.build();
        contentView.findViewById(R.id.button_go_login).setOnClickListener(this);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int themeId) {
    }

    @Override
    public void onClick(View v) {
        // getActivity is null while the fragment is detached, so a tap at that time does nothing.
        if (v.getId() == R.id.button_go_login && getActivity() != null) {
            LoginGuard.redirectToLogin(getActivity());
        }
    }
}
