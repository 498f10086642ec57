/*
 * Shows a paint album in landscape as a swiped pager where page 0 is a cover and each later page
 * shows one work, every page with its own danmaku comment layer. Work pages reuse three inflated
 * views picked by position modulo 3, and each view keeps its bound work under tag R.id.iv_work and
 * its DanmuPresenter under tag R.id.dmkView. initData reads the album, works and user from the
 * arguments, builds the adapter, inflates the views and fills the cover. Page callbacks then stop
 * the old page's danmaku and start or pause the current one, the host drives the rest through the
 * DanmuHost methods, and onDestroy releases the presenters.
 */
package net.evretro.pandapaint.album.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.ui.widget.DanmakuView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.callback.IntCallback;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.danmaku.DanmuHost;
import net.evretro.pandapaint.danmaku.DanmuPresenter;
import net.evretro.pandapaint.danmaku.DanmuSource;
import net.evretro.pandapaint.danmaku.OnCountChangedListener;
import net.evretro.pandapaint.danmaku.WorkDanmuSource;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.ReadAlbumActivity;
import net.evretro.pandapaint.activities.WorkDetailActivity;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.album.model.PaintAlbumWork;
import net.evretro.pandapaint.album.ui.ScalePageTransformer;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.net.bean.DanmuBean;
import net.evretro.pandapaint.theme.fragment.BaseFragment;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.DateTimeUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.watermark.WaterMarkUtil;

/**
 * Acts as a DanmuHost, so the host can add comments to the shown page, read or set the position,
 * and pause or restart the comment layers.
 */
public class ReadAlbumLandFragment extends BaseFragment implements DanmuHost {
    private ViewPager viewPager;
    private ReadAlbumPagerAdapter adapter;
    /**
     * 三个循环复用的作品页view
     */
    private List<View> itemViews = new ArrayList<>();
    /**
     * Inflated once in initItems and shown only at position 0; its danmaku source is the album
     * itself, not a work.
     */
    private View coverView;
    private PaintAlbum album;
    private List<PaintAlbumWork> works;
    private BaseUser user;

    /**
     * Built on the first work page that is instantiated and then shared by all three work views,
     * since it depends only on the album.
     */
    private Bitmap watermarkBitmap;
    /**
     * A value of -1 means no page has been seen yet; getCurrentHolder then reads the pager's
     * current item instead.
     */
    private int currentPosition = -1;// ViewPager已经显示的item的位置

    /**
     * Gates getHolderAt, so while false every danmaku call that goes through it does nothing; it
     * is read from preferences in initData and replaced by setPaused.
     */
    private boolean danmakuEnabled;
    private OnCountChangedListener pageListener;
    private IDanmakuView.OnDanmakuClickListener danmakuClickListener;
    /**
     * Gets the rid of a type-2 work when its image is tapped.
     */
    private IntCallback linkListener;

    public void setDanmakuClickListener(IDanmakuView.OnDanmakuClickListener danmakuClickListener) {
        this.danmakuClickListener = danmakuClickListener;
    }

    public void setLinkListener(IntCallback linkListener) {
        this.linkListener = linkListener;
    }

    /**
     * Maps positions onto the cover view and the three shared work views instead of inflating a
     * view per page.
     */
    class ReadAlbumPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ReadAlbumPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Only views that have already been bound to a work carry the tag, so views never shown
         * are skipped.
         */
        public void reloadImages() {
            for (View view : views) {
                PaintAlbumWork work = (PaintAlbumWork) view.getTag(R.id.iv_work);
                if (work != null) {
                    ImageView workImage = view.findViewById(R.id.iv_work);
                    loadWorkImage(work, workImage);
                }
            }
        }

        @Override
        public int getCount() {
            if (works == null) {
                return 0;
            }
            // One extra page for the cover, so 5 works give 6 pages and position 3 shows
            // works.get(2).
            return works.size() + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view;
            if (position == 0) {
                view = coverView;
                container.addView(view);
            } else {
                // Positions 1, 2 and 3 use views 1, 2 and 0, and position 4 goes back to view 1;
                // with the pager's default of one page kept on each side, the live work pages
                // always fall on different slots.
                view = views.get(position % 3);
                // destroyItem leaves work views in the container, so a reused view may still be
                // attached, and adding a view that has a parent throws.
                if (view.getParent() == null) {
                    container.addView(view);
                }
                final PaintAlbumWork work = works.get(position - 1);
                // The tag must be set before setupDanmaku, which reads it back as the DanmuSource
                // for this page's presenter.
                view.setTag(R.id.iv_work, work);
                setupDanmaku(view);
                ImageView workImage = view.findViewById(R.id.iv_work);
                loadWorkImage(work, workImage);
                DanmakuView danmakuView = view.findViewById(R.id.dmkView);
                danmakuView.setTag(R.id.iv_work, work);

                ImageView linkView = view.findViewById(R.id.iv_link);
                // Type 1 shows the link icon and opens the work detail screen with the work id as
                // a string; type 2 hides the icon and hands the rid to linkListener; other types
                // only hide the icon.
                if (1 == work.getType()) {
                    linkView.setVisibility(View.VISIBLE);
                    workImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), WorkDetailActivity.class);
                            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                            intent.putExtra(StringDecoder.decode(""), work.getId() + "");
                            startActivity(intent);
                        }
                    });
                } else if (2 == work.getType()) {
                    linkView.setVisibility(View.GONE);
                    workImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (linkListener != null) {
                                linkListener.onResult(work.getRid());
                            }
                        }
                    });
                } else {
                    linkView.setVisibility(View.GONE);
                }

                if (watermarkBitmap == null) {
                    watermarkBitmap = WaterMarkUtil.createWaterMark(album);
                }
                ((ImageView) view.findViewById(R.id.iv_waterMark)).setImageBitmap(watermarkBitmap);

            }
            // Each page starts slightly shrunk, more in height than in width.
            view.setScaleX(.98f);
            view.setScaleY(.88f);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only the cover page is cleared, hidden and removed here; work views stay in place
            // for their slot to be rebound.
            if (position == 0) {
                View coverView = (View) object;
                DanmakuView danmakuView = coverView.findViewById(R.id.dmkView);
                danmakuView.removeAllDanmakus(true);
                danmakuView.hide();

                container.removeView(coverView);
            }
        }
    }

    /**
     * Clears old comments, sets the click listener with a 20 dp horizontal offset, and rebinds the
     * view's presenter to the work or album tagged on the view, creating the presenter only the
     * first time a view is set up.
     */
    private void setupDanmaku(View root) {
        DanmakuView danmakuView = root.findViewById(R.id.dmkView);
        danmakuView.removeAllDanmakus(true);
        danmakuView.setOnDanmakuClickListener(danmakuClickListener, SmartUtil.dp2px(20), 0);
        DanmuPresenter holder = (DanmuPresenter) root.getTag(R.id.dmkView);
        if (holder == null) {
            holder = new DanmuPresenter();
        }
        holder.bindSource((DanmuSource) root.getTag(R.id.iv_work));
        holder.bindView(danmakuView);
        root.setTag(R.id.dmkView, holder);
    }

    /**
     * Fills currentPosition from the pager the first time, then looks up the presenter for that
     * page.
     */
    private DanmuPresenter getCurrentHolder() {
        if (currentPosition < 0) {
            currentPosition = viewPager.getCurrentItem();
        }
        return getHolderAt(currentPosition);
    }

    /**
     * Returns null when danmaku is off, before initItems has built the views, or for a negative
     * position; otherwise it uses the same slot rule as the adapter, so position 5 gives
     * itemViews[2].
     */
    private DanmuPresenter getHolderAt(int position) {
        if (!danmakuEnabled || itemViews.isEmpty()) {
            return null;
        }
        if (position < 0) {
            return null;
        }
        final DanmuPresenter holder;
        if (position == 0) {
            holder = (DanmuPresenter) coverView.getTag(R.id.dmkView);
        } else {
            int current = position % 3;
            holder = (DanmuPresenter) itemViews.get(current).getTag(R.id.dmkView);
        }
        return holder;
    }

    /**
     * When showing, a presenter that can resume continues where it stopped; otherwise its comments
     * are started from scratch.
     */
    public void updateDanmaku(boolean visible) {
        DanmuPresenter holder = getCurrentHolder();
        if (holder == null) {
            return;
        }
        if (visible) {
            if (holder.canResume()) {
                holder.resume();
            } else {
                holder.startDanmu();
            }
        } else {
            holder.pause();
        }
    }

    /**
     * 初始化
     */
    public static ReadAlbumLandFragment newInstance(PaintAlbum album, ArrayList<PaintAlbumWork> works,
                                                    BaseUser user, IDanmakuView.OnDanmakuClickListener listener) {
        Bundle args = new Bundle();
        args.putParcelable(ReadAlbumActivity.EXTRA_ALBUM, album);
        args.putParcelableArrayList(ReadAlbumActivity.EXTRA_WORKS, works);
        args.putParcelable(ReadAlbumActivity.EXTRA_USER, user);
        ReadAlbumLandFragment fragment = new ReadAlbumLandFragment();
        fragment.setArguments(args);
        // The click listener is kept only on this instance and is not put in the arguments bundle.
        fragment.setDanmakuClickListener(listener);

        return fragment;
    }

    @Override
    protected void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A repeated selection of the same page leaves playback alone.
                if (currentPosition == position) {
                    return;
                }
                // The old page must be stopped before currentPosition changes, because getHolderAt
                // finds the presenter from that field.
                final DanmuPresenter holder = getHolderAt(currentPosition);
                if (holder != null) {
                    holder.stopDanmu();
                }

                currentPosition = position;
                updateDanmaku(true);

                // The listener gets the new page index, where 0 is the cover.
                if (pageListener != null) {
                    pageListener.onCountChanged(currentPosition);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Comments play only while the pager is at rest and pause while it is dragged or
                // settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    updateDanmaku(true);
                } else {
                    updateDanmaku(false);
                }
            }
        });

    }

    @Override
    protected void initViews(View contentView) {
        viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        viewPager.setPageTransformer(false, new ScalePageTransformer());

    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // The adapter must exist before initItems, which calls notifyDataSetChanged on it, and
        // initItems must run before bindCover, which fills the coverView it inflates; without
        // arguments none of this is built.
        if (args != null) {
            album = args.getParcelable(ReadAlbumActivity.EXTRA_ALBUM);
            works = args.getParcelableArrayList(ReadAlbumActivity.EXTRA_WORKS);
            user = args.getParcelable(ReadAlbumActivity.EXTRA_USER);

            adapter = new ReadAlbumPagerAdapter(itemViews);
            viewPager.setAdapter(adapter);
            initItems();
            bindCover();
        }
        // Danmaku is on unless the stored preference says otherwise.
        danmakuEnabled = PrefsHelper.getBoolean4(StringDecoder.decode(""), true);
    }

    @Override
    public void onReload() {
        super.onReload();
        // The adapter is null when the fragment had no arguments.
        if (adapter != null) {
            adapter.reloadImages();
        }
    }

    @Override
    protected void onThemeChanged(Resources.Theme theme, int mode) {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_read_album_land, container, false);
    }

    private void initItems() {
        itemViews.clear();
        coverView = LayoutInflater.from(getContext()).inflate(R.layout.item_read_album_cover_land, null);
        // Cover comments are tied to the album id; the three work views get their presenters only
        // when a page first uses them.
        coverView.setTag(R.id.iv_work, new WorkDanmuSource(album.getId()));
        setupDanmaku(coverView);
        for (int i = 0; i < 3; i++) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_read_album_land, null);
            itemViews.add(itemView);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the cover picture with 8-pixel rounded corners and makes the avatar open the album
     * owner's user page; with no user it stops before the avatar and text fields are filled.
     */
    private void bindCover() {
        ImageView workView = coverView.findViewById(R.id.iv_work);
        try {
            RequestOptions options = new RequestOptions()
                    .transform(new RoundedCornersTransformation(8));
            GlideUtil.getGlideFromContext(getContext()).load(album.getPicUrl())
                    .apply(options)
                    .into(workView);

        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        ImageView headView = coverView.findViewById(R.id.iv_head);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FansHelper.openUserCenter(getContext(), album.getUserId());
            }
        });
        if (user == null) {
            return;
        }
        try {
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .transform(new CircleCrop());
            GlideUtil.getGlideFromContext(getContext()).load(user.getAvatar())
                    .apply(options)
                    .into(headView);

        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        TextView nameView = coverView.findViewById(R.id.tv_name);
        TextView titleView = coverView.findViewById(R.id.tv_title);
        TextView descView = coverView.findViewById(R.id.tv_desc);
        TextView infoView = coverView.findViewById(R.id.tv_info);

        nameView.setText(user.getNick());
        titleView.setText(album.getAlbumName());
        descView.setText(album.getIntroduction());
        // The info line joins the normalized last update date with the number of works.
        if (works != null) {
            String timeString = DateTimeUtils.normalizeDate(album.getLastUpdateTime())
                    + StringDecoder.decode("") + works.size() + StringDecoder.decode("");
            infoView.setText(timeString);
        }

    }


    @Override
    public void addDanmu(DanmuBean danmuBean) {
        // Uses the pager's current item rather than currentPosition, so the comment goes to the
        // page actually on screen.
        final int currentItem = viewPager.getCurrentItem();
        // 第0页是封面，使用封面自己的弹幕
        View page = currentItem == 0 ? coverView : itemViews.get(currentItem % 3);
        DanmuPresenter holder = (DanmuPresenter) page.getTag(R.id.dmkView);
        if (holder != null) {
            holder.addDanmu(danmuBean);
        }
    }

    public void resumeDanmaku() {
        DanmuPresenter holder = getCurrentHolder();
        if (holder != null) {
            holder.resume();
        }
    }

    public void pauseDanmaku() {
        DanmuPresenter holder = getCurrentHolder();
        if (holder != null) {
            holder.pause();
        }
    }

    @Override
    public DanmuSource getSource() {
        // Positive positions return the work bound to that slot; the cover and an unknown position
        // of -1 both return a new source for the album.
        if (currentPosition > 0) {
            PaintAlbumWork work = (PaintAlbumWork) itemViews.get(currentPosition % 3).getTag(R.id.iv_work);
            return work;
        }
        return new WorkDanmuSource(album.getId());
    }

    void loadWorkImage(PaintAlbumWork work, ImageView workView) {
        // The image fits the canvas width less 30 dp, and its height may not exceed the canvas
        // height less 148 dp.
        int width = AppState.canvasWidth - DensityUtils2.dpToPx(30);
        int maxHeight = AppState.canvasHeight - DensityUtils2.dpToPx(148);
        float setWidth = width;

        float coverWidth;
        float coverHeight;
        String imagePath;
        // Work dimensions and path are used when there is no picture; a picture gives its
        // watermarked original path and cover size.
        Picture picture = work.getPic();
        if (picture == null) {
            imagePath = work.getImgPath();
            coverWidth = work.getWidth();
            coverHeight = work.getHeight();
        } else {
            imagePath = picture.getOrgWmPath();
            coverWidth = picture.getCoverWidth();
            coverHeight = picture.getCoverHeight();
        }
        // A picture whose cover size is missing falls back to the work's own size.
        if (coverWidth == 0 || coverHeight == 0) {
            coverWidth = work.getWidth();
            coverHeight = work.getHeight();
        }

        ViewGroup.LayoutParams params = workView.getLayoutParams();

        params.width = (int) setWidth;
        // Height keeps the aspect ratio: a 900-pixel width with a 1200 by 1600 cover gives a
        // height of 1200.
        params.height = (int) (setWidth / coverWidth * coverHeight);

        // 超过最大高度时按比例缩小宽度
        if (params.height > maxHeight) {
            // With that 1200 height and a 800-pixel limit, the width becomes 800 / 1200 * 900 =
            // 600 and the height 800, keeping the aspect ratio.
            params.width = (int) ((float) maxHeight / params.height * setWidth);
            params.height = (int) maxHeight;
        }

        workView.setLayoutParams(params);

        try {
            RequestOptions options = new RequestOptions();
            GlideUtil.getGlideFromContext(getContext()).load(imagePath).apply(options).into(workView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing only restarts the current page, while hiding stops the cover and all three work
     * views so no offscreen page keeps playing.
     */
    private void applyDanmakuState(boolean visible) {
        if (visible) {
            updateDanmaku(true);
        } else {
            DanmuPresenter holder = (DanmuPresenter) coverView.getTag(R.id.dmkView);
            if (holder != null) {
                holder.stopDanmu();
            }
            for (int i = 0; i < itemViews.size(); i++) {
                holder = (DanmuPresenter) itemViews.get(i).getTag(R.id.dmkView);
                if (holder != null) {
                    holder.stopDanmu();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseDanmaku();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeDanmaku();
    }

    @Override
    public void setDelay(int f) {
        DanmuPresenter holder = getCurrentHolder();
        if (holder != null) {
            holder.startDanmu();
        }
    }

    @Override
    public void setCountListener(OnCountChangedListener listener) {
        // This listener is the one told of each page change in onPageSelected.
        pageListener = listener;
    }

    @Override
    public int getPosition(
    ) {
        return currentPosition;
    }

    @Override
    public void setWorkPosition(int position) {
        // Jumps without animation and stores the position right away, so getPosition and getSource
        // report the new page at once.
        viewPager.setCurrentItem(position, false);
        currentPosition = position;
    }

    @Override
    public void setPaused(boolean pause) {
        // The flag is stored first, because applyDanmakuState goes through getHolderAt, which
        // reads it.
        danmakuEnabled = pause;
        applyDanmakuState(pause);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenters of all three work views and of the cover; views never bound to a
        // work have none.
        for (int i = 0; i < itemViews.size(); i++) {
            final DanmuPresenter holder = (DanmuPresenter) itemViews.get(i).getTag(R.id.dmkView);
            if (holder != null) {
                holder.release();
            }
        }
        if (coverView != null) {
            DanmuPresenter holder = (DanmuPresenter) coverView.getTag(R.id.dmkView);
            if (holder != null) {
                holder.release();
            }
        }


    }
}
