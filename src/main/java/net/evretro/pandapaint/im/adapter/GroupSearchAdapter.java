/*
 * Shows group search results, and each row has a round group avatar, the group name, a member
 * count against the limit, the introduction and an add button whose label follows the joined
 * state. Every holder sets its two click listeners once, and they find their group through the
 * view tags that each bind refreshes, so a recycled row reports the group it currently shows.
 * Nothing is shown until setGroups provides a list, and a null list counts as zero rows.
 */
package net.evretro.pandapaint.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.net.bean.GroupDetailBean;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;

public class GroupSearchAdapter extends RecyclerView.Adapter<GroupSearchAdapter.MyViewHolder> {

    private Context context;
    private List<GroupDetailBean> groups;
    private OnGroupActionListener listener;

    public interface OnGroupActionListener {
        void onGroupClick(GroupDetailBean group);//整个view点击

        /**
         * Fired from the add button whether or not the group is already joined, because binding
         * keeps the button enabled.
         */
        void onAddClick(GroupDetailBean group);
    }

    /**
     * Keeps the caller's list by reference and redraws all rows.
     */
    public void setGroups(List<GroupDetailBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * No list is taken here; setGroups must be called before any rows appear.
     */
    public GroupSearchAdapter(Context context, OnGroupActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_search_group, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        final GroupDetailBean bean = groups.get(i);
        viewHolder.groupNameText.setText(bean.getName());
        // The member count and limit are joined as text with a decoded string between them.
        viewHolder.memberCountText.setText(bean.getMemberCount() + StringDecoder.decode("") + bean.getMemberLimit());
        viewHolder.descText.setText(bean.getIntroduction());
        // The placeholder and error images are both the default group head, cropped to a circle,
        // and a Glide setup failure is only printed.
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.mipmap.default_group_head_placeholder)
                    .error(R.mipmap.default_group_head_placeholder)
                    .transform(new CircleCrop());
            GlideUtil.getGlideFromContext(context)
                    .load(bean.getFaceUrl())
                    .apply(requestOptions)
                    .into(viewHolder.avatar);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        // The label and enabled state are reset on each bind because holders are recycled, then
        // the label is chosen from isJoined.
        viewHolder.addButton.setText(ResourceHelper.getString(R.string.group_add_btn));
        viewHolder.addButton.setEnabled(true);
        if (bean.isJoined()) {
            viewHolder.addButton.setText(ResourceHelper.getString(R.string.group_added_btn));
        } else {
            viewHolder.addButton.setText(ResourceHelper.getString(R.string.group_add_btn));
        }
        // These tags are the only link from the holder's listeners to the bound group, so they
        // must be set on every bind.
        viewHolder.bgView.setTag(bean);
        viewHolder.addButton.setTag(bean);
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private MaskImageView avatar;
        private LinearLayout bgView;
        private TextView groupNameText;
        private TextView memberCountText;
        private TextView addButton;
        private TextView descText;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.group_avatar);
            bgView = itemView.findViewById(R.id.bg_view);
            groupNameText = itemView.findViewById(R.id.group_name_textview);
            memberCountText = itemView.findViewById(R.id.group_member_textview);
            addButton = itemView.findViewById(R.id.add_btn);
            // The 5dp-radius background colour comes from a decoded string that Color.parseColor
            // must accept, or building the holder throws.
            addButton.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(5.0F),
                    Color.parseColor(StringDecoder.decode(""))));
            descText = itemView.findViewById(R.id.group_desc_text_view);

            // The listener is set once per holder; before the first bind the tag is null and the
            // click is ignored.
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupDetailBean bean = (GroupDetailBean) v.getTag();
                    if (listener != null && bean != null) {
                        listener.onGroupClick(bean);
                    }
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupDetailBean bean = (GroupDetailBean) v.getTag();
                    if (listener != null && bean != null) {
                        listener.onAddClick(bean);
                    }
                }
            });
        }
    }
}
