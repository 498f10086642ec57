/*
 * Fetches the list of recommendation categories through a NetPresenter, caches it with JsonUtils
 * and shows each category as a tab in a MagicIndicator strip bound to a ViewPager whose pages are
 * RecommendTypeFragment instances. initViews finds the views and builds the theme listener.
 * initData then uses those views to create the presenter and the navigator, bind the indicator to
 * the pager and start the first request, so it must run after initViews. The presenter answers
 * through onSuccess2 or onError2, and the loading flag shared with loadTypes blocks a new request
 * while one is pending. Theme changes are forwarded to the tab adapter so tab titles and the
 * underline are recoloured.
 */
package net.evretro.pandapaint.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.SearchActivity;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.model.result.RecommendType;
import net.evretro.pandapaint.model.result.RecommendTypesResult;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.work.RecommendTypeParam;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeChangeListener;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.view.AutoDestroyFragmentPagerAdapter;
import net.evretro.pandapaint.view.ThemeSimplePagerTitleView;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class FoundFragment extends BaseFragment implements View.OnClickListener, NetCallback<RecommendTypesResult> {

    /**
     * Replaced by a new adapter on every successful load that carries a type list.
     */
    private FoundPagerAdapter pagerAdapter;
    /**
     * Holds the indicator most recently made by RecommendTabAdapter.getIndicator, so that
     * onUiModeChange can recolour it.
     */
    private LinePagerIndicator lineIndicator;
    /**
     * Colour int resolved from the theme attribute in initViews, resolved again on a UI mode
     * change, and read each time getIndicator builds an underline.
     */
    private int underlineColor;
    private NetContract.Presenter presenter;
    /**
     * Set by loadTypes when a request goes out and cleared by both onSuccess2 and onError2, so
     * repeated retry taps do not stack requests.
     */
    private boolean loading = false;
    private NoDataAndErrorDataView noDataView;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private ImageView searchIcon;

    private CommonNavigator navigator;

    private BaseActivity mainActivity;

    public FoundFragment() {
    }

    /**
     * Does nothing before initData has created the presenter or while an earlier request has not
     * yet been answered.
     */
    private void loadTypes() {
        if (presenter == null) return;
        if (loading) return;
        loading = true;
        RecommendTypeParam param = new RecommendTypeParam();
        presenter.getRequest(param);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Hosts that are not a BaseActivity fail here with a ClassCastException, because the
        // search click and the theme builder need a BaseActivity.
        this.mainActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The tab adapter and the pager adapter get the same list, so tab i always matches page i.
     */
    private void showTypes(ArrayList<RecommendType> types) {
        navigator.setAdapter(new RecommendTabAdapter(types));
        pagerAdapter = new FoundPagerAdapter(getChildFragmentManager(), types);
        viewPager.setAdapter(pagerAdapter);

        // Opens on the second category. ViewPager clamps the index, so with a single category page
        // 0 is shown.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onSuccess2(IParam param, RecommendTypesResult typesResult) {

        // Cleared before the result is checked, so loadTypes can run again after any response.
        loading = false;
        // When the result has no type list, the cache, the tabs and the no-data view all stay as
        // they were.
        if (typesResult.getTypes() != null) {
            // The whole result object is written to the cache path before the tabs are rebuilt
            // from it.
            JsonUtils.writeObject(FileHelper.getRecommendTypesCachePath(), typesResult);
            showTypes(typesResult.getTypes());
            noDataView.showType(NO_DATA_TYPE.HIDDEN);
        }
    }

    @Override
    public void onError2(IParam param, ApiException msg) {
        loading = false;
        // The error state shows the retry handler set in initViews, which calls loadTypes again.
        noDataView.showType(NO_DATA_TYPE.ERROR);
    }

    @Override
    protected void setListeners() {
        searchIcon.setOnClickListener(this);
    }

    @Override
    protected void initViews(View root) {

        Resources res = getResources();
        int default_icon_color = res.getColor(R.color.white);
        // .data of the resolved attribute is the underline colour; a theme change resolves it
        // again in onUiModeChange.
        underlineColor = ThemeUtils.resolveAttrFromContext(getActivity(), R.attr.topbar_underline_color).data;

        noDataView = (NoDataAndErrorDataView) root.findViewById(R.id.view_no_data);
        noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                loadTypes();
            }
        });

        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator) root.findViewById(R.id.magic_indicator);

        searchIcon = (ImageView) root.findViewById(R.id.imageView_search);
        // Collects tints for the root background, the top bar and the search icon. The built
        // listener is stored in themeListener so these tints are applied again when the theme
        // changes.
        ThemeApplier.ThemeBuilder builder = new ThemeApplier.ThemeBuilder(mainActivity);
        builder.addViewTint(root.findViewById(R.id.rootview), R.attr.bg_color);
        builder.addViewTint(root.findViewById(R.id.top_search_view), R.attr.top_bar_color);
        builder.addImageTints(R.attr.topbar_icon_color, searchIcon);
        themeListener = builder.build();
    }

    @Override
    protected void initData() {
        // loadTypes returns early until this presenter exists, which is why the request is started
        // only after it is created.
        presenter = new NetPresenter(this);
        navigator = new CommonNavigator(getContext());
        magicIndicator.setNavigator(navigator);
        // Passes the pager's scroll and selection events to the indicator; taps on a tab are
        // handled by each title view's own listener.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        loadTypes();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_recommond, container, false);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_search: {
                // When the login guard returns true, the click does nothing further.
                if (LoginGuard.redirectToLogin(mainActivity)) {
                    return;
                }
                // Records an analytics event through TCAgent before SearchActivity opens.
                TCAgent.onEvent(getContext(), StringDecoder.decode(""));
                Intent intent = new Intent(mainActivity, SearchActivity.class);
                mainActivity.startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int mode) {
        // The navigator has no adapter until the first successful load. The cast holds because
        // showTypes only ever installs a RecommendTabAdapter.
        if (navigator != null && navigator.getAdapter() != null)
            ((RecommendTabAdapter) navigator.getAdapter()).onUiModeChange(theme, mode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.destroy();
    }

    /**
     * Supplies one title per category to the CommonNavigator. It remembers every title view it
     * creates so that a UI mode change can recolour them.
     */
    class RecommendTabAdapter extends CommonNavigatorAdapter implements ThemeChangeListener {
        private ArrayList<RecommendType> types;
        private List<ThemeSimplePagerTitleView> titleViews;

        public RecommendTabAdapter(ArrayList<RecommendType> types) {
            this.titleViews = new ArrayList<ThemeSimplePagerTitleView>();
            this.types = types;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Each call overwrites the fragment's lineIndicator field, so only the newest
            // indicator is recoloured on a theme change.
            lineIndicator = new LinePagerIndicator(context);
            lineIndicator.setMode(1);
            // Corner radius of 1dp and line height of 2.7dp, converted to pixels for the current
            // screen density.
            lineIndicator.setRoundRadius(DensityUtils2.dp2px(1.0f));
            lineIndicator.setLineHeight(DensityUtils2.dp2px(2.7f));
            lineIndicator.setColors(underlineColor);
            return lineIndicator;
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Built with the host activity's current theme, so the title starts in that theme's
            // colours.
            ThemeSimplePagerTitleView simplePagerTitleView = new ThemeSimplePagerTitleView(context, mainActivity.getTheme());
            simplePagerTitleView.setText(types.get(index).getName());
            simplePagerTitleView.setTextSize(16);

            simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping tab index moves the pager to the same page, because both adapters
                    // share one list.
                    viewPager.setCurrentItem(index);
                }
            });
            // Kept so that onUiModeChange can reach every title view created so far.
            titleViews.add(simplePagerTitleView);
            return simplePagerTitleView;
        }

        @Override
        public void onUiModeChange(Resources.Theme theme, int uiMode) {
            // Gives each remembered title view the colours of the new theme, then asks the
            // navigator to refresh.
            for (ThemeSimplePagerTitleView titleView : titleViews) {
                titleView.initColors(theme);
            }
            this.notifyDataSetChanged();

            if (lineIndicator != null) {
                // The field is updated as well as the indicator, so indicators created later by
                // getIndicator use the new colour.
                underlineColor = ThemeUtils.resolveAttrFromContext(getActivity(), R.attr.topbar_underline_color).data;
                lineIndicator.setColors(underlineColor);
            }
        }
    }

    /**
     * Builds one RecommendTypeFragment per category and keeps a list of the page fragments that
     * are currently instantiated.
     */
    public static class FoundPagerAdapter extends AutoDestroyFragmentPagerAdapter {
        private ArrayList<RecommendType> types;
        private List<RecommendTypeFragment> fragments;

        public FoundPagerAdapter(FragmentManager fm, ArrayList<RecommendType> types) {
            super(fm);
            this.fragments = new ArrayList<RecommendTypeFragment>();
            this.types = types;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            RecommendTypeFragment fragment = (RecommendTypeFragment) object;
            // The page is told about the theme before it is removed from the list of live pages.
            fragment.notifyThemeChanged();
            fragments.remove(fragment);
        }

        @Override
        public int getCount() {
            // Returns zero pages when no list was given, instead of throwing a
            // NullPointerException.
            if (types == null) {
                return 0;
            }
            return types.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new page fragment for the category id at this position.
            return RecommendTypeFragment.newInstance(1, types.get(position).getId());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return types.get(position).getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            // Adds every instantiated page to the list; destroyItem removes it again, so the list
            // follows the pages that are alive.
            fragments.add((RecommendTypeFragment) object);
            return object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            RecommendTypeFragment fragment = (RecommendTypeFragment) object;
            super.setPrimaryItem(container, position, object);
        }

    }
}
