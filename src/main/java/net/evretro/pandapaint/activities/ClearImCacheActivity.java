/*
 * Shows three tabs, images, chat drafts and brushes, each a ClearImCacheFragment for one cache
 * type, paged by a ViewPager under a MagicIndicator tab strip. initView looks up the views, and
 * initData then wires the navigator's titles and underline, the pager adapter and the page
 * listeners, so initData depends on initView having run first. Tab position is the shared key:
 * tabTitles, getItem and instantiateItem all map 0, 1 and 2 to image, draft and brush.
 * instantiateItem keeps a field pointing at each live fragment.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fragments.ClearImCacheFragment;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.ThemeSimplePagerTitleView;
import net.evretro.pandapaint.view.TopBar;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 清理即时通信缓存
 */
public class ClearImCacheActivity extends BaseActivity {

    private TopBar topBar;
    private ViewPager viewPager;
    private ClearImCacheFragment brushFragment;
    private ClearImCacheFragment imageFragment;
    private ClearImCacheFragment draftFragment;
    private ClearImCachePagerAdapter pagerAdapter;
    private CommonNavigator navigator;
    private MagicIndicator magicIndicator;
    /**
     * The order must match getItem, with index 0 for images, 1 for drafts and 2 for brushes; the
     * array length also sets both the tab count and the page count.
     */
    private String[] tabTitles = {ResourceHelper.getString(R.string.tupian),
            ResourceHelper.getString(R.string.chat_draft),
            ResourceHelper.getString(R.string.storage_space_brush)};

    public static void start(Context context) {
        Intent starter = new Intent(context, ClearImCacheActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        navigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width of the strip instead of letting it
        // scroll.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The underline matches the title text width, with a 1dp corner radius and a 2.7dp
                // height converted to pixels, and takes the theme's accent color.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setRoundRadius(DensityUtils2.dp2px(1.0f));
                indicator.setLineHeight(DensityUtils2.dp2px(2.7f));
                TypedValue typedValue = ThemeUtils.resolveAttrFromContext
                        (context, R.attr.colorAccent);
                indicator.setColors(typedValue.data);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView
                    (Context context, final int position) {
                ThemeSimplePagerTitleView titleView =
                        new ThemeSimplePagerTitleView(context);
                titleView.setText(tabTitles[position]);
                titleView.setPadding(0, 0, 0, 0);
                // Unselected and selected title colors come from theme attributes, so the strip
                // follows the active theme.
                TypedValue normalTextColor = ThemeUtils.resolveAttrFromContext(context, R.attr.normal_text_color);
                titleView.setNormalColor(normalTextColor.data);
                TypedValue titleTextColor = ThemeUtils.resolveAttrFromContext(context, R.attr.bold_text_color);
                titleView.setSelectedColor(titleTextColor.data);

                // Tapping a title moves the pager to that tab; position is final so the listener
                // can capture it.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });
        // magicIndicator must already have been found in initView, or this call fails with a null
        // reference.
        magicIndicator.setNavigator(navigator);

        pagerAdapter = new ClearImCachePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 covers every page, so swiping never destroys and recreates a tab's
        // fragment.
        viewPager.setOffscreenPageLimit(3);
        // Forwards page selection and scroll-state changes to the indicator so the highlighted
        // title follows swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // The screen opens on the images tab.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.topBar);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_clear_im_cache);
    }

    public class ClearImCachePagerAdapter extends
            FragmentPagerAdapter {

        public ClearImCachePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment for its cache type; any position past 1 falls to the
            // brush tab.
            if (position == 0) {
                return ClearImCacheFragment.newInstance(ClearImCacheFragment
                        .CACHE_TYPE.IMAGE);
            } else if (position == 1) {
                return ClearImCacheFragment.newInstance(ClearImCacheFragment
                        .CACHE_TYPE.DRAFT);
            } else {
                return ClearImCacheFragment.newInstance(ClearImCacheFragment
                        .CACHE_TYPE.BRUSH);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * FragmentPagerAdapter may return a fragment the fragment manager already holds instead of
         * calling getItem, so each field is set from super's result to track the fragment actually
         * shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                imageFragment = (ClearImCacheFragment) super.instantiateItem
                        (container, position);
                return imageFragment;
            } else if (position == 1) {
                draftFragment = (ClearImCacheFragment) super.instantiateItem
                        (container, position);
                return draftFragment;
            } else {
                brushFragment = (ClearImCacheFragment) super.instantiateItem
                        (container, position);
                return brushFragment;
            }

        }
    }
}
