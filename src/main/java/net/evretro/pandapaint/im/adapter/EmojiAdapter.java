/*
 * Shows a grid of emoji images, eight square cells to a row, each loaded by name from a fixed
 * prefix with disk caching turned off. The name is also stored as the image's tag, so the shared
 * click listener can tell which emoji was tapped.
 */
package net.evretro.pandapaint.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.utils.GlideUtil;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

    private List<String> emojiNames;
    private View.OnClickListener clickListener;
    private int padding;
    private Context context;

    @Override
    public void onBindViewHolder(EmojiViewHolder emojiViewHolder, int position) {

        final String emojiName = emojiNames .get(position);
        try {
            RequestOptions requestOptions = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE);
            // The URL is the decoded prefix followed by the emoji name, and load errors reported
            // by GlideUtil are only printed.
            GlideUtil.getGlideFromContext(context).load(StringDecoder.decode("") + emojiName).apply(requestOptions).into(emojiViewHolder.imageView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        emojiViewHolder.imageView.setTag(R.id.imageView_tag, emojiName);
    }

    public EmojiViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        ImageView view = new ImageView(context);
        // The cell width is the canvas width minus 16dp, divided by eight. For example, a 1080 px
        // canvas with 16dp = 48 px gives (1080 - 48) / 8 = 129 px, and integer division drops any
        // remainder.
        int width = (AppState.canvasWidth - SmartUtil.dp2px(16f)) / 8;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, width));
        view.setPadding(padding, padding, padding, padding);
        return new EmojiViewHolder(view);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return emojiNames == null ? 0 : emojiNames.size();
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;

        public EmojiViewHolder(View view) {
            super(view);
            imageView = (ImageView) view;
            // The listener is read when the holder is built, so a listener set later does not
            // reach existing holders.
            imageView.setOnClickListener(clickListener);
        }
    }

}
