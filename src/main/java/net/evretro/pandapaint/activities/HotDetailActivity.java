/*
 * Shows two tabs for one work, a likes list and a gifts list, each a fragment given the work id.
 * initView binds a MagicIndicator navigator to the ViewPager and builds the tab titles from the
 * like and gift counts in the intent. initData then creates the two fragments and sets the pager
 * adapter. initData uses the viewPager assigned in initView, so it relies on initView having run
 * first.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.WorkDetailPagerAdapter;
import net.evretro.pandapaint.fragments.WorkDetail_Gift_Fragment;
import net.evretro.pandapaint.fragments.WorkDetail_Like_Fragment;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.FocusPagerTitleView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class HotDetailActivity extends BaseActivity{


    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private CommonNavigator navigator;
    private LinePagerIndicator indicator;
    /**
     * Holds the title view made for each tab by index; its size of 2 matches the two titles.
     */
    private FocusPagerTitleView[] titleViews = new FocusPagerTitleView[2];

    private int workId;


    @Override
    protected void bindListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // -1 marks a missing work id, and the screen closes before any fragment is made.
        workId = getIntent().getIntExtra(StringDecoder.decode(""), -1);
        if(workId == -1) {
            finish();
            return;
        }
        // Fragment order sets tab order: index 0 is likes and index 1 is gifts, matching the
        // titles array.
        fragments = new ArrayList<>();
        WorkDetail_Like_Fragment workDetailLikeFragment = WorkDetail_Like_Fragment.newInstance(workId, true);
        fragments.add(workDetailLikeFragment);

        WorkDetail_Gift_Fragment workDetailGiftFragment = WorkDetail_Gift_Fragment.newInstance(workId, true);
        fragments.add(workDetailGiftFragment);
        WorkDetailPagerAdapter workDetailPagerAdapter = new WorkDetailPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(workDetailPagerAdapter);
        // A limit of 2 keeps both pages' fragments alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initView() {
        MagicIndicator magicIndicator = (MagicIndicator)findViewById(R.id.magic_indicator_focus);
        viewPager = (ViewPager)findViewById(R.id.viewpager_focus);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        navigator = new CommonNavigator(this);
        // Adjust mode spreads the tabs over the full width.
        navigator.setAdjustMode(true);

        magicIndicator.setNavigator(navigator);
        //三方库 绑定页面和导航
        ViewPagerHelper.bind(magicIndicator, viewPager);
        Intent intent = getIntent();

        // Counts default to 0 when the caller does not pass them; they only feed the titles.
        int likeCount = intent.getIntExtra(StringDecoder.decode(""),0);
        int giftCount = intent.getIntExtra(StringDecoder.decode(""),0);



        // Each title formats one count into its string resource, e.g. a like count of 5 into
        // like_count; the array is final so the anonymous adapter can read it.
        final String[] titles ={String.format(getString(R.string.like_count),likeCount), String.format(getString(R.string.gift_count) , giftCount)};

        //获取属性中自定义的颜色
        int topBarUnderlineColor = ThemeUtils.resolveAttrFromContext(this, R.attr.topbar_underline_color).data;


        // The navigator asks this adapter for one title view per index below getCount and for one
        // indicator.
        navigator.setAdapter(new CommonNavigatorAdapter() {


            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The created indicator is kept in the field as well as returned.
                indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setRoundRadius(DensityUtils2.dp2px(1.0f));
                indicator.setLineHeight(DensityUtils2.dp2px(2.7f));
                //设置指示器的颜色
                indicator.setColors(topBarUnderlineColor);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                FocusPagerTitleView titleView = (FocusPagerTitleView) LayoutInflater.from(context).inflate(R.layout.focus_pager_title_view, null);
                titleView.init(getTheme());
                // The navigator passes indexes below getCount, which equals the titles size of 2,
                // so this store stays in range.
                titleViews[index] = titleView;
                titleView.setText(titles[index]);
                titleView.setTextSize(16);
                titleView.shouldShowSign(false);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title switches the pager, and the earlier bind keeps the
                        // indicator following it.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        });

    }


    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_hot_detail);
    }
}
