/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager from one WorksResult. The list can
 * hold an optional full-width banner row, then an optional full-width faction row, then one card
 * per work. setData sets bannerCount and factionCount to 0 or 1. getItemCount and getItemViewType
 * use those counts to place the rows, and onBindViewHolder subtracts them to index the works list.
 * attachHost must run before any holder is created, because the ViewHolder constructor reads
 * fragment to build the shared ThemeBuilder, and binding uses context and fragment for Glide. Card
 * views are registered with that builder so onUiModeChange can retint them, and recycle clears
 * Glide loads on the weakly held picture views.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.request.RequestOptions;
import com.tendcloud.tenddata.TCAgent;
import com.youth.banner.listener.OnBannerListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.fans.WorkActions;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.database.DeepLinkHandler;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.Banner;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.model.result.work.TextWorkPic;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeChangeListener;
import net.evretro.pandapaint.utils.GlideImageLoader;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.view.AtTextView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.decoration.LeftRightItemSpaceDecoration;

/**
 * Also serves as the click listener for every card's root view, opening the work tagged on it.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> implements View.OnClickListener, ThemeChangeListener{

    /**
     * The one banner row view, stored by onCreateViewHolder for viewType 1 and reused by
     * updateBannerLayout and setData; null until that row is created.
     */
    private View bannerView;
    /**
     * Shared by all holders and created by the first ViewHolder; while it is null, onUiModeChange
     * does nothing.
     */
    private ThemeApplier.ThemeBuilder themeHelper;
    private FactionItemAdapter factionAdapter;
    private View factionView;
    /**
     * 1 when the current data has a non-empty faction list, else 0; set only by setData.
     */
    private int factionCount;
    /**
     * 1 when the current data has a non-empty banner list, else 0; set only by setData.
     */
    private int bannerCount;
    private View.OnLongClickListener itemLongClickListener;

    private int mode = 0;

    /**
     * 此模式下显示置顶图标, 并为每个item设置长按监听
     */
    private static final int MODE_MY_WORK = 2;

    private WorksResult worksResult = null;
    private Context context = null;
    private Fragment fragment = null;

    private int pageId; // 页面ID
    private int channelId; // 频道ID

    /**
     * Holds card picture views weakly so recycle can clear their Glide requests without keeping
     * the views alive.
     */
    private List<WeakReference<ImageView>> weakImageViews = new ArrayList<>();


    public RecommendAdapter(int mode) {
        this(mode, 0, 0);
    }

    /**
     * pageId and channelId are only passed on to launchWorkDetail when a card is clicked.
     */
    public RecommendAdapter(int mode, int pageId, int channelId) {
        this.mode = mode;
        this.pageId = pageId;
        this.channelId = channelId;
    }

    /**
     * Sizes the faction row to canvas width by width/5 plus 10dp, e.g. 1080 wide gives 216px plus
     * 10dp high. The inner horizontal list and its adapter are built with the current faction
     * topics on the first call only; later calls just notify that adapter.
     */
    private void updateFactionLayout() {
        // The cast needs factionView to already carry StaggeredGridLayoutManager params, which
        // onCreateViewHolder sets before calling this.
        StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) factionView.getLayoutParams();
        p.width = AppState.canvasWidth;
        p.height = p.width / 5 + AndroidUtils.dpToPx(10.0F);

        if (factionAdapter == null) {
            factionAdapter = new FactionItemAdapter();
            factionAdapter.setContext(context);
            factionAdapter.setTopics(worksResult.getFaction());
            RecyclerView factionList = (RecyclerView) factionView.findViewById(R.id.faction_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            factionList.addItemDecoration(new LeftRightItemSpaceDecoration(AndroidUtils.dpToPx(10.0F)));
            factionList.setLayoutManager(linearLayoutManager);
            factionList.setAdapter(factionAdapter);
        }
        factionAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the banner from worksResult, which must be non-null, and restarts it.
     */
    private void updateBannerLayout() {
        StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) bannerView.getLayoutParams();
        p.width = AppState.canvasWidth;
        // e.g. canvasWidth 1080 gives a height of 405.
        p.height = (int) (p.width * 3f / 8f); // 宽高比为 8:3
        final List<String> bannerImages = new ArrayList<>();
        final List<String> bannerLinks = new ArrayList<>();
        final List<String> bannerTitles = new ArrayList<>();

        // Three parallel lists keep index i pointing at the same banner, so a click position reads
        // its link and title together.
        for (Banner b : worksResult.getBanner()) {
            bannerImages.add(b.getPicUrl());
            bannerLinks.add(b.getLinkUrl());
            bannerTitles.add(b.getName());
        }

        final com.youth.banner.Banner banner = (com.youth.banner.Banner) bannerView.findViewById(R.id.banner_view);
        banner.setBannerStyle(2);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(bannerImages);
        banner.setBannerTitles(bannerTitles);
        banner.setDelayTime(5000);
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Logs an analytics event with the banner title. The context is cast to Activity,
                // so attachHost must have been given one, and a toast appears when DeepLinkHandler
                // reports the link was not handled.
                TCAgent.onEvent(context, StringDecoder.decode(""), bannerTitles.get(position));
                if (!DeepLinkHandler.handleUriString((Activity) context, bannerLinks.get(position), bannerTitles.get(position))) {
                    ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                }
            }
        });
        banner.start();
    }

    /**
     * Appends in place to the existing works list and does nothing when no data is set. It does
     * not notify, so the caller must.
     */
    public void appendWorks(List<Work> works) {
        if (worksResult != null && worksResult.getWorks() != null) {
            worksResult.getWorks().addAll(works);
        }
    }

    public WorksResult getWorksResult() {
        return worksResult;
    }

    /**
     * Clears Glide loads on every picture view still alive, logging Glide errors, then drops the
     * data. After this, getItemCount returns 0.
     */
    public void recycle() {
        for (WeakReference<ImageView> reference : weakImageViews) {
            if (reference.get() != null) {
                ImageView i = reference.get();
                try {
                    GlideUtil.getGlideFromContext(context).clear(i);
                } catch (GlideUtil.GlideException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        worksResult = null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Banner and faction rows rebuild their layout on every bind and do not use the holder.
        if (getItemViewType(position) == 1) {
            updateBannerLayout();
            return;
        } else if (getItemViewType(position) == 3) {
            updateFactionLayout();
            return;
        }

        // Maps the adapter position to a works index, e.g. with both a banner and a faction row,
        // position 5 reads works[3].
        position = position - bannerCount - factionCount;

        List<Work> works = worksResult.getWorks();
        if (position >= works.size()) {
            return;
        }

        ImageView picView = holder.picView;
        int maxWidth = AppState.canvasWidth;

        Work w = works.get(position);
        if (w == null) {
            return;
        }

        Picture pic = w.getPic();
        List<TextWorkPic> pics = w.getPics();

        String imageUrl = null;
        // Two columns share the canvas after six half-spaces, e.g. canvas 1080 and a half-space of
        // 8 give (1080-48)/2 = 516.
        int picWidth = (maxWidth - context.getResources().getDimensionPixelSize(R.dimen.recyclerv_item_half_space) * 6) / 2;
        int picHeight = picWidth;
        if (pic != null) {
            // Keeps the picture's aspect ratio, e.g. an 800x1200 picture in a 516 column gives
            // 516/800*1200 = 774. Without a main picture the box stays square.
            picHeight = (int) (picWidth * 1f / pic.getWidth() * pic.getHeight());
        }
        // 先设置图片区域的尺寸

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(picWidth, picHeight);
        // Both the image and its parent get the final size before loading, so the staggered grid
        // can lay out the card's height at once.
        picView.setLayoutParams(params);

        LinearLayout.LayoutParams picParentParams = new LinearLayout.LayoutParams(picWidth, picHeight);
        holder.picParent.setLayoutParams(picParentParams);

        if (pic != null) {
            imageUrl = pic.getImgPath();

            int coverWidth = pic.getCoverWidth();
            int coverHeight = pic.getCoverHeight();

            // The long-image icon shows only when both cover sizes are positive and ImageUtils
            // rates them as not NORMAL.
            if (coverWidth > 0 && coverHeight > 0) {
                if (ImageUtils.getLongImgType(coverWidth, coverHeight) != ImageUtils.LongImgType.NORMAL) {
                    holder.longTypeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.longTypeIcon.setVisibility(View.GONE);
                }
            } else {
                holder.longTypeIcon.setVisibility(View.GONE);
            }
        } else if (pics != null && !pics.isEmpty()){
            // 当只有多注释图的时候
            imageUrl = pics.get(0).getImgPath();
            holder.longTypeIcon.setVisibility(View.GONE);
        } else {
            // 没有可加载的图片
            holder.longTypeIcon.setVisibility(View.GONE);
        }
        // A decoded marker is appended to the URL unless the URL already contains it.
        if (imageUrl != null) {
            if (!imageUrl.contains(StringDecoder.decode(""))){
                imageUrl = imageUrl + StringDecoder.decode("");
            }

            try {
                RequestOptions requestOptions;
                // A main picture is loaded fitted into the computed box. The first of several
                // text-work pictures is loaded centerInside, without an override.
                if (pic != null) {
                    requestOptions = new RequestOptions().skipMemoryCache(false)
                            .fitCenter()
                            .override(picWidth, picHeight);
                } else {
                    requestOptions = new RequestOptions().skipMemoryCache(false)
                            .centerInside();
                }
                // The request is tied to the fragment's lifecycle. A GlideException is only
                // logged, and binding goes on.
                GlideUtil.getGlideFromFragment(fragment)
                        .load(imageUrl)
                        .apply(requestOptions)
                        .into(picView);
            } catch (GlideUtil.GlideException ignored) {
                ignored.printStackTrace();
            }
        }

        // onClick reads this Work tag back to open the detail page.
        holder.rootView.setOnClickListener(this);
        holder.rootView.setTag(w);

        if (!TextUtils.isEmpty(w.getRealTitle())) {
            holder.titleView.setText(w.getRealTitle());
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        // Target type 6 allows up to five description lines; every other type allows two.
        if (w.getTargetType() == 6) {
            holder.descView.setMaxLines(5);
        } else {
            holder.descView.setMaxLines(2);
        }

        if (!TextUtils.isEmpty(w.getContent())) {
            holder.descView.setAtText(w.getContent(), false);
            holder.descView.setVisibility(View.VISIBLE);
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        BaseUser u = w.getUser();
        // One listener per bind, holding this holder and work, serves both the user row and the
        // like button.
        WorkClickListener listener = new WorkClickListener(holder, w);

        // The avatar, name, VIP badge and user-row listener are set only when the work has a user.
        if (u != null) {
            // 获取用户头像
            try {
                RequestOptions requestOptions = new RequestOptions()
                        .fitCenter()
                        .placeholder(R.drawable.small_default_head)
                        .error(R.drawable.small_default_head)
                        .transform(new CircleCrop());

                GlideUtil.getGlideFromFragment(fragment)
                        .load(u.getAvatar())
                        .apply(requestOptions)
                        .into(holder.avatarView);
            } catch (GlideUtil.GlideException ignored) {
                ignored.printStackTrace();
            }

            // 获取用户名字
            holder.nameView.setText(u.getNick());
            holder.userInfoLayout.setOnClickListener(listener);

            // The badge shows for any positive certification value; selected state separates value
            // 1 from the others.
            if (u.getCertificationSig() > 0) {
                holder.userVipIcon.setVisibility(View.VISIBLE);
                holder.userVipIcon.setSelected(u.getCertificationSig() == 1);
            } else {
                holder.userVipIcon.setVisibility(View.GONE);
            }
        }

        // The video icon wins over the picture flag. Otherwise the picture flag shows when the
        // tags contain either of two decoded markers.
        if (pic != null && !TextUtils.isEmpty(pic.getVideoPath())) {
            holder.videoFlagIcon.setVisibility(View.VISIBLE);
            holder.picFlagIcon.setVisibility(View.GONE);
        } else {
            holder.videoFlagIcon.setVisibility(View.GONE);
            if (w.getTags() != null) {
                if (w.getTags().contains(StringDecoder.decode(""))) {
                    holder.picFlagIcon.setVisibility(View.VISIBLE);
                } else if (w.getTags().contains(StringDecoder.decode(""))) {
                    holder.picFlagIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.picFlagIcon.setVisibility(View.GONE);
                }
            } else {
                holder.picFlagIcon.setVisibility(View.GONE);
            }
        }

        // 如果作品被置顶, 那么此置顶图标就会出现
        if (this.mode == MODE_MY_WORK) {
            // Only in MODE_MY_WORK are the pin icon and long click set here; other modes do not
            // touch them.
            if (w.getIsToped()) {
                holder.topSigIcon.setVisibility(View.VISIBLE);
            } else {
                holder.topSigIcon.setVisibility(View.GONE);
            }

            // 长按交给外部设置的监听处理

            holder.rootView.setTag(w);
            // The listener comes from setOnItemLongClickListener and may be null if none was set.
            holder.rootView.setOnLongClickListener(itemLongClickListener);
        }

        // 增加点赞功能
        holder.likeLayout.setOnClickListener(listener);
        // An isLike value of 1 means liked; any other value shows as not liked.
        boolean isLike = w.getIsLike() == 1;
        holder.likeIcon.setSelected(isLike);
        holder.likeCountView.setSelected(isLike);
        holder.likeCountView.setText(AndroidUtils.formatCount(w.getLikeCount()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 is the banner and 3 is the faction row, each created full-span so it crosses
        // all columns. Any other type inflates a work card.
        if (viewType == 1) {
            this.bannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout, parent, false);
            StaggeredGridLayoutManager.LayoutParams p = new StaggeredGridLayoutManager.LayoutParams(AppState.canvasWidth, (int) (AppState.canvasWidth * 3f / 8f));
            p.setFullSpan(true);
            bannerView.setLayoutParams(p);
            // Needs worksResult already set, since updateBannerLayout iterates its banners.
            updateBannerLayout();

            return new ViewHolder(bannerView);
        } else if (viewType == 3) {
            this.factionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faction_layout, parent, false);
            StaggeredGridLayoutManager.LayoutParams p = new StaggeredGridLayoutManager.LayoutParams(AppState.canvasWidth, AppState.canvasWidth / 5 + AndroidUtils.dpToPx(10.0F));
            p.setFullSpan(true);
            factionView.setLayoutParams(p);
            updateFactionLayout();

            return new ViewHolder(factionView);
        } else {
            View i = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recommend, parent, false);

            ViewHolder vh = new ViewHolder(i);
            // Only card holders are registered for recycle; banner and faction rows are not.
            weakImageViews.add(new WeakReference<>(vh.picView));
            return vh;
        }
    }


    /**
     * Replaces the data and recomputes the row counts but does not notify, so the caller must
     * refresh the list. Rows that already exist are rebuilt, and any exception thrown while doing
     * so is dropped.
     */
    public void setData(WorksResult result) {
        this.worksResult = result;
        if (this.worksResult != null) {
            if (this.worksResult.getBanner() != null && this.worksResult.getBanner().size() > 0) {
                this.bannerCount = 1;
                if (bannerView != null) {
                    try {
                        updateBannerLayout();
                    } catch (Exception ignored) {
                    }
                }
            } else {
                this.bannerCount = 0;
            }
            if (this.worksResult.getFaction() != null && this.worksResult.getFaction().size() > 0) {
                this.factionCount = 1;
                if (factionView != null) {
                    try {
                        updateFactionLayout();
                    } catch (Exception e) {
                    }
                }
            } else {
                this.factionCount = 0;
            }
        } else {
            this.bannerCount = 0;
            this.factionCount = 0;
        }
    }

    /**
     * Must run before views are created or bound; ViewHolder, Glide loading and banner clicks all
     * depend on these two values.
     */
    public void attachHost(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Used only by cards in MODE_MY_WORK.
     */
    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (worksResult==null || worksResult.getWorks()==null) {
            return 0;
        }
        // e.g. a banner, no factions and 20 works gives 21 rows; with no works list the count is
        // 0, even if banners exist.
        return bannerCount + factionCount + worksResult.getWorks().size();
    }

    @Override
    public int getItemViewType(int position) {
        // With both header rows, positions 0 and 1 give 1 and 3. With only one header row,
        // position 0 gives its type. Every other position gives 2, a work card.
        if (position == 0) {
            if (bannerCount > 0) {
                return 1;
            } else if (factionCount > 0) {
                return 3;
            }
        } else if (position == 1) {
            if (bannerCount > 0 && factionCount > 0) {
                return 3;
            }
        }
        return 2;
    }

    @Override
    public void onClick(View v) {
        // Only the card root id is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.recommend_item: {
                Work w = (Work) v.getTag();
                WorkActions.launchWorkDetail(context, w, 0, null, pageId, channelId, false, -1);
                break;
            }
        }
    }

    @Override
    public void onUiModeChange(Resources.Theme theme, int uiMode) {
        if (themeHelper != null) {
            themeHelper.build().apply(uiMode);
        }
    }

    /**
     * Inner, not static, because it reads and lazily sets the adapter's themeHelper and compares
     * against bannerView, factionView and fragment.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public MaskImageView userVipIcon;
        public final View rootView;
        public View layoutUser;
        public RelativeLayout userInfoLayout;

        public MaskImageView picView;

        public ImageView longTypeIcon;
        public MaskImageView avatarView;
        public ImageView topSigIcon;

        public TextView titleView;
        public AtTextView descView;
        public TextView nameView;
        public View picParent;

        public ImageView picFlagIcon;
        public ImageView videoFlagIcon;


        public LinearLayout likeLayout;
        public ImageView likeIcon;
        public TextView likeCountView;

        public ViewHolder(View i) {
            super(i);
            rootView = i;

            if (themeHelper == null) {
                // fragment must already be set through attachHost, or this line fails.
                themeHelper = new ThemeApplier.ThemeBuilder(fragment.getActivity());
            }

            // Row kind is found by comparing the view with the stored banner and faction views;
            // both header layouts have a banner_mask view that is registered for theming.
            if (i.equals(bannerView)) {
                View banner = bannerView.findViewById(R.id.banner_mask);
                themeHelper.addMaskImage((MaskImageView) banner);
            }else if(i.equals(factionView)){
                View faction = factionView.findViewById(R.id.banner_mask);
                themeHelper.addMaskImage((MaskImageView) faction);
            } else {
                layoutUser = i.findViewById(R.id.layout_user);
                userInfoLayout = (RelativeLayout) i.findViewById(R.id.rl_user_info);
                userVipIcon = (MaskImageView) i.findViewById(R.id.user_vip);
                picView = (MaskImageView) i.findViewById(R.id.imageView_pic);

                longTypeIcon = (ImageView) i.findViewById(R.id.longTypeIcon);

                topSigIcon = (ImageView) i.findViewById(R.id.TopSigIcon);

                avatarView = (MaskImageView) i.findViewById(R.id.imageView_head);
                titleView = (TextView) i.findViewById(R.id.textView_title);
                descView = (AtTextView) i.findViewById(R.id.textView_des);
                nameView = (TextView) i.findViewById(R.id.textView_name);
                picParent = i.findViewById(R.id.imageView_pic_parent);


                picFlagIcon = (ImageView) i.findViewById(R.id.pic_flag_iv);
                videoFlagIcon = (ImageView) i.findViewById(R.id.video_flag_iv);



                likeLayout = (LinearLayout) i.findViewById(R.id.rl_like);
                likeIcon = (ImageView) i.findViewById(R.id.iv_like);
                likeCountView = (TextView) likeLayout.findViewById(R.id.likeCountTv);

                // apply theme helper
                ThemeApplier.ThemeBuilder themeBuilder = themeHelper;
                // Registers the card and its views with the shared builder so a UI mode change
                // restyles them together.
                themeBuilder.addViewTint(i, R.attr.item_clor);

                themeBuilder.addTextColor(descView, R.attr.words_text_color);
                themeBuilder.addTextColor(titleView, R.attr.bold_text_color);
                themeBuilder.addMaskImage(picView);
                themeBuilder.addMaskImage(avatarView);
                themeBuilder.addMaskImage(userVipIcon);
            }
        }
    }

    /**
     * Handles taps on the like button and user row of one bound card, keeping its holder and work
     * for updates.
     */
    private static class WorkClickListener implements View.OnClickListener {

        private Work work;
        private ViewHolder holder;

        public WorkClickListener(ViewHolder h, Work w) {
            this.work = w;
            this.holder = h;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_like: {
                    // When LoginGuard returns true, the tap goes no further.
                    if (LoginGuard.redirectToLogin((Activity) v.getContext())) {
                        return;
                    }
                    // Flips between 0 and 1: 1-0 = 1 and 1-1 = 0.
                    final int newLike = 1 - work.getIsLike();
                    WorkActions.toggleLike(work, new WorkActions.WorkActionCallback() {
                        @Override
                        public void onSuccess() {
                            // Local state and the count change only after the server call
                            // succeeds. The count moves by one and is clamped at 0, e.g. unliking
                            // at a count of 0 stays 0.
                            work.setIsLike(newLike);
                            boolean isLike = work.getIsLike() == 1;
                            holder.likeIcon.setSelected(isLike);
                            holder.likeCountView.setSelected(isLike);
                            if (work.getIsLike() == 1) {
                                work.setLikeCount(work.getLikeCount() + 1);
                            } else {
                                work.setLikeCount(work.getLikeCount() - 1);
                            }
                            if (work.getLikeCount() < 0) {
                                work.setLikeCount(0);
                            }
                            holder.likeCountView.setText(AndroidUtils.formatCount(work.getLikeCount()));
                        }

                        @Override
                        public void onFailure(String msg) {
                            ToastHelper.showToast(msg, ToastHelper.ToastType.ERROR);
                        }
                    });

                    // This analytics event is sent on every like tap, before the toggle result
                    // arrives.
                    TCAgent.onEvent(v.getContext(), StringDecoder.decode(""), StringDecoder.decode(""));
                    break;
                }
                case R.id.rl_user_info: {
                    // Reached only from the user row, which gets this listener only when the work
                    // has a user.
                    FansHelper.openUserCenter(v.getContext(), work.getUser().getId());
                    break;
                }
            }
        }
    }
}
