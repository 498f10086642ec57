/*
 * Lists the user's IM groups as conversation rows. For each group model it fetches the group
 * conversation from the IM SDK, wraps it in a ConversationItem, and fills the avatar, name,
 * last-message summary, time and an unread badge. Binding calls contains on selectedIds, so
 * setSelectedIds must be called before the first bind. A row click rebuilds the ConversationItem
 * from the model tagged on the row and sends it to one of two listener callbacks, depending on
 * login state. Holders register their views on one shared ThemeBuilder, and onUiModeChange
 * re-applies it.
 */
package net.evretro.pandapaint.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessageStatus;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.im.model.BaseMessage;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.model.ConversationItem;
import net.evretro.pandapaint.im.model.PtwGroupDetailInfoModel;
import net.evretro.pandapaint.im.support.TimeFormatter;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeChangeListener;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;

public class MyImGroupListAdapter extends RecyclerView.Adapter<MyImGroupListAdapter.ConViewHolder> implements View.OnClickListener, ThemeChangeListener {
    private List<PtwGroupDetailInfoModel> models;
    private Context context;
    private OnConversationActionListener listener;
    private ThemeApplier.ThemeBuilder themeManager;
    /**
     * Conversation ids that are drawn as selected, matched against each item's getConversationId.
     */
    private ArrayList<String> selectedIds;

    public interface OnConversationActionListener {
        void onConversationClick(BaseMessage msg);

        void onConversationSelect(BaseMessage msg);
    }


    /**
     * The models list is kept by reference, and a null list counts as zero rows.
     */
    public MyImGroupListAdapter(Context context, List<PtwGroupDetailInfoModel> models, OnConversationActionListener listener) {
        this.models = models;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ConViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(context).inflate(R.layout.qq_item_conversation, viewGroup, false);
        return new ConViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConViewHolder viewHolder, int i) {
        PtwGroupDetailInfoModel model = models.get(i);
        // Recycled rows would keep the checkbox state, so each bind unchecks it, hides it and
        // removes its listener.
        viewHolder.checkBox.setChecked(false);
        viewHolder.checkBox.setVisibility(View.GONE);
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // A null model skips all filling but still gets a null tag, which onClick ignores.
        if (model != null) {
            // The conversation is looked up from the group id on every bind, not cached in the
            // model.
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, model.getGroupId());
            ConversationItem item = new ConversationItem(conversation);
            try {
                // the same options also back the error request that loads the default placeholder
                com.bumptech.glide.request.BaseRequestOptions requestOptions = new RequestOptions()
                        .fitCenter()
                        .error(context.getResources().getDrawable(R.mipmap.default_group_head_placeholder))
                        .transform(new CircleCrop());
                // This request loads the default placeholder resource as a circle-cropped
                // thumbnail, shown while the main image loads.
                com.bumptech.glide.RequestBuilder errorRequest = GlideUtil.getGlideFromContext(context)
                        .load(R.mipmap.default_group_head_placeholder)
                        .apply(requestOptions.circleCrop());
                // The main image source is the model's getIntroduction value.
                GlideUtil.getGlideFromContext(context)
                        .load(model.getIntroduction())
                        .apply(requestOptions)
                        .thumbnail(errorRequest)
                        .into(viewHolder.avatar);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            viewHolder.nameText.setText(model.getGroupName());
            // With no last message, the summary is built as if for a successfully sent message.
            TIMMessageStatus status = TIMMessageStatus.SendSucc;
            ChatMessageItem message = item.getMessage();
            if (message != null && message.message != null) {
                status = message.message.status();
            }
            viewHolder.lastMessageText.setText(item.buildSummary(status));
            viewHolder.timeText.setText(TimeFormatter.formatTimestampCompact(item.getLastMessageTime()));
            // The badge number is taken from getSortTime.
            long unreadNum = item.getSortTime();
            boolean isSelect = selectedIds.contains(item.getConversationId());
            int themeColor = ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data;
            // Selected rows draw the badge in fixed grey, and the others use the theme accent
            // colour.
            int unreadBackgroundColor = isSelect ? 0xffcccccc : themeColor;
            // For example, 0 and selected shows the ic_not_receive icon with no text, 0 and
            // unselected hides the badge, 7 uses point1 with text 7, 42 uses point2 with 42, and
            // 150 uses point2 with the time_more string.
            if (unreadNum <= 0) {
                if (isSelect) {
                    viewHolder.unreadText.setVisibility(View.VISIBLE);
                    viewHolder.unreadText.setBackground(ThemeUtils.createTintedDrawable(context, R.mipmap.ic_not_receive, unreadBackgroundColor));
                    viewHolder.unreadText.setText("");
                } else {
                    viewHolder.unreadText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.unreadText.setVisibility(View.VISIBLE);
                String text = String.valueOf(unreadNum);
                if (unreadNum < 10) {
                    viewHolder.unreadText.setBackground(ThemeUtils.createTintedDrawable(context, R.drawable.point1, unreadBackgroundColor));
                } else {
                    viewHolder.unreadText.setBackground(ThemeUtils.createTintedDrawable(context, R.drawable.point2, unreadBackgroundColor));
                    if (unreadNum > 99) {
                        text = context.getString(R.string.time_more);
                    }
                }
                viewHolder.unreadText.setText(text);
            }

            // The display name is stored on the avatar under the imageView_tag key.
            viewHolder.avatar.setTag(R.id.imageView_tag, item.getDisplayName());
        }
        // onClick reads the model back from this tag, so it is set even when the model is null.
        viewHolder.itemView.setTag(model);
    }

    /**
     * Keeps the list by reference without notifying, so rows show new selections only after they
     * are rebound.
     */
    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts when rows move.
        return position;
    }

    @Override
    public void onClick(View v) {
        // Rows bound to a null model have a null tag and do nothing when tapped.
        if (v.getTag() == null) return;
        // Only a view whose id is conversation_item is handled; any other id falls through.
        switch (v.getId()) {
            case R.id.conversation_item:
                PtwGroupDetailInfoModel model = (PtwGroupDetailInfoModel) v.getTag();
                TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, model.getGroupId());
                ConversationItem item = new ConversationItem(conversation);
                // When logged in the item goes to onConversationSelect, and otherwise to
                // onConversationClick.
                if (IMManager.getInstance().isLoggedIn()) {
                    if (listener != null) listener.onConversationSelect(item);
                } else {
                    if (listener != null) listener.onConversationClick(item);
                }
                break;
        }
    }

    @Override
    public void onUiModeChange(Resources.Theme theme, int uiMode) {
        // The builder exists only once the first holder has been created, so an earlier mode
        // change does nothing.
        if (themeManager != null) {
            themeManager.build().apply(uiMode);
        }
    }

    public class ConViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as the inherited itemView field, which it shadows.
         */
        public View itemView;
        private AppCompatCheckBox checkBox;
        public TextView nameText;
        public MaskImageView avatar;
        public TextView lastMessageText;
        public TextView timeText;
        public TextView unreadText;

        public ConViewHolder(View view) {
            super(view);
            itemView = view;
            checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkBox_select);
            nameText = (TextView) view.findViewById(R.id.name);
            avatar = (MaskImageView) view.findViewById(R.id.dynamic_userIcon);
            lastMessageText = (TextView) view.findViewById(R.id.last_message);
            timeText = (TextView) view.findViewById(R.id.message_time);
            unreadText = (TextView) view.findViewById(R.id.unread_num);
            // The adapter itself handles clicks for every row, telling rows apart through the
            // model tag.
            view.setOnClickListener(MyImGroupListAdapter.this);
            view.setLongClickable(true);

            // Created by the first holder and shared by every later one, which requires the
            // context to be an Activity.
            if (themeManager == null) {
                themeManager = new ThemeApplier.ThemeBuilder((Activity) context);
            }

            // These background tints and text colours come from theme attributes and are
            // re-applied on each ui mode change.
            themeManager.addViewTint(itemView, R.attr.item_clor);
            themeManager.addTextColor(nameText, R.attr.name_text_color);
            themeManager.addTextColor(lastMessageText, R.attr.normal_text_color);
            themeManager.addTextColor(timeText, R.attr.time_text_color);
            themeManager.addMaskImage(avatar);
        }
    }
}
