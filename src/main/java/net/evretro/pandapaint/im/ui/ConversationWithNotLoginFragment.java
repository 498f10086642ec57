/*
 * Hosts either ConversationFragment or NotLoginFragment in R.id.frag_container, chosen by
 * AppState.loginUser.hasLogin(). The choice is remade in initData and on every onResume. Both
 * children are created lazily, then hidden and shown, never replaced. onCreate picks up children
 * that the child FragmentManager restored, so they are reused instead of being added twice.
 */
package net.evretro.pandapaint.im.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.NotLoginFragment;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.fragment.BaseFragment;

public class ConversationWithNotLoginFragment extends BaseFragment {

    private ConversationFragment conversationFragment;
    private NotLoginFragment notLoginFragment;

    public static ConversationWithNotLoginFragment newInstance() {
        return new ConversationWithNotLoginFragment();
    }

    @Override
    protected void initData() {
        showActiveFragment();
    }

    @Override
    protected void initViews(View view) {
        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(getActivity());
        builder.addViewsTint(R.attr.bg_color, view, view.findViewById(R.id.space));
        themeListener = builder.build();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onThemeChanged(Resources.Theme newTheme, int newUiModeNight) {

    }

    /**
     * Acts only while the conversation child is added and visible; loadDataIfNeeded itself runs
     * its body at most once.
     */
    public void reloadConversation() {
        if (conversationFragment != null && conversationFragment.isAdded() &&
            conversationFragment.isVisible()) {
            conversationFragment.loadDataIfNeeded();
        }

    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.coversation_width_not_login_fragment, container, false);
    }

    public ConversationFragment getConversationFragment() {
        return conversationFragment;
    }

    /**
     * Hides both children first so that at most one stays visible, then shows or creates the one
     * that matches the login state. commitAllowingStateLoss keeps this from throwing when called
     * after the state has been saved.
     */
    public void showActiveFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (conversationFragment != null)
            transaction.hide(conversationFragment);
        if (notLoginFragment != null) {
            transaction.hide(notLoginFragment);
        }


        if (AppState.loginUser.hasLogin()) {
            ConversationFragment fragment = conversationFragment;
            if (fragment == null) {
                conversationFragment = ConversationFragment.newInstance();
                transaction.add(R.id.frag_container, conversationFragment, StringDecoder.decode(""));
            } else {
                transaction.show(fragment);
            }
        } else {
            if (notLoginFragment == null) {
                notLoginFragment = new NotLoginFragment();
                transaction.add(R.id.frag_container, notLoginFragment, StringDecoder.decode(""));
            } else {
                transaction.show(notLoginFragment);
            }

        }

        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the references after recreation, so showActiveFragment shows existing children
        // instead of adding duplicates.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ConversationFragment) conversationFragment = (ConversationFragment) fragment;
            if (fragment instanceof NotLoginFragment) notLoginFragment = (NotLoginFragment) fragment;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showActiveFragment();
    }
}
