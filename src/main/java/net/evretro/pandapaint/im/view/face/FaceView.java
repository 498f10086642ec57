/*
 * Builds the emoji picker panel. It inflates R.layout.emoji, creates one EmojiFragment per
 * resource prefix plus one more when ResourcePathResolver.enabled is set, and shows them in a
 * ViewPager. A MagicIndicator gets one image title per page, loaded through Glide from the
 * matching prefix folder, and tapping a title moves the pager to that page. The context must be an
 * AppCompatActivity, because its fragment manager backs the pager adapter. setListener hands a
 * selection listener to every fragment built during construction.
 */
package net.evretro.pandapaint.im.view.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.session.store.ResourcePathResolver;
import net.evretro.pandapaint.utils.GlideUtil;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class FaceView extends RelativeLayout {

    private Context mContext;

    private AppCompatActivity activity;


    private MagicIndicator magicIndicator;

    ViewPager viewPager;

    private CommonNavigator mCommonNavigator;

    private List<Fragment> mFragments;

    public FaceView(Context context) {
        this(context, null);
    }

    public FaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // The cast throws ClassCastException if the view is created with any context that is not
        // an AppCompatActivity.
        activity = (AppCompatActivity) mContext;

        LayoutInflater.from(context).inflate(R.layout.emoji, this, true);

        // initView must run before initData, which uses viewPager and magicIndicator right away.
        initView();

        initData();
    }

    private void initData() {

        mFragments = new ArrayList<>();
        // Fragment i is page i. For example, with 3 prefixes and enabled set there are 4 pages,
        // indexes 0 to 3, and the last one is created with index prefixes.length.
        for (int i = 0; i < ResourcePathResolver.prefixes.length; i++) {
            mFragments.add(EmojiFragment.newInstance(i));
        }
        if (ResourcePathResolver.enabled) {
            mFragments.add(EmojiFragment.newInstance(ResourcePathResolver.prefixes.length));
        }

        mCommonNavigator = new CommonNavigator(getContext());

        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn; the selected page shows only through the title background
                // set by EmojiPagerView.
                return null;
            }

            @Override
            public EmojiPagerView getTitleView(Context context, final int position) {

                EmojiPagerView emojiPagerView = new EmojiPagerView(context);
                // Position 2 gets 5 pixels of vertical padding instead of 10; horizontal padding
                // is 15dp either way.
                if (position == 2) {
                    emojiPagerView.setPadding(SmartUtil.dp2px(15), 5, SmartUtil.dp2px(15), 5);
                } else {
                    int padding = net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 15.0);
                    emojiPagerView.setPadding(padding, 10, padding, 10);
                }

                try {
                    // Only positions below prefixes.length load an image: the asset named
                    // position*1000+1 in that prefix folder, between the decoded leading and
                    // trailing strings. For example, position 2 loads file 2001.
                    if (position < ResourcePathResolver.prefixes.length) {
                        GlideUtil.getGlideFromContext(getContext()).load(StringDecoder.decode("") + ResourcePathResolver.prefixes[position] + File.separator + (position * 1000 + 1) + StringDecoder.decode("")).into(emojiPagerView);
                    } else if (position == ResourcePathResolver.prefixes.length) {
                        boolean enabled = ResourcePathResolver.enabled;
                    }
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }

                // position is final and captured, so each title always selects its own page.
                emojiPagerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });


                return emojiPagerView;
            }
        });
        magicIndicator.setNavigator(mCommonNavigator);

        // Pages are served from the activity's fragment manager using the mFragments list built
        // above, in the same order as the titles.
        viewPager.setAdapter(new net.evretro.pandapaint.adapters.WorkDetailPagerAdapter(activity.getSupportFragmentManager(), mFragments));

        // Scroll-state and selection events are forwarded so the highlighted title follows swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.setCurrentItem(0);
    }

    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        magicIndicator = findViewById(R.id.magic_indicator);
    }

    public void setListener(EmojiFragment.EmojiSelectListener listener) {
        // Every entry was made by EmojiFragment.newInstance in initData, so the cast holds.
        // Fragments are fixed at construction, so a listener set here reaches all pages.
        for (Fragment fragment : mFragments) {
            ((EmojiFragment) fragment).setListener(listener);
        }
    }

    public void resetStatus() {
    }
}
