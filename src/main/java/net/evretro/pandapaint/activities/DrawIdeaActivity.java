/*
 * Shows a two-tab pager of drawing ideas that works either as a browser or, when launched for a
 * result, as a picker that returns the chosen idea to its caller. initData reads the select-mode
 * flag from the launching intent, then setupTabs fills tabTitles and tabTypes. Those two lists
 * drive both the tab strip and IdeaTypeAdapter. Idea clicks arrive in onItemClick from each
 * DrawIdeaFragment. The add button first gates on user level, then asks the server through the
 * presenter, and onSuccess2 or onError2 decides whether the create screen opens.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.DrawIdeaFragment;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.model.result.idea.DrawIdeaDetailResult;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.idea.CheckAllowCommitParam;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.ThemeSimplePagerTitleView;
import net.evretro.pandapaint.view.click.OnSingleClickListener;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives idea clicks from the page fragments and the answers to requests sent through presenter,
 * telling requests apart by param.code().
 */
public class DrawIdeaActivity extends BaseActivity implements DrawIdeaItemAdapter.OnItemClickListener, NetCallback<ResultBase> {

    /**
     * Static, so it is shared by every instance; it is handed to CreateDrawIdeaActivity when the
     * commit check succeeds and reset to null in onDestroy.
     */
    public static DrawIdeaDetailResult.DrawIdeaDetail currentDetail;

    @BindView(R.id.iv_idea_add)
    AppCompatImageView iv_idea_add;
    @BindView(R.id.iv_search)
    AppCompatImageView iv_search;
    @BindView(R.id.top_back)
    View top_back;
    @BindView(R.id.magic_indicator)
    MagicIndicator magicIndicator;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Parallel lists: the title at index i labels the page whose fragment is built with the type
     * at index i, so both lists must keep the same length and order.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Integer> tabTypes = new ArrayList<>();

    private IdeaTypeAdapter ideaTypeAdapter;

    private CommonNavigator commonNavigator;
    private CommonNavigatorAdapter navigatorAdapter;

    /**
     * True only when launched through startForResult. It hides the add button, makes search wait
     * for a result, and makes an idea click return the idea instead of opening its detail page.
     */
    private boolean selectMode;

    private NetContract.Presenter presenter;

    @Override
    protected void bindListener() {
        iv_idea_add.setVisibility(View.VISIBLE);
        iv_idea_add.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                //新增创意
                if (AppState.loginUser.getLevel() < 2) {
                    // Reached for users below level 2, e.g. level 1: a cancelable dialog with one
                    // confirm button explains the requirement, and no request is sent.
                    CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                    builder.setCancelable(true);
                    builder.setMessage(R.string.add_draw_idea_lv2);
                    builder.setNeutralButton(R.string.sure, null);
                    builder.build().show();
                } else {
                    // Level 2 and above, including exactly 2, go on to ask the server whether a
                    // new idea may be submitted.
                    checkAllowCommit();
                }
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode, search is opened for a result with request code 101 so a pick
                // made there can be forwarded back through onActivityResult; otherwise it is
                // simply started.
                if (selectMode)
                    IdeaSearchActivity.startForResult(mActivity, selectMode, false, 101);
                else
                    IdeaSearchActivity.start(mActivity, selectMode, false);
            }
        });
        top_back.setOnClickListener(v -> finish());
    }

    /**
     * The answer arrives later in onSuccess2 or onError2, matched by the param's code; presenter
     * is created in initView and must exist before this runs.
     */
    private void checkAllowCommit() {
        // 先询问是否允许提交
        CheckAllowCommitParam param = new CheckAllowCommitParam();
        presenter.getRequest(param);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing intent or missing extra leaves selectMode false, which is browse mode.
        if (getIntent() != null) {
            selectMode = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
        }
        if (selectMode) {
            iv_idea_add.setVisibility(View.GONE);
        }
        showBaseLoadingDialog(false, false, ResourceHelper.getString(R.string.loading));
        setupTabs();
    }

    /**
     * Puts false under the same select-mode key that initData reads, so the screen opens for
     * browsing.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DrawIdeaActivity.class);
        intent.putExtra(StringDecoder.decode(""), false);
        context.startActivity(intent);
    }

    /**
     * Puts true under the select-mode key; the chosen DrawIdea comes back in the result intent set
     * by onItemClick or forwarded from search.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DrawIdeaActivity.class);
        intent.putExtra(StringDecoder.decode(""), true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        presenter = new NetPresenter(this);
        EventBus.getDefault().register(this);
        // Both toolbar icons are tinted with the theme's top bar icon colour so they follow the
        // active theme.
        int data = ThemeUtils.resolveAttrFromContext(this, R.attr.topbar_icon_color).data;
        iv_idea_add.setColorFilter(data);
        iv_search.setColorFilter(data);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_draw_idea);
    }

    private void setupTabs() {
        // Closes the dialog opened in initData; the tab data is built locally, so there is nothing
        // to wait for.
        dismissBaseLoadingDialog();
        // Both lists are cleared before refilling so a repeated call does not add duplicate tabs.
        tabTitles.clear();
        tabTitles.add(StringDecoder.decode(""));
        tabTitles.add(StringDecoder.decode(""));
        tabTypes.clear();
        // Types 1 and 5 reach DrawIdeaFragment.newInstance by position, so their order must match
        // the titles above.
        tabTypes.add(1);
        tabTypes.add(5);

        navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setRoundRadius(DensityUtils2.dp2px(1.0f));
                indicator.setLineHeight(DensityUtils2.dp2px(2.7f));
                indicator.setColors(ThemeUtils.resolveAttrFromContext(DrawIdeaActivity.this, R.attr.topbar_underline_color).data);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ThemeSimplePagerTitleView titleView = new ThemeSimplePagerTitleView(context);
                titleView.setText(tabTitles.get(index));
                titleView.setTextSize(16);
                titleView.setNormalColor(ThemeUtils.resolveAttrFromContext(DrawIdeaActivity.this, R.attr.topbar_textColor_normal).data);
                titleView.setSelectedColor(ThemeUtils.resolveAttrFromContext(DrawIdeaActivity.this, R.attr.topbar_textColor_sel).data);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title only moves the pager; the indicator then follows through
                        // the pager listeners.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        };
        commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the indicator's full width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(navigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        ideaTypeAdapter = new IdeaTypeAdapter(getSupportFragmentManager());
        viewPager.setAdapter(ideaTypeAdapter);
        // Forwards page selection and scroll-state changes to the indicator; scroll offsets are
        // ignored in this listener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // ViewPagerHelper.bind adds its own listener that also forwards scroll offsets, so the
        // underline follows a swipe.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onItemClick(DrawIdea drawIdea) {
        // In select mode the idea is returned with RESULT_OK and the screen closes; otherwise its
        // detail page opens by id.
        if (selectMode) {
            Intent intent = new Intent();
            intent.putExtra(StringDecoder.decode(""), drawIdea);
            setResult(RESULT_OK, intent);
            finish();
        } else
            DrawIdeaDetailActivity.launch(mActivity, drawIdea.getId(), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful search started with code 101 is forwarded. Its data intent becomes
            // this activity's result unchanged, so the caller sees the same result as a pick made
            // here. A cancelled search keeps this screen open.
            if (requestCode == 101) { // 搜索结果
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView and clears the shared static detail when this
        // screen goes away.
        EventBus.getDefault().unregister(this);
        currentDetail = null;
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // Only commit-check failures are shown. The dialog uses the server message, or a fixed
        // fallback when that message is null or empty. Errors from other requests are ignored
        // here.
        if (106011 == param.code()) {
            String msg = e.getMessage();
            if (TextUtils.isEmpty(msg)) {
                msg = StringDecoder.decode("");
            }
            CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
            builder.setMessage(msg);
            builder.setNeutralButton(R.string.sure, null);
            builder.build().show();
        }
    }

    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        // A passing commit check opens the create screen with currentDetail; a failing one is
        // handled in onError2 instead.
        if (106011 == param.code()) {
            CreateDrawIdeaActivity.startWithDetail(mActivity, currentDetail);
        }
    }

    /**
     * Builds one DrawIdeaFragment per entry in tabTypes, so its page count follows that list.
     */
    public class IdeaTypeAdapter extends FragmentPagerAdapter {

        public IdeaTypeAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for this position exists
            // yet, so the click listener is set only on newly created fragments.
            DrawIdeaFragment fragment = DrawIdeaFragment.newInstance(tabTypes.get(position), "", false);
            fragment.setItemClickListener(DrawIdeaActivity.this);
            return fragment;
        }

        @Override
        public @NonNull
        Object instantiateItem(@NonNull ViewGroup container, int position) {
            final DrawIdeaFragment fragment = (DrawIdeaFragment) super.instantiateItem(container, position);
            return fragment;
        }

        /**
         * Left without a body, so pages are not detached when they leave the pager's offscreen
         * range.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }

        @Override
        public int getCount() {
            return tabTypes.size();
        }
    }
}
