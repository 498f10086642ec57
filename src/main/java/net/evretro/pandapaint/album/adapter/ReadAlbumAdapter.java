/*
 * Displays an album as a vertical list in which position 0 is a cover row (album picture, author
 * avatar and nickname, title, introduction, date and work count) and every later position shows
 * the work at index position - 1. For each row, onBindViewHolder loads the image, rebinds the
 * holder's danmaku presenter to its source and wires clicks. A detached row has its presenter
 * released and its danmaku cleared. Every created holder is kept in holders so outside code can
 * pause, resume or send danmaku on rows. The album, user, listeners and one lazily built watermark
 * bitmap are shared by all holders.
 */
package net.evretro.pandapaint.album.adapter;


import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.ui.widget.DanmakuView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.adapters.BaseAdapter;
import net.evretro.pandapaint.callback.IntCallback;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.danmaku.DanmuPresenter;
import net.evretro.pandapaint.danmaku.DanmuSource;
import net.evretro.pandapaint.danmaku.WorkDanmuSource;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.WorkDetailActivity;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.album.model.PaintAlbumWork;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.net.bean.DanmuBean;
import net.evretro.pandapaint.utils.DateTimeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.WaterMarkImageView;
import net.evretro.pandapaint.view.watermark.WaterMarkUtil;

public class ReadAlbumAdapter extends BaseAdapter<PaintAlbumWork, ReadAlbumAdapter.ViewHolder> {

    /**
     * Floor for a work image's height, converted from 180dp to pixels once per adapter;
     * bindWorkImage raises any shorter computed height to this value.
     */
    protected final int minItemHeight = DensityUtils2.dp2px(180.0F);
    private PaintAlbum album;
    private BaseUser user;
    private IntCallback workClickListener;
    /**
     * Holders are appended on creation and never removed here, so the list grows with the number
     * of holders RecyclerView creates, not with the number of items.
     */
    protected List<ViewHolder> holders = new ArrayList<>();
    private IDanmakuView.OnDanmakuClickListener danmakuClickListener;
    /**
     * One watermark bitmap shared by every work row, built from the album set at the moment the
     * first work holder needs it.
     */
    private Bitmap watermark = null;

    public ReadAlbumAdapter(Context context) {
        super(context);
    }

    public void setWorkClickListener(IntCallback listener) {
        this.workClickListener = listener;
    }

    public List<ViewHolder> getHolders() {
        return this.holders;
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return null;
    }

    /**
     * Takes the URL and size from the item's picture when present, otherwise from the item. It
     * then sizes the view to the padded canvas width and scales the height by the image's aspect
     * ratio. Example: if canvasWidth is 1080 and 24dp is 72px, the width is 1008, and an 800x1200
     * image gives a height of 1008 / 800 * 1200 = 1512.
     */
    void bindWorkImage(PaintAlbumWork item, ImageView imageView) {
        int cWidth;
        int cHeight;
        String url;
        Picture cover = item.getPic();
        if (cover == null) {
            url = item.getImgPath();
            cWidth = item.getWidth();
            cHeight = item.getHeight();
        } else {
            url = cover.getOrgWmPath();
            cWidth = cover.getCoverWidth();
            cHeight = cover.getCoverHeight();
        }
        // A picture without cover dimensions falls back to the item's own width and height, while
        // the URL stays the picture's watermarked path.
        if (cWidth == 0 || cHeight == 0) {
            cWidth = item.getWidth();
            cHeight = item.getHeight();
        }
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = AppState.canvasWidth - DensityUtils2.dp2px(24.0F);
        lp.height = (int) ((float) lp.width / (float) cWidth * cHeight);

        // Example: a 1000x200 image at width 1008 computes to 201px and is raised to
        // minItemHeight, so wide images never make a thin row.
        lp.height = lp.height <= minItemHeight ? minItemHeight : lp.height;
        imageView.setLayoutParams(lp);
        try {
            // Decodes at exactly the computed slot size, keeps the whole image visible inside it
            // and rounds the corners with radius 8.
            RequestOptions options = new RequestOptions()
                    .centerInside()
                    .transform(new RoundedCornersTransformation(8))
                    .override(lp.width, lp.height);

            GlideUtil.getGlideFromContext(context).load(url).apply(options).into(imageView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // All three steps run on every bind because holders are recycled across positions and each
        // step overwrites state left from the previous position.
        holder.bindImage(position);
        holder.initDanmaku(position);
        holder.bindClick(position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The presenter object stays on the holder, and initDanmaku binds it again to the view and
        // a fresh source if the row is reused.
        holder.danmakuController.release();
        holder.danmakuView.removeAllDanmakus(true);
        holder.danmakuView.hide();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder vh;
        // Only position 0 reports view type 0, so exactly one cover holder layout is used, at the
        // top.
        if (viewType == 0) {
            View view = LayoutInflater.from(this.context)
                    .inflate(R.layout.item_read_album_cover_vertical, parent, false);
            vh = new CoverViewHolder(view);
            holders.add(vh);
        } else {
            View view = LayoutInflater.from(this.context)
                    .inflate(R.layout.item_read_album_vertical, parent, false);
            vh = new WorkViewHolder(view);
            holders.add(vh);
        }
        return vh;
    }

    public void setAlbum(PaintAlbum album) {
        this.album = album;
    }

    public void setDanmakuClickListener(IDanmakuView.OnDanmakuClickListener listener) {
        this.danmakuClickListener = listener;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    // One extra row at the top for the album cover.
    @Override
    public int getItemCount() {
        // Example: with 5 works there are 6 rows, and positions 1 to 5 map to indices 0 to 4; with
        // no list only the cover row exists.
        if (items == null) {
            return 1;
        }
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Both row layouts must contain iv_work and dmkView, since every holder looks them up here and
     * uses them unconditionally when bound.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        protected DanmakuView danmakuView;
        protected DanmuPresenter danmakuController;
        protected DanmuSource item;
        ImageView workImage;

        ViewHolder(View itemView) {
            super(itemView);
            this.workImage = itemView.findViewById(R.id.iv_work);
            this.danmakuView = itemView.findViewById(R.id.dmkView);
        }

        protected abstract void bindClick(int position);

        private void bindImage(int position) {
            // The cover picture gets rounded corners but, unlike work rows, no size override or
            // minimum height.
            if (position == 0) {
                try {
                    RequestOptions options = new RequestOptions()
                            .transform(new RoundedCornersTransformation(8));
                    GlideUtil.getGlideFromContext(context).load(album.getPicUrl()).apply(options).into(workImage);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }
            } else {
                // Subtract one to skip the cover row.
                PaintAlbumWork item = items.get(position - 1);
                bindWorkImage(item, workImage);
            }
        }

        /**
         * Danmaku sent before the first bind is dropped, because the presenter only exists after
         * initDanmaku.
         */
        public void sendDanmaku(DanmuBean danmu) {
            if (this.danmakuController != null) {
                this.danmakuController.addDanmu(danmu);
            }
        }

        /**
         * Reports the presenter's canResume state, and false for a holder that has never been
         * bound.
         */
        public boolean isDanmakuPlaying() {
            if (this.danmakuController != null) {
                return this.danmakuController.canResume();
            }

            return false;
        }

        public void pauseDanmaku() {
            if (this.danmakuController != null) {
                this.danmakuController.pause();
            }
        }

        public void resumeDanmaku() {
            if (this.danmakuController != null) {
                this.danmakuController.resume();
            }
        }

        /**
         * Unlike the other controls this has no null check, so it may only be called after the
         * holder has been bound once.
         */
        public void releaseDanmaku() {
            this.danmakuController.startDanmu();
        }

        public void stopDanmaku() {
            if (this.danmakuController != null) {
                this.danmakuController.stopDanmu();
            }
        }

        /**
         * Subclasses assign item before calling this, so bindSource receives the current row's
         * source. Clearing first keeps danmaku from the previous position off a recycled view. The
         * click listener is registered with a 20dp x-offset and a 0 y-offset.
         */
        protected void initDanmaku(int position) {
            this.danmakuView.removeAllDanmakus(true);
            this.danmakuView.setOnDanmakuClickListener(
                    danmakuClickListener,
                    SmartUtil.dp2px(20.0F),
                    0.0F
            );
            // One presenter per holder, created on first bind and reused on every later bind.
            if (this.danmakuController == null) {
                this.danmakuController = new DanmuPresenter();
            }

            this.danmakuController.bindView(this.danmakuView);
            this.danmakuController.bindSource(this.item);
        }
    }

    public class WorkViewHolder extends ViewHolder {
        public View rootView;
        public View placeholder;
        public ImageView linkImage;

        public WorkViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.linkImage = itemView.findViewById(R.id.iv_link);
            this.placeholder = itemView.findViewById(R.id.placeholder);
            // The watermark is applied only when iv_work is a WaterMarkImageView; other image
            // views ignore it.
            if (watermark == null) {
                watermark = WaterMarkUtil.createWaterMark(album);
            }
            if (workImage instanceof WaterMarkImageView) {
                ((WaterMarkImageView) workImage).setWaterMark(watermark);
            }
        }

        @Override
        protected void bindClick(int position) {
            // Type 1 shows the link icon and opens the work detail screen. Type 2 hides the icon
            // and passes the rid to workClickListener. Any other type only hides the icon and
            // leaves whatever click listener an earlier bind set on this recycled view.
            PaintAlbumWork work = items.get(position - 1);
            if (1 == work.getType()) {
                this.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A work with an id of 0 or less ignores the click.
                        if (work.getId() > 0) {
                            Intent intent = new Intent(context, WorkDetailActivity.class);
                            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                            intent.putExtra(StringDecoder.decode(""), String.valueOf(work.getId()));
                            context.startActivity(intent);
                        }
                    }
                });
                this.linkImage.setVisibility(View.VISIBLE);
            } else if (2 == work.getType()) {
                this.linkImage.setVisibility(View.GONE);
                this.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (workClickListener != null) {
                            workClickListener.onResult(work.getRid());
                        }
                    }
                });
            } else {
                this.linkImage.setVisibility(View.GONE);
            }
        }

        @Override
        protected void initDanmaku(int position) {
            // Set before super so that bindSource receives this row's work, not the previous one.
            this.item = items.get(position - 1);
            super.initDanmaku(position);

            // Both views carry the work under the key iv_work, so code handling a root or danmaku
            // view can find the work it shows.
            this.rootView.setTag(R.id.iv_work, items.get(position - 1));
            this.danmakuView.setTag(R.id.iv_work, items.get(position - 1));
            // The placeholder appears only under the last work: with 5 items the last position is
            // 5, which equals items.size().
            if (position == items.size()) {
                this.placeholder.setVisibility(View.VISIBLE);
            } else {
                this.placeholder.setVisibility(View.GONE);
            }
            // Builds the shared watermark here if it is still missing; this only affects holders
            // created later.
            if (watermark == null) {
                watermark = WaterMarkUtil.createWaterMark(album);
            }
        }
    }

    protected class CoverViewHolder extends ViewHolder {
        public View rootView;
        TextView titleText;
        TextView descText;
        TextView infoText;
        AppCompatImageView avatar;
        TextView nameText;
        ViewGroup infoLayout;

        public CoverViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.infoLayout = itemView.findViewById(R.id.info);
            this.avatar = itemView.findViewById(R.id.iv_head);
            this.nameText = itemView.findViewById(R.id.tv_name);
            this.titleText = itemView.findViewById(R.id.tv_title);
            this.descText = itemView.findViewById(R.id.tv_desc);
            this.infoText = itemView.findViewById(R.id.tv_info);
        }

        @Override
        protected void bindClick(int position) {
            // Opens the album owner's user center, taking the id from the album rather than from
            // the user field.
            this.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FansHelper.openUserCenter(context, album.getUserId());
                }
            });
        }

        @Override
        protected void initDanmaku(int position) {
            // A fresh source keyed by the album id is created on every bind, so cover danmaku
            // belong to the album itself.
            this.item = new WorkDanmuSource(album.getId());
            super.initDanmaku(position);


            // Without a user, the avatar, name, title, description and info keep their previous
            // text, even though the title and description come from the album; so setUser must be
            // called before the cover is bound.
            if (user == null) {
                return;
            }
            try {
                RequestOptions options = new RequestOptions()
                        .fitCenter()
                        .transform(new CircleCrop());
                GlideUtil.getGlideFromContext(context).load(user.getAvatar()).apply(options).into(this.avatar);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }

            this.nameText.setText(user.getNick());
            this.titleText.setText(album.getAlbumName());
            this.descText.setText(album.getIntroduction());
            // The info line joins the normalized last-update date with the number of works in the
            // loaded list and two decoded strings; it is skipped while the list is null.
            if (items != null) {
                this.infoText.setText(
                        DateTimeUtils.normalizeDate(album.getLastUpdateTime())
                                + StringDecoder.decode("")
                                + items.size()
                                + StringDecoder.decode("")
                );
            }
        }
    }
}
