/*
 * Hosts a two-page ViewPager, with followed content (a HomeFragment) on page 0 and subscriptions
 * (a SubscriptionFragment) on page 1, under a MagicIndicator tab bar. initViews restores a
 * per-user filter type from preferences, builds the tab titles and installs the pager adapter.
 * Tapping the first tab while it is already selected opens a popup of filter choices. Each choice
 * updates the shared filterType field, the title text and the stored preference, then refreshes
 * the visible page through the fragment references cached in instantiateItem. Theme changes
 * re-initialise the title views and recolour the indicator line.
 */
package net.evretro.pandapaint.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jpeng.jptabbar.DensityUtils;
import com.tendcloud.tenddata.TCAgent;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.FocusPagerTitleView;
import net.evretro.pandapaint.view.PopupDialog;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class FocusAndSubFragment extends BaseFragment {

    private ViewPager viewpager;
    private FocusAndSubAdapter adapter;
    private CommonNavigator navigator;
    private LinePagerIndicator linePagerIndicator;
    /**
     * Filled by getTitleView at indexes 0 and 1; onThemeChanged dereferences every entry, so it
     * relies on both titles having been created.
     */
    private FocusPagerTitleView[] titleViews = new FocusPagerTitleView[2];

    /**
     * Assigned in instantiateItem rather than getItem, so these also point at fragments the
     * FragmentManager restored; refreshCurrentPage uses them.
     */
    private HomeFragment homeFragment;
    private SubscriptionFragment subscriptionFragment;

    /**
     * Built by initAnimations at the end of initViews; the expand animation plays when the popup
     * opens and the collapse animation plays when it is dismissed.
     */
    private Animation collapseAnimation;
    private Animation expandAnimation;
    /**
     * The title that most recently opened the popup; FilterClickListener renames it and does
     * nothing if it is still null.
     */
    private FocusPagerTitleView selectedTitleView;

    /**
     * Filter codes are -1 all, 0 status, 1 special list and 2 paint, matching getFilterTitle and
     * the selection switch in showFilterPopup; HomeFragment receives this value at creation and on
     * refresh.
     */
    private int filterType = -1;

    /**
     * Builds a pair of 150 ms linear rotations about the view's centre: 0 to -180 degrees, and
     * back from -180 to 0. setFillAfter keeps the arrow at its end angle, so it stays flipped
     * while the popup is open.
     */
    private void initAnimations() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        expandAnimation = rotateAnimation;

        LinearInterpolator lir = new LinearInterpolator();

        rotateAnimation.setInterpolator(lir);
        rotateAnimation.setDuration(150);
        rotateAnimation.setFillAfter(true);


        RotateAnimation rotateAnimation2 = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        collapseAnimation = rotateAnimation2;

        rotateAnimation2.setInterpolator(lir);
        rotateAnimation2.setDuration(150);
        rotateAnimation2.setFillAfter(true);
    }

    /**
     * Selected items get the theme accent colour and all other states get the item text colour;
     * the empty state set matches anything, so it acts as the fallback after state_selected. The
     * accent is resolved from the activity, the text colour from the passed context.
     */
    private ColorStateList createFilterTextColors(Context context) {
        TypedValue tv = ThemeUtils.resolveAttrFromContext(getActivity(), R.attr.colorAccent);
        int themeSelectedTextColor = tv.data;

        tv = ThemeUtils.resolveAttrFromContext(context, R.attr.item_text_color);
        int themeNormalTextColor = tv.data;

        return ThemeUtils.createColorStateList(new int[] {themeSelectedTextColor, themeNormalTextColor},
                new int[] {android.R.attr.state_selected}, new int[] {});
    }

    /**
     * When the fragment is not attached, getContext returns null, so the application instance
     * supplies the strings. Any unknown type falls back to the same title as -1.
     */
    private String getFilterTitle(int type) {
        Context context = getContext();
        if(context == null) {
            context = DrawApplication.getInstance();
        }

        switch(type) {
            case -1 :
                return context.getString(R.string.my_follow);
            case 0 :
                return context.getString(R.string.my_follow_status);
            case 1 :
                return context.getString(R.string.special_list);
            case 2 :
                return context.getString(R.string.my_follow_paint);
            default :
                return context.getString(R.string.my_follow);
        }
    }

    /**
     * Each popup item gets its own instance holding the shared dialog, so a click can dismiss the
     * popup before applying the filter.
     */
    private class FilterClickListener implements View.OnClickListener {

        PopupDialog popup;

        public FilterClickListener(PopupDialog popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            popup.dismiss();
            // The popup is already dismissed at this point, even if there is no title view to
            // rename.
            if(selectedTitleView == null) {
                return;
            }

            // Stays empty if the id matches no case or the login check fails; the event below is
            // still sent in that case.
            String statisticsName = "";
            switch(v.getId()) {
                case R.id.tv_all :
                    statisticsName = getString(R.string.my_follow);
                    filterType = -1;
                    selectedTitleView.setText(getString(R.string.my_follow));

                    PrefsHelper.setInt(AppState.loginUser.getId() + StringDecoder.decode(""), filterType);

                    // Runs after the preference is written, so the visible HomeFragment picks up
                    // the new filterType.
                    refreshCurrentPage();
                    break;

                case R.id.tv_filter_status :
                    statisticsName = getString(R.string.my_follow_status);
                    filterType = 0;
                    selectedTitleView.setText(getString(R.string.my_follow_status));

                    PrefsHelper.setInt(AppState.loginUser.getId() + StringDecoder.decode(""), filterType);
                    PrefsHelper.setInt(AppState.loginUser.getId() + StringDecoder.decode(""), filterType);

                    refreshCurrentPage();
                    break;

                case R.id.tv_filter_paint :
                    statisticsName = getString(R.string.my_follow_paint);
                    filterType = 2;
                    selectedTitleView.setText(getString(R.string.my_follow_paint));

                    PrefsHelper.setInt(AppState.loginUser.getId() + StringDecoder.decode(""), filterType);

                    refreshCurrentPage();
                    break;

                case R.id.tv_filter_special_focus :
                    // The special-focus filter is only applied once the login check passes
                    if(!LoginGuard.redirectToLogin(getActivity())) {
                        statisticsName = getString(R.string.special_list);
                        filterType = 1;
                        selectedTitleView.setText(getString(R.string.special_list));

                        PrefsHelper.setInt(AppState.loginUser.getId() + StringDecoder.decode(""), filterType);
                        PrefsHelper.setInt(AppState.loginUser.getId() + StringDecoder.decode(""), filterType);

                        refreshCurrentPage();
                    }
                    break;
            }

            // Reports the chosen filter name to TCAgent on every click, after the switch.
            TCAgent.onEvent(getContext(), StringDecoder.decode(""), statisticsName);
        }
    }

    /**
     * Opens the filter popup under the given title, flipping its arrow, and preselects the stored
     * filter.
     */
    private void showFilterPopup(final FocusPagerTitleView titleView) {
        final Context context = getContext();
        selectedTitleView = titleView;

        // Clearing first stops a collapse that is still running, so the expand starts from a clean
        // state.
        titleView.getPointView().clearAnimation();
        titleView.getPointView().startAnimation(expandAnimation);

        // Centres the title's height gap, for example navigator 48 px and title 40 px give yoff 4,
        // so the popup drops by that much below the title.
        int yoff = (navigator.getMeasuredHeight() - titleView.getMeasuredHeight()) / 2;

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.home_filter_pop_layout, null);

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(DensityUtils.dp2px(context, 1), ThemeUtils.resolveAttrFromContext(context, R.attr.dialog_line).data);
        gd.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.dialog_bg_color).data);

        contentView.setBackgroundDrawable(gd);

        // Two zero specs are UNSPECIFIED measure specs, so the content reports its natural width
        // before the popup exists.
        contentView.measure(0, 0);
        int w = contentView.getMeasuredWidth();
        // A popup 300 px wide under a title 100 px wide gives xoff 100; it is passed negated
        // below, moving the popup 100 px left so it is centred under the title.
        int xoff = (w - titleView.getMeasuredWidth()) / 2;

        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(context);

        builder.setContentView(contentView);
        builder.setFocusable(false);
        builder.setDimAmount(1.0f);
        builder.setOutsideTouchable(true);
        builder.setTouchable(true);
        builder.setClippingEnabled(true);
        // Runs however the popup closes, by an item click or an outside touch, so the arrow always
        // rotates back.
        builder.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.getPointView().clearAnimation();
                titleView.getPointView().startAnimation(collapseAnimation);
            }
        });

        PopupDialog dialog = builder.build();
        dialog.showAsDropDown(titleView, -xoff, yoff);

        TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
        TextView tv_special_focus = (TextView) contentView.findViewById(R.id.tv_filter_special_focus);
        TextView tv_my_paint = (TextView) contentView.findViewById(R.id.tv_filter_paint);
        TextView tv_my_status = (TextView) contentView.findViewById(R.id.tv_filter_status);

        // Each call builds a fresh ColorStateList, so no item shares a colour list with another.
        tv_all.setTextColor(createFilterTextColors(context));
        tv_special_focus.setTextColor(createFilterTextColors(context));
        tv_my_paint.setTextColor(createFilterTextColors(context));
        tv_my_status.setTextColor(createFilterTextColors(context));

        tv_all.setOnClickListener(new FilterClickListener(dialog));
        tv_special_focus.setOnClickListener(new FilterClickListener(dialog));
        tv_my_paint.setOnClickListener(new FilterClickListener(dialog));
        tv_my_status.setOnClickListener(new FilterClickListener(dialog));

        // Highlights the stored preference rather than the filterType field; a stored value
        // outside -1..2 leaves no item selected.
        String filterTypeStr = AppState.loginUser.getId() + StringDecoder.decode("");
        int type = PrefsHelper.getInt(filterTypeStr, -1);

        switch(type) {
            case -1:
                tv_all.setSelected(true);
                break;

            case 0:
                tv_my_status.setSelected(true);
                break;

            case 1:
                tv_special_focus.setSelected(true);
                break;

            case 2:
                tv_my_paint.setSelected(true);
                break;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_focus_and_sub, null);
    }

    @Override
    protected void initViews(View rootView) {
        // Order matters here. filterType is restored before the navigator adapter and the pager
        // adapter are set, because getTitleView and getItem both read it.
        MagicIndicator indicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator_focus);
        viewpager = (ViewPager) rootView.findViewById(R.id.viewpager_focus);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reports a separate TCAgent event for each of the two tabs when it becomes
                // selected.
                switch(position) {
                    case 0 : {
                        TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                        break;
                    }

                    case 1 : {
                        TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        navigator = new CommonNavigator(getContext());
        // Adjust mode spreads the two titles evenly across the bar's width.
        navigator.setAdjustMode(true);
        indicator.setNavigator(navigator);
        // Forwards pager scroll and selection changes to the indicator so the underline follows
        // the swipe.
        ViewPagerHelper.bind(indicator, viewpager);

        final String[] titles = {getString(R.string.my_follow), getString(R.string.subscription)};

        filterType = PrefsHelper.getInt(AppState.loginUser.getId() + StringDecoder.decode(""), -1);

        // A stored special-list filter is reset to -1 for a user who is not logged in, and the
        // reset is saved; the click path in FilterClickListener also keeps this filter behind the
        // login check.
        if(filterType == 1) {
            if(!AppState.loginUser.hasLogin()) {
                filterType = -1;
                PrefsHelper.setInt(AppState.loginUser.getId() + StringDecoder.decode(""), filterType);
            }
        }

        // Resolved once and captured by getIndicator; onThemeChanged resolves it again for the new
        // theme.
        final int finalTabColor = ThemeUtils.resolveAttrFromContext(getActivity(), R.attr.topbar_underline_color).data;
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The cast requires the root of focus_pager_title_view to be a
                // FocusPagerTitleView.
                final FocusPagerTitleView titleView = (FocusPagerTitleView) LayoutInflater.from(context).inflate(R.layout.focus_pager_title_view, null);
                titleView.init(getActivity().getTheme());

                titleViews[index] = titleView;

                titleView.setText(titles[index]);
                titleView.setTextSize(17);

                // The first tab shows the active filter's title in place of titles[0], and reports
                // that title to TCAgent.
                if(index == 0) {
                    String s = getFilterTitle(filterType);
                    titleView.setText(s);

                    TCAgent.onEvent(getContext(), StringDecoder.decode(""), s);
                }

                // Only the first tab shows its sign, the arrow that the popup rotates.
                titleView.shouldShowSign(index == 0);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already selected first tab opens the filter popup
                        if (index == 0 && index == viewpager.getCurrentItem()) {
                            showFilterPopup(titleView);
                        } else {
                            viewpager.setCurrentItem(index);
                        }
                    }
                });

                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Kept in a field so onThemeChanged can recolour the same indicator.
                linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setRoundRadius(DensityUtils2.dpToPx(1));
                linePagerIndicator.setLineHeight(DensityUtils2.dpToPx(2.7f));
                linePagerIndicator.setColors(finalTabColor);

                return linePagerIndicator;
            }
        });

        adapter = new FocusAndSubAdapter(getChildFragmentManager());
        viewpager.setAdapter(adapter);

        View statusBar = rootView.findViewById(R.id.rootView);
        View topBar = rootView.findViewById(R.id.tmp);

        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(getActivity());
        builder.addViewTint(statusBar, R.attr.bg_color);
        builder.addViewsTint(R.attr.top_bar_color, topBar, indicator);

        themeListener = builder.build();

        initAnimations();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {

    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for a
     * position. Any position other than 0 produces the subscription page.
     */
    public class FocusAndSubAdapter extends FragmentPagerAdapter {

        public FocusAndSubAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0 : {
                    // The logged-in user's id is passed for both id arguments. The current
                    // filterType is copied into the fragment at creation.
                    HomeFragment fragment = HomeFragment.newInstance(HomeFragment.HOME_SHOW_TYPE.FOLLOW, AppState.loginUser.getId(), AppState.loginUser.getId());
                    fragment.setFilterType(FocusAndSubFragment.this.filterType);
                    fragment.setEmbedded(true);
                    return fragment;
                }

                default : {
                    return SubscriptionFragment.newInstance(AppState.loginUser.getId(), 0);
                }
            }
        }

        /**
         * Caches whichever instance super returns, new or restored, so later filter changes reach
         * the live fragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch(position) {
                case 0 : {
                    homeFragment = (HomeFragment) super.instantiateItem(container, position);
                    return homeFragment;
                }

                default : {
                    subscriptionFragment = (SubscriptionFragment) super.instantiateItem(container, position);
                    return subscriptionFragment;
                }
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Refreshes only the visible page; page 0 first receives the current filterType. Nothing
     * happens before initViews or before the page's fragment has been instantiated.
     */
    public void refreshCurrentPage() {
        if(viewpager == null) {
            return;
        }

        switch(viewpager.getCurrentItem()) {
            case 0 : {
                if(homeFragment != null) {
                    homeFragment.setFilterType(filterType);
                    homeFragment.refresh();
                }
                break;
            }

            case 1 : {
                if(subscriptionFragment != null) {
                    subscriptionFragment.reload();
                }
                break;
            }
        }
    }

    /**
     * Re-inits each title with the new theme and notifies the navigator adapter; both title views
     * must exist by now.
     */
    @Override
    protected void onThemeChanged(Resources.Theme theme, int resId) {
        if(navigator != null && navigator.getAdapter() != null) {
            CommonNavigatorAdapter adapter = navigator.getAdapter();

            for(FocusPagerTitleView focusPagerTitleView : titleViews) {
                focusPagerTitleView.init(theme);
                focusPagerTitleView.invalidate();
            }

            adapter.notifyDataSetChanged();
        }

        // The colour captured in initViews belongs to the old theme, so it is resolved again here.
        if(linePagerIndicator != null) {
            final int finalTabColor = ThemeUtils.resolveAttrFromContext(getActivity(), R.attr.topbar_underline_color).data;
            linePagerIndicator.setColors(finalTabColor);
        }
    }
}
