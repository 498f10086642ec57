/*
 * Lists subscribed albums and flags those with updates, using the `AlbumUpdateMap` singleton as
 * persistent viewed-state. Every list passed to `setItems` or `addAllItems` is recorded in the map
 * and saved. At bind time, `hasUpdate` with the album's id and last update time decides whether
 * the update label shows. Tapping a row records and saves the album again, hides the label, and
 * opens the album reader. Each holder registers its views with one shared `ThemeBuilder`, which
 * `onUiModeChange` rebuilds and applies.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.ReadAlbumActivity;
import net.evretro.pandapaint.album.model.AlbumUpdateMap;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeChangeListener;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.view.MaskImageView;

/**
 * 画册订阅适配器
 */
public class SubscribedAlbumAdapter extends BaseAdapter<PaintAlbum, RecyclerView.ViewHolder> implements ThemeChangeListener {

    /**
     * Chooses the row layout in `onCreateViewHolder` and whether holders hide the shadow image.
     */
    private boolean showAll;
    private RequestOptions requestOptions;
    private ThemeApplier.ThemeBuilder themeSetter;

    public SubscribedAlbumAdapter(Context context, boolean showAll) {
        super(context);
        this.showAll = showAll;
        // Built once and reused for every cover load, giving covers rounded corners of radius 4.
        requestOptions = new RequestOptions()
                .transform(new RoundedCornersTransformation(4));
        // The adapter's context must be an `Activity`; any other context fails this cast during
        // construction.
        themeSetter = new ThemeApplier.ThemeBuilder((Activity) this.context);
    }

    private void saveUpdates(List<PaintAlbum> items) {
        for (PaintAlbum album : items) {
            // Only albums the map does not already contain are added, so entries already recorded
            // stay as they are; the map is saved once after the loop.
            if (!AlbumUpdateMap.getInstance().contains(album)) {
                AlbumUpdateMap.getInstance().add(album);
            }
        }
        AlbumUpdateMap.getInstance().save();
    }

    @Override
    public void addAllItems(List<PaintAlbum> items) {
        // The parent adds the items before they are recorded, and the whole incoming list is
        // passed on for recording.
        super.addAllItems(items);
        saveUpdates(items);
    }

    @Override
    public void setItems(List<PaintAlbum> items) {
        super.setItems(items);
        saveUpdates(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PaintAlbum item = items.get(position);
        final ViewHolder vh = (ViewHolder) holder;
        vh.titleText.setText(item.getAlbumName());
        // Assumes every album carries a non-null user.
        vh.descText.setText(item.getUser().getNick());
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 标记为已查看
                AlbumUpdateMap.getInstance().add(item);
                AlbumUpdateMap.getInstance().save();
                // Hides the label at once rather than waiting for a rebind, because the map now
                // holds the album.
                vh.updateText.setVisibility(View.GONE);
                // 跳转到画册详情界面
                ReadAlbumActivity.launch(context, item, true);
            }
        });
        try {
            GlideUtil.getGlideFromContext(context)
                    .load(item.getPicUrl())
                    .apply(requestOptions)
                    .into(vh.coverImage);
        } catch (GlideUtil.GlideException e) {
            // A failed Glide lookup is only logged; the update label below is still set.
            e.printStackTrace();
        }
        // The label is set in both branches because recycled holders may carry the previous row's
        // visibility.
        if (AlbumUpdateMap.getInstance().hasUpdate(item.getId(), item.getLastUpdateTime())) {
            vh.updateText.setVisibility(View.VISIBLE);
        } else {
            vh.updateText.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resId = showAll ?
                R.layout.item_all_subscribed_album : R.layout.item_subscribed_album;
        View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return null;
    }

    @Override
    public void onUiModeChange(Resources.Theme theme, int uiMode) {
        if (themeSetter != null) {
            // Rebuilds from every view registered so far and applies the new UI mode to all of
            // them.
            themeSetter.build().apply(uiMode);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public MaskImageView coverImage;
        public ImageView shadowImage;
        public TextView titleText;
        public TextView descText;
        public TextView updateText;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.coverImage = (MaskImageView) rootView.findViewById(R.id.img_head);
            this.shadowImage = (ImageView) this.rootView.findViewById(R.id.shadow);
            this.titleText = (TextView) this.rootView.findViewById(R.id.tv_title);
            this.descText = (TextView) this.rootView.findViewById(R.id.tv_desc);
            this.updateText = (TextView) this.rootView.findViewById(R.id.tv_update);
            if (showAll) {
                shadowImage.setVisibility(View.GONE);
            }
            // Every holder adds its views to the single adapter-wide builder, so the builder
            // gathers views from all holders ever created, not just the visible ones.
            ThemeApplier.ThemeBuilder builder = themeSetter;
            builder.addTextColor(titleText, R.attr.bold_text_color);
            builder.addTextColor(descText, R.attr.time_text_color);
            builder.addMaskImage(coverImage);
        }
    }
}
