/*
 * Shows three tabs of draw ideas awaiting review, each tab a DrawIdeaFragment inside a ViewPager,
 * with a MagicIndicator tab strip above the pager. initData fills the titles and types lists. It
 * then builds a navigator adapter that draws the tab labels from titles, and a pager adapter whose
 * page count comes from types. Each fragment reports back through this activity: a count callback
 * rebuilds the titles and refreshes the strip, and an item click opens that idea's detail screen.
 * The search icon opens idea search and the back view finishes the activity.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.DrawIdeaItemAdapter;
import net.evretro.pandapaint.fragments.DrawIdeaFragment;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.ThemeSimplePagerTitleView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class CheckIdeaActivity extends BaseActivity implements DrawIdeaItemAdapter.OnItemClickListener,
        DrawIdeaFragment.CountListener {

    /**
     * Tab labels read by the navigator adapter; both places that fill it add exactly three
     * entries, so its size matches the three pages.
     */
    private List<String> titles = new ArrayList<String>();
    /**
     * Only its size is read, as the pager's page count; getItem derives each page's type from its
     * position instead.
     */
    private List<Integer> types = new ArrayList<Integer>();

    public static void start(Context context) {
        Intent intent = new Intent(context, CheckIdeaActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCountReceived(int count) {
        titles.clear();
        if (count > 0) {
            titles.add(StringDecoder.decode("") + count);
        } else {
            titles.add(StringDecoder.decode(""));
        }
        titles.add(StringDecoder.decode(""));
        titles.add(StringDecoder.decode(""));
        navigatorAdapter.notifyDataSetChanged();
    }

    private CommonNavigatorAdapter navigatorAdapter;
    private CommonNavigator navigator;
    private CheckIdeaTypeAdapter pagerAdapter;

    @BindView(R.id.iv_search)
    AppCompatImageView iv_search;
    @BindView(R.id.magic_indicator)
    MagicIndicator magicIndicator;

    @BindView(R.id.top_back)
    View top_back;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @Override
    protected void bindListener() {
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdeaSearchActivity.start(mActivity, false, true);
            }
        });
        top_back.setOnClickListener(v -> finish());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both lists are cleared first, so a repeated initData call still leaves exactly three
        // titles and three types.
        titles.clear(); 
        titles.add(StringDecoder.decode(""));
        titles.add(StringDecoder.decode(""));
        titles.add(StringDecoder.decode(""));
        types.clear();
        types.add(1);
        types.add(2);
        types.add(3);
        navigatorAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setRoundRadius(DensityUtils2.dp2px(1.0f));
                indicator.setLineHeight(DensityUtils2.dp2px(2.7f));
                //获取一个data属性值，代表一个颜色值
                TypedValue data = ThemeUtils.resolveAttrFromContext(mActivity, R.attr.topbar_underline_color);
                indicator.setColors(data.data);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ThemeSimplePagerTitleView simplePagerTitleView = new ThemeSimplePagerTitleView(context);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setTextSize(16);
                //获取一个data属性值，代表一个颜色值
                TypedValue typedValue = ThemeUtils.resolveAttrFromContext(mActivity, R.attr.topbar_textColor_normal);
                simplePagerTitleView.setNormalColor(typedValue.data);
                TypedValue typedValue2 = ThemeUtils.resolveAttrFromContext(mActivity, R.attr.topbar_textColor_sel);
                simplePagerTitleView.setSelectedColor(typedValue2.data);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }
        };
        navigator = new CommonNavigator(this);
        // Adjust mode makes the tabs share the strip's width instead of scrolling.
        navigator.setAdjustMode(true);
        navigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(navigator);
        pagerAdapter = new CheckIdeaTypeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Forwards page selection and scroll-state changes to the indicator, so the highlighted
        // tab follows swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                magicIndicator.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                magicIndicator.onPageScrollStateChanged(i);
            }
        });
        // Binds the indicator to the pager through the library helper; this runs after the pager
        // already has its adapter.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initView() {
        // Tints the search icon with the theme's top-bar icon colour.
        int data = ThemeUtils.resolveAttrFromContext(mActivity, R.attr.topbar_icon_color).data;
        iv_search.setColorFilter(data);
    }

    @Override
    public void onItemClick(DrawIdea drawingIdea) {
        DrawIdeaDetailActivity.launch(mActivity, drawingIdea.getId(), true);
    }

    /**
     * Creates one DrawIdeaFragment per page and registers this activity for the fragment's item
     * clicks and count updates.
     */
    public class CheckIdeaTypeAdapter extends FragmentPagerAdapter {
        public CheckIdeaTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The position is shifted by one to get the fragment's type, so pages 0, 1 and 2 load
            // types 1, 2 and 3, matching the values in types.
            DrawIdeaFragment fragment = DrawIdeaFragment.newWaitAuditInstance("", false, position + 1);
            fragment.setItemClickListener(CheckIdeaActivity.this);
            fragment.setCountListener(CheckIdeaActivity.this);
            return fragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            DrawIdeaFragment fragment = (DrawIdeaFragment) super.instantiateItem(container, position);
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }


    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_check_draw_idea);
    }

}
