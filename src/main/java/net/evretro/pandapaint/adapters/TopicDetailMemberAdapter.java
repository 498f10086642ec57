/*
 * Lists topic members as round avatars with nicknames and opens a user's centre page when their
 * row is tapped. Rows come from the items list and context held by BaseAdapter, and the item
 * layout is passed to its constructor. Avatars load through the Glide instance GlideUtil returns
 * for the context.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class TopicDetailMemberAdapter extends BaseAdapter<BaseUser, TopicDetailMemberAdapter.ViewHolder> {

    public TopicDetailMemberAdapter(Context context) {
        super(context, R.layout.item_topic_detail_member);
    }

    @Override
    protected TopicDetailMemberAdapter.ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final BaseUser user = items.get(position);
        // A null entry is skipped without touching the holder's views.
        if (user == null) return;
        try {
            // The small default head image is shown while loading and when loading fails;
            // CircleCrop then crops the fitted image to a circle.
            RequestOptions options = ((RequestOptions) new RequestOptions()
                    .placeholder(R.drawable.small_default_head)
                    .error(R.drawable.small_default_head)
                    .fitCenter())
                    .transform(new CircleCrop());

            GlideUtil.getGlideFromContext(context)
                    .load(user.getAvatar())
                    .apply(options)
                    .into(holder.headImage);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        holder.nameText.setText(user.getNick());
        // The final user captured here supplies the id handed to FansHelper when the row is
        // clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansHelper.openUserCenter(context, user.getId());
            }
        });

    }

    protected  class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        TextView nameText;
        ImageView headImage;

        public ViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            nameText = (TextView) rootView.findViewById(R.id.tv_name);
            headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        }


    }
}
