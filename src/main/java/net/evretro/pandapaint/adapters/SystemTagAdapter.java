/*
 * Shows topic tags as a single-choice list whose selection state lives in the `TopicBean.DataBean`
 * objects, which the caller can reach through `getTopic` and `getSelectedTags`. In editable mode,
 * a tap toggles that tag, clears every other tag when the result is selected, refreshes, and posts
 * a `TopicPosition` with mode 1 on `EventBus`. In read-only mode, `initTopic` preselects the tag
 * named `selectedName` and posts the same event; taps never change selection.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.TopicPosition;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.utils.ToastHelper;

public class SystemTagAdapter extends RecyclerView.Adapter<SystemTagAdapter.SystemTagViewHolder> {

    private Context context;
    private TopicBean topic;
    private boolean readOnly;
    /**
     * Only consulted when `readOnly` is true, both for preselection and in the tap handler.
     */
    private String selectedName;

    public SystemTagAdapter(Context context, TopicBean topic, boolean readOnly, String selectedName) {
        this.context = context;
        // Because the constructor calls `initTopic`, a read-only adapter with a matching name
        // posts its `EventBus` event during construction.
        initTopic(topic, readOnly, selectedName);
    }

    /**
     * Clears the flags without notifying the adapter, so rows on screen keep their old look until
     * the caller refreshes.
     */
    public void clearSelection() {
        if (topic == null || topic.getData() == null) {
            return;
        }
        for (TopicBean.DataBean tag : topic.getData()) {
            tag.setSelected(false);
        }
    }

    public TopicBean getTopic() {
        return topic;
    }

    /**
     * Returns a new list on every call, in data order, and an empty list when there is no topic or
     * data.
     */
    public ArrayList<TopicBean.DataBean> getSelectedTags() {
        if (topic == null || topic.getData() == null) {
            return new ArrayList<>();
        }
        ArrayList<TopicBean.DataBean> tags = new ArrayList<>();
        for (TopicBean.DataBean tag : topic.getData()) {
            if (tag.isSelected()) {
                tags.add(tag);
            }
        }
        return tags;
    }

    @Override
    @NonNull
    public SystemTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.system_tag_layout_new, parent, false);
        return new SystemTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SystemTagViewHolder holder, int position) {
        // Assumes the topic and its data are non-null; `getItemCount` returns 0 otherwise, so
        // binding is not reached then.
        final TopicBean.DataBean dataBean = topic.getData().get(position);
        holder.nameText.setText(dataBean.getName());
        boolean selected = dataBean.isSelected();
        holder.nameText.setSelected(selected);
        // `INVISIBLE` rather than `GONE` keeps the icon's space, so row layout does not shift when
        // selection changes.
        holder.selectedIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // Unselected rows show the description on one line; the selected row shows it in full.
        holder.introText.setSingleLine(!selected);
        // Both branches set a colour because holders are recycled; the transparent branch removes
        // a highlight left by a selected row.
        holder.itemView.setBackgroundColor(selected? 0xFFF2F9FF : Color.TRANSPARENT);

        holder.introText.setText(dataBean.getDescription());
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In read-only mode a tap never changes selection and posts no event.
                if (readOnly) {
                    if (selectedName.equals(StringDecoder.decode(""))) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                    }
                } else {
                    // Tapping the selected tag deselects it and leaves nothing selected; the event
                    // is still posted with that tag.
                    dataBean.setSelected(!dataBean.isSelected());
                    if (dataBean.isSelected()) {
                        for (TopicBean.DataBean data : topic.getData()) {
                            // Other tags are identified through `DataBean.equals`, so two equal
                            // beans would both keep the new state.
                            if (!data.equals(dataBean)) {
                                data.setSelected(false);
                            }
                        }
                    }
                    // A full refresh is needed because clearing other tags changes rows other than
                    // the tapped one.
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new TopicPosition(dataBean, 1));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (topic == null || topic.getData() == null) {
            return 0;
        }
        return topic.getData().size();
    }

    public void initTopic(TopicBean topic, boolean readOnly, String selectedName) {
        this.topic = topic;
        this.readOnly = readOnly;
        this.selectedName = selectedName;
        // Preselection marks only the first tag whose name matches, leaves other flags unchanged,
        // and does not notify the adapter.
        if (readOnly && !TextUtils.isEmpty(selectedName) && topic != null && topic.getData() != null) {
            for (TopicBean.DataBean dataBean : topic.getData()) {
                // Each tag's name must be non-null, or this comparison throws.
                if (dataBean.getName().equals(selectedName)) {
                    dataBean.setSelected(true);
                    EventBus.getDefault().post(new TopicPosition(dataBean, 1));
                    break;
                }
            }
        }
    }

    static class SystemTagViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView selectedIcon;
        TextView introText;
        View parentView;

        SystemTagViewHolder(@NonNull View view) {
            super(view);
            nameText = view.findViewById(R.id.system_tag_tv);
            selectedIcon = view.findViewById(R.id.system_tag_iv);
            introText = view.findViewById(R.id.system_tag_intro);
            parentView = view.findViewById(R.id.sys_tag_parent);
        }
    }

}
