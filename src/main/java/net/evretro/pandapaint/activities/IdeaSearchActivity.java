/*
 * Runs a search screen for drawing ideas. Two boolean extras on the launch intent decide whether a
 * picked idea is returned to the caller, and whether results are split across three type pages or
 * shown on one. initData reads those flags, then setupPages builds the tab titles, the type ids,
 * the tab indicator and the pager. The pager's adapter makes one DrawIdeaFragment per type id and
 * records each one in a shared list. A search from the keyboard action or the search button sends
 * the current query to every recorded fragment. A tapped idea either finishes the screen with that
 * idea as the result or opens its detail screen.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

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
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.ClearEditText;
import net.evretro.pandapaint.view.ThemeSimplePagerTitleView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * Acts as the click listener for the two header buttons and as the item listener set on every page
 * fragment. Its onCountReceived callback rebuilds the tab titles from a result count.
 */
public class IdeaSearchActivity extends BaseActivity implements View.OnClickListener, DrawIdeaItemAdapter.OnItemClickListener,
        DrawIdeaFragment.CountListener {


    @BindView(R.id.search_back)
    AppCompatImageView search_back;
    @BindView(R.id.search_edittext)
    ClearEditText search_edittext;
    @BindView(R.id.beginSearch)
    AppCompatImageView beginSearch;
    @BindView(R.id.magic_indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * titles and typeIds are filled in step by setupPages. The indicator sizes itself from titles,
     * while the pager sizes itself from typeIds.
     */
    private List<String> titles = new ArrayList<>();
    private List<Integer> typeIds = new ArrayList<>();
    /**
     * Holds every fragment the pager has built or restored, so performSearch can reach pages that
     * are off screen. The contains checks keep duplicates out.
     */
    private List<DrawIdeaFragment> fragments = new ArrayList<>();

    /**
     * Both flags are read from the launch intent in initData and default to false when the extra
     * is absent.
     */
    private boolean returnResult;
    private boolean multiTypeMode;
    private CommonNavigator navigator;
    private CommonNavigatorAdapter navigatorAdapter;
    private SearchIdeaTypeAdapter typeAdapter;

    @Override
    protected void initView() {
        // Posted on the edit text with a 200 ms delay, so the keyboard is requested after setup
        // has finished rather than during it.
        search_edittext.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(search_edittext);
            }
        }, 200);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The flags must be set before setupPages runs, because it branches on multiTypeMode to
        // choose the page count.
        if (getIntent() != null) {
            returnResult = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
            multiTypeMode = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
        }
        setupPages();
    }

    @Override
    protected void bindListener() {
        search_back.setOnClickListener(this);
        beginSearch.setOnClickListener(this);
        // Only the IME search action is consumed. Other actions return false, so the default
        // editor handling still runs.
        search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void performSearch() {
        // An empty query (zero length; spaces still count as text) shows a warning toast and
        // leaves every fragment untouched.
        if (TextUtils.isEmpty(search_edittext.getText()) || TextUtils.isEmpty(
                search_edittext.getText().toString())) {
            ToastHelper.show( StringDecoder.decode( ""), ToastHelper.ToastType.WARNING);
            return;
        }

        // Sends the same query to each recorded fragment, so all type pages reload and not just
        // the visible one. A page built later gets the text from getItem instead.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).search(search_edittext.getText().toString());
        }
    }

    /**
     * Pager adapter with one page per entry in typeIds.
     */
    public class SearchIdeaTypeAdapter extends FragmentPagerAdapter {

        public SearchIdeaTypeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return typeIds.size();
        }

        @Override
        public Fragment getItem(int position) {
            DrawIdeaFragment fragment;
            // In multi-type mode the wait-audit factory is used, with the type id passed last.
            // Otherwise the plain factory takes the type id first. Both seed the fragment with the
            // current query text.
            if (multiTypeMode) {
                fragment = DrawIdeaFragment.newWaitAuditInstance(search_edittext.getText().toString(), true,
                        typeIds.get(position));
            } else {
                fragment = DrawIdeaFragment.newInstance(typeIds.get(position),
                        search_edittext.getText().toString(), true);
            }
            fragment.setItemClickListener(IdeaSearchActivity.this);
            // A freshly built fragment is not in the list yet, so it is added here. The same check
            // in instantiateItem then skips it.
            if (!fragments.contains(fragment)) {
                fragments.add(fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super either reuses a fragment the FragmentManager already holds or calls getItem.
            // The listener is set again because a restored fragment never passes through getItem.
            DrawIdeaFragment fragment = (DrawIdeaFragment) super.instantiateItem(container, position);
            fragment.setItemClickListener(IdeaSearchActivity.this);
            if (!fragments.contains(fragment)) {
                fragments.add(fragment);
            }
            return fragment;
        }

        /**
         * With no body, pages that leave the screen are not detached, so the fragments in the list
         * stay in the FragmentManager.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        }
    }

    /**
     * Plain launch: no result reaches the caller, though the returnResult flag is still passed
     * along.
     */
    public static void start(Context context, boolean returnResult, boolean multiTypeMode) {
        Intent intent = new Intent(context, IdeaSearchActivity.class);
        intent.putExtra(StringDecoder.decode(""), returnResult);
        intent.putExtra(StringDecoder.decode(""), multiTypeMode);
        context.startActivity(intent);
    }

    /**
     * Same extras as start, but launched with requestCode, so the setResult in onItemClick reaches
     * the calling activity.
     */
    public static void startForResult(Activity context, boolean returnResult, boolean multiTypeMode, int requestCode) {
        Intent intent = new Intent(context, IdeaSearchActivity.class);
        intent.putExtra(StringDecoder.decode(""), returnResult);
        intent.putExtra(StringDecoder.decode(""), multiTypeMode);
        context.startActivityForResult(intent, requestCode);
    }

    private void setupPages() {
        // The lists are cleared first so a repeat call does not stack extra titles or pages.
        titles.clear();
        typeIds.clear();
        // In multi-type mode there are three pages with type ids 1, 2 and 3. Otherwise there is a
        // single page of type 1, and the indicator is hidden since one tab needs no switching.
        if (multiTypeMode) {
            titles.add(StringDecoder.decode( ""));
            titles.add(StringDecoder.decode( ""));
            titles.add(StringDecoder.decode( ""));
            typeIds.add(1);
            typeIds.add(2);
            typeIds.add(3);
        } else {
            titles.add(StringDecoder.decode( ""));
            typeIds.add(1);
            magicIndicator.setVisibility(View.GONE);
        }
        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_WRAP_CONTENT sizes the underline to the title width. The 1 dp radius and
                // 2.7 dp height are converted to pixels.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setRoundRadius(DensityUtils2.dpToPx(1.0f));
                indicator.setLineHeight(DensityUtils2.dpToPx(2.7f));
                // The colours are resolved from theme attributes against the activity, so they
                // follow the active theme.
                indicator.setColors(ThemeUtils.resolveAttrFromContext(IdeaSearchActivity.this.mActivity, R.attr.topbar_underline_color).data);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ThemeSimplePagerTitleView titleView = new ThemeSimplePagerTitleView(context);
                titleView.setText(titles.get(position));
                titleView.setTextSize(16);
                titleView.setNormalColor(ThemeUtils.resolveAttrFromContext(mActivity, R.attr.topbar_textColor_normal).data);
                titleView.setSelectedColor(ThemeUtils.resolveAttrFromContext(mActivity, R.attr.topbar_textColor_sel).data);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final, so each title view moves the pager to its own page.
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        };
        navigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the indicator's width.
        navigator.setAdjustMode(true);
        navigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(navigator);
        typeAdapter = new SearchIdeaTypeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(typeAdapter);
        // Passes page selection and scroll state on to the indicator. Scroll offsets are ignored
        // here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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
        // Ties the indicator to the pager so that swiping moves the tab highlight.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onCountReceived(int count) {
        // Rebuilds three titles whatever the mode. For example, a count of 5 appends 5 to the
        // first label, while 0 or less uses a label with no number.
        titles.clear();
        if (count > 0) {
            titles.add( StringDecoder.decode( "") + count);
        } else {
            titles.add( StringDecoder.decode( ""));
        }
        titles.add( StringDecoder.decode( ""));
        titles.add( StringDecoder.decode( ""));
        // Makes the navigator redraw its title views from the rebuilt list.
        navigatorAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(DrawIdea idea) {
        // When launched to return a result, the chosen idea goes back in the result intent with
        // RESULT_OK and the screen closes. The return skips the detail launch.
        if (returnResult) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(StringDecoder.decode(""), idea);
            setResult(RESULT_OK, resultIntent);
            finish();
            return;
        }

        // Otherwise opens the detail screen for the idea's id and passes multiTypeMode on.
        DrawIdeaDetailActivity.launch(mActivity, idea.getId(), multiTypeMode);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_idea_search);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Back hides the keyboard before finishing, so it does not stay
        // over the previous screen.
        switch (v.getId()) {
            case R.id.beginSearch:
                performSearch();
                break;
            case R.id.search_back:
                hideSoftInput();
                finish();
                break;
        }
    }
}
