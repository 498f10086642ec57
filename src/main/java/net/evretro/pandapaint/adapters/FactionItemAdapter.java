/*
 * Lays out topics as square cover tiles sized to a fifth of AppState.canvasWidth, each with a
 * title of up to two lines, and opens TopicDetailActivity for the tapped topic. setContext has to
 * be called before rows are created or bound, because inflation, image loading and the click
 * handler all use the stored context. setTopics only swaps the list reference and does not refresh
 * the view, so the caller has to notify after it.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.TopicDetailActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.utils.GlideUtil;

public class FactionItemAdapter extends RecyclerView.Adapter<FactionItemAdapter.ViewHolder> {
    private List<TopicBean.DataBean> topics;

    private Context context;

    /**
     * onCreateViewHolder inflates with this context and binding loads images and starts activities
     * with it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ViewGroup.LayoutParams itemParam = holder.itemRoot.getLayoutParams();
        // Example: a canvasWidth of 1080 gives tiles and covers of 216 by 216 pixels; the int cast
        // drops any fraction. The size is set on every bind.
        itemParam.height = itemParam.width = (int) (AppState.canvasWidth / 5.0F);

        ViewGroup.LayoutParams avatarParam = holder.coverImage.getLayoutParams();
        avatarParam.width = avatarParam.height = (int) (AppState.canvasWidth / 5.0F);
        // getItemViewType always returns 1, so binding always takes the topic branch and case 2
        // does nothing.
        switch (getItemViewType(position)) {
            case 2:
                break;
            case 1:
            default:
                TopicBean.DataBean topic = topics.get(position);
                // A null topic leaves the recycled tile's previous cover, title and click handler
                // in place.
                if (topic != null) {
                    RequestOptions requestOptions = new RequestOptions()
                            .centerInside();
                    try {
                        GlideUtil.getGlideFromContext(context).load(topic.getCoverUrl()).apply(requestOptions).into(holder.coverImage);
                    } catch (GlideUtil.GlideException e) {
                        e.printStackTrace();
                    }
                    holder.titleText.setMaxLines(2);
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(topic.getName());

                    // The lambda captures this topic, so each bind replaces the handler with one
                    // for the current tile.
                    holder.itemRoot.setOnClickListener(view -> {
                        TopicDetailActivity.start(context, topic, 0);
                    });
                }
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fraction, parent, false);
        return new ViewHolder(view);
    }

    public void setTopics(List<TopicBean.DataBean> list) {
        this.topics = list;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0.
        if ((topics != null) && (topics.size() != 0)) {
            return topics.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Holds the tile root, its cover image and its title view, looked up once per inflated tile.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itemRoot;
        private ImageView coverImage;
        private AppCompatTextView titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            coverImage = (ImageView) itemView.findViewById(R.id.imageView_head);
            titleText = (AppCompatTextView) itemView.findViewById(R.id.textView_title);
        }
    }
}
