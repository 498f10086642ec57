/*
 * Shows one user's medals: a collapsing header with the user's avatar and nickname above a
 * three-column grid that is filled page by page from the network. initData reads the user from the
 * launching intent and starts a refresh, and the refresh listener resets the page and list before
 * calling loadMedals. The reply arrives in onSuccess2 or onError2, which clear the shared loading
 * flag, append the page to medalList and advance page. Tapping a grid item opens a dialog that
 * looks up the medal's group in the shared medal table and, for groups with two or more levels,
 * shows a MedalAdapterSmall strip to switch between levels. bindListener and initData use views
 * that initView looks up, so they rely on it running first.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.adapters.BaseAdapter;
import net.evretro.pandapaint.adapters.MedalAdapter;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.MedalResult;
import net.evretro.pandapaint.model.result.MedalTable;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.MedalBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.MedalListParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.AppBarStateChangeListener;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.decoration.MedalItemSpaceDecoration;

public class MedalActivity extends BaseActivity implements NetCallback<MedalResult> {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TextView nameView;
    private TextView descView;
    private ImageView headView;
    private View maskView;

    private SmartRefreshLayout refreshLayout;
    private TextView userNameView;
    private RecyclerView recyclerView;
    /**
     * Shared medal table from the Dictionary singleton; onSuccess2 feeds each page into it and
     * showMedalDialog reads whole groups back from it.
     */
    private MedalTable medalTable = Dictionary.INSTANCE.getMedalTable();
    private MedalAdapter adapter;
    private NetContract.Presenter presenter;
    private BaseUser user;
    /**
     * The list object handed to adapter.setItems in initData; a refresh clears it and each
     * non-empty page is appended to it before notifyDataSetChanged.
     */
    private List<MedalBean> medalList = new ArrayList<>();
    /**
     * Records that the collapsed-state name is showing, so leaving the collapsed state hides it
     * only once.
     */
    private boolean titleShown = false;
    /**
     * Next page to request: starts at 1, goes back to 1 on refresh, and advances only after a
     * non-empty page arrives.
     */
    private int page = 1;
    /**
     * Set before each request and cleared in both callbacks, so a pull or load-more during a
     * request is ignored.
     */
    private boolean loading = false;

    /**
     * Builds the request from the user's id and the current page; the reply comes back
     * asynchronously through onSuccess2 or onError2.
     */
    private void loadMedals() {
        MedalListParam param = new MedalListParam(user.getId(), page);
        presenter.getRequest(param);
    }

    /**
     * Fills the dialog's large image, title and description; if the image load throws, the trace
     * is printed and the text is still set.
     */
    private void bindMedalItem(View view, MedalBean medal) {
        ImageView medalView = view.findViewById(R.id.ivMedal);
        try {
            GlideUtil.getGlideFromFragmentActivity(this)
                    .load(medal.getPicUrl())
                    .into(medalView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        TextView title = view.findViewById(R.id.tvTitle);
        title.setText(medal.getName());

        TextView desc = view.findViewById(R.id.tvDesc);
        desc.setText(medal.getDescription());
    }

    /**
     * The dialog is shown first and its content is bound afterwards; the close icon is the dismiss
     * path wired here.
     */
    private void showMedalDialog(@NonNull MedalBean medalBean) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_medal, null, false);

        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setCustomView(view);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setDefaultMargins(false);
        builder.setExtraStyle(DensityUtil.dp2px(12));
        CommonDialog myDialog = builder.build();
        myDialog.show();

        ImageView closeView = view.findViewById(R.id.ivClose);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        // When the table has no list for this group, nothing is bound, and the dialog stays open
        // with its layout's default content.
        List<MedalBean> medalList = medalTable.getListByGroup(medalBean.getGroup());
        if (medalList != null) {
            boolean shown = false;
            for (int i = 0; i < medalList.size(); i ++) {
                // Prefers the table's entry with the same full id over the tapped bean, falling
                // back to the tapped bean when none matches.
                if (medalBean.getFullId().equals(medalList.get(i).getFullId())) {
                    bindMedalItem(view, medalList.get(i));
                    shown = true;
                    break;
                }
            }

            if (!shown) {
                bindMedalItem(view, medalBean);
            }

            // A one-level group has nothing to switch between, so the level strip is not set up.
            if (medalList.size() < 2) {
                return;
            }

            RecyclerView rvSmallMedal = view.findViewById(R.id.rv_medal_small);
            rvSmallMedal.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

            // Passes the tapped medal's level and earned flag, which fix for the whole strip which
            // levels get colored icons.
            MedalAdapterSmall smallAdapter = new MedalAdapterSmall(this, medalBean.getLevel(), medalBean.isIsGetted());
            smallAdapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MedalBean medal = (MedalBean) v.getTag();
                    if (medal != null) {
                        // Tapping the level-3 item sets selectedLevel to 3, and the full rebind
                        // enlarges position 2 and shrinks the rest; the large item then shows that
                        // level.
                        smallAdapter.setSelectedLevel(medal.getLevel());
                        smallAdapter.notifyDataSetChanged();

                        bindMedalItem(view, medal);
                    }
                }
            });
            smallAdapter.setItems(medalList);

            rvSmallMedal.setAdapter(smallAdapter);
        }
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_medal);
    }

    @Override
    protected void bindListener() {
        // Collapsed shows the toolbar name; the intermediate state hides it only if it was
        // showing; the expanded branch takes no action.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    // Expanded
                } else if (state == State.COLLAPSED) {
                    // Collapsed
                    userNameView.setVisibility(View.VISIBLE);
                    titleShown = true;
                } else if (titleShown) {
                    userNameView.setVisibility(View.GONE);
                    titleShown = false;
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Fades the header as it collapses: offset 0 gives alpha 1, offset -150 with a 300
                // scroll range gives 0.5, and a fully collapsed offset of -300 gives 0.
                float alpha = 1 - 1f * Math.abs(offset) / appBarLayout.getTotalScrollRange();
                descView.setAlpha(alpha);
                nameView.setAlpha(alpha);
                headView.setAlpha(alpha);
            }
        });

        // Load-more starts disabled here; only pull-to-refresh is enabled at this point.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                if (loading) {
                    return;
                }

                loading = true;
                loadMedals();
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (loading) {
                    return;
                }

                // Resets to page 1 and empties the list before requesting, so a refresh replaces
                // the grid rather than appending to it.
                page = 1;
                loading = true;
                medalList.clear();
                loadMedals();
            }
        });

        // Created here for the click listener but attached to the grid only in initData, once the
        // user's id is known.
        adapter = new MedalAdapter(this);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedalBean medal = (MedalBean) v.getTag();
                if (medal != null) {
                    showMedalDialog(medal);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without the user extra the activity closes before any request is made.
        if (!intent.hasExtra(StringDecoder.decode(""))) {
            finish();
            return;
        }

        presenter = new NetPresenter(this);
        // Fires the refresh listener set in bindListener, which sends the first page request.
        refreshLayout.autoRefresh();

        user = intent.getParcelableExtra(StringDecoder.decode(""));

        if (user == null) {
            return;
        }

        adapter.setUserId(user.getId());
        adapter.setItems(medalList);
        recyclerView.setAdapter(adapter);
        userNameView.setText(user.getNick());
        nameView.setText(user.getNick());

        try {
            RequestOptions op = new RequestOptions().fitCenter();
            // Cloning leaves op unchanged; the copy adds the default head image as placeholder and
            // error image plus a circular crop.
            RequestOptions sharedOptions = ((RequestOptions) op.clone())
                    .placeholder(R.mipmap.default_head_image)
                    .error(R.mipmap.default_head_image)
                    .transform(new CircleCrop());
            GlideUtil.getGlideFromFragmentActivity(this)
                    .load(user.getAvatar())
                    .apply(sharedOptions)
                    .into(headView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        // The status bar is translucent (isStatusBarTranslucent returns true), so a top margin of
        // its height keeps the toolbar below it.
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(ThemeUtils.createTintedDrawable(this, R.drawable.back, Color.WHITE));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        appBarLayout = findViewById(R.id.appBarLayout);
        nameView = findViewById(R.id.tvName);
        descView = findViewById(R.id.tvDesc);
        headView = findViewById(R.id.ivHead);
        userNameView = findViewById(R.id.textView_user_name);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        float radius = DensityUtil.dp2px(17);
        recyclerView.setBackground(ThemeDrawables.createSolidRoundedDrawable((int) radius, getResources().getColor(R.color.white)));
        // Three medals per row, with 10dp spacing added by the item decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new MedalItemSpaceDecoration(DensityUtils2.dp2px(10)));
        maskView = findViewById(R.id.mask);
        // The theme attribute show_mask set to 1 turns on the overlay mask view.
        boolean darkTheme = ThemeUtils.resolveAttrFromContext(this, R.attr.show_mask).data == 1;
        if (darkTheme) {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess2(IParam requestParam, MedalResult baseResult) {
        // Both finish calls run because the same callback answers either a refresh or a load-more
        // request.
        loading = false;
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();

        MedalResult.DataBean data = baseResult.getData();

        // An empty page marks the end of the data and leaves page unchanged; notifying still
        // redraws a list that a refresh may have just cleared.
        if (data.getMedal() == null || data.getMedal().size() == 0) {
            refreshLayout.setLoadmoreFinished(true);
            adapter.notifyDataSetChanged();
            return;
        }

        // The table is filled before the medals are listed, so a dialog opened for any shown medal
        // can find its group there.
        medalTable.fillDataFromDic(data.getMedal());
        medalList.addAll(data.getMedal());
        // Header text built from the earned and total medal counts in the reply.
        descView.setText(String.format(getString(R.string.medal_info), data.getMedalGettedCount(), data.getMedalAllCount()));
        adapter.notifyDataSetChanged();
        page ++;
    }

    @Override
    public void onError2(IParam requestParam, ApiException error) {
        loading = false;
        refreshLayout.finishLoadmore();
        refreshLayout.finishRefresh();

        // This one error code gets a fixed message; any other error shows the server's message
        // only when it is non-empty, otherwise nothing.
        if (-1002 == error.getErrorCode()) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        } else if (!TextUtils.isEmpty(error.getErrorMessage())) {
            ToastHelper.showToast(error.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    /**
     * Horizontal strip of the levels in one medal group: level and isGotten come from the tapped
     * medal and decide colored versus gray icons, while selectedLevel marks the enlarged item.
     */
    class MedalAdapterSmall extends BaseAdapter<MedalBean, MedalAdapterSmall.ViewHolder> {
        private int level;
        private int selectedLevel;
        private boolean isGotten;

        MedalAdapterSmall(Context context, int level, boolean isGotten) {
            super(context, R.layout.item_small_medal);
            this.level = level;
            this.isGotten = isGotten;
            selectedLevel = level;
        }

        @Override
        protected ViewHolder createViewHolder(View view) {
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // The dot acts as a separator, so the first item has none.
            if (position == 0) {
                viewHolder.dotView.setVisibility(View.GONE);
            } else {
                viewHolder.dotView.setVisibility(View.VISIBLE);
            }

            // Maps levels to positions by subtracting one: selectedLevel 2 enlarges position 1.
            // The else branch resets scale and mask because holders are recycled.
            if (position == selectedLevel - 1) {
                viewHolder.maskView.setVisibility(View.VISIBLE);
                viewHolder.maskView.setScaleX(1.1f);
                viewHolder.maskView.setScaleY(1.1f);

                viewHolder.medalView.setScaleX(1.1f);
                viewHolder.medalView.setScaleY(1.1f);
            } else {
                viewHolder.maskView.setVisibility(View.GONE);
                viewHolder.maskView.setScaleX(1.0f);
                viewHolder.maskView.setScaleY(1.0f);

                viewHolder.medalView.setScaleX(1.0f);
                viewHolder.medalView.setScaleY(1.0f);
            }

            MedalBean medalBean = items.get(position);
            // The bean is stored as the tag so the shared click listener can read back which level
            // was tapped.
            viewHolder.itemView.setOnClickListener(clickListener);
            viewHolder.itemView.setTag(medalBean);

            // With level 3 not yet earned, levels 1 and 2 are colored and levels 3 and up are
            // gray; once level 3 is earned it is colored too.
            try {
                // Lower levels and the current level once earned are shown in color, the rest in gray
                if (medalBean.getLevel() < level || (medalBean.getLevel() == level && isGotten)) {
                    GlideUtil.getGlideFromContext(context)
                            .load(medalBean.getPicUrl())
                            .into(viewHolder.medalView);
                } else {
                    GlideUtil.getGlideFromContext(context)
                            .load(medalBean.getPicGrayUrl())
                            .into(viewHolder.medalView);
                }
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only stores the level; the caller must call notifyDataSetChanged for the enlargement to
         * move.
         */
        public void setSelectedLevel(int selectedLevel) {
            this.selectedLevel = selectedLevel;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView dotView;
            private ImageView medalView;
            private ImageView maskView;

            public ViewHolder(View view) {
                super(view);
                dotView = view.findViewById(R.id.iv_dot);
                medalView = view.findViewById(R.id.iv_medal);
                maskView = view.findViewById(R.id.iv_mask);
            }
        }
    }
}
