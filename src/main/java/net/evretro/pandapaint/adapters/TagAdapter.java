/*
 * Shows topic tags as chips that allow one choice when `selectMode` is 1 and several otherwise,
 * with selection stored in the `TopicBean.DataBean` objects. Until `bindTopic` supplies a topic,
 * the adapter reports zero items. Each selection change, whether from a tap or from read-only
 * preselection, posts a `TopicPosition` carrying `selectMode` on `EventBus`. Each holder builds
 * its chip background and text colours in code as state lists keyed on the selected state, so
 * binding only has to set the root view's selected flag.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.TopicPosition;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ToastHelper;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    private Context context;
    private TopicBean topic;
    /**
     * A value of 1 makes selection exclusive; the value is also passed on in every posted event.
     */
    private int selectMode;
    private boolean readOnly;
    private String selectedName;

    public TagAdapter(Context context, int selectMode) {
        this.context = context;
        this.selectMode = selectMode;
    }

    public TopicBean getTopic() {
        return topic;
    }

    /**
     * Returns a new list on every call, in data order, and an empty list before a topic is bound.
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
    public TagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_tag, parent, false);
        TagAdapter.ViewHolder vh = new TagAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(TagAdapter.ViewHolder holder, int position) {
        // Forced visible on every bind, so a recycled holder never stays hidden.
        holder.tagText.setVisibility(View.VISIBLE);
        final TopicBean.DataBean dataBean = topic.getData().get(position);
        holder.tagText.setText(dataBean.getName());
        // The holder's state lists switch both the background and the text colour from this one
        // selected flag.
        holder.rootView.setSelected(dataBean.isSelected());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In read-only mode a tap never changes selection and posts no event.
                if (readOnly) {
                    if (selectedName.equals(StringDecoder.decode(""))) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                    }
                } else {
                    // In single mode, if A is selected and B is tapped, B becomes selected and A
                    // is cleared, and tapping B again leaves none selected; in other modes A and B
                    // both stay selected.
                    dataBean.setSelected(!dataBean.isSelected());
                    if (selectMode == 1 && dataBean.isSelected()) {
                        for (TopicBean.DataBean data : topic.getData()) {
                            if (!data.equals(dataBean)) {
                                data.setSelected(false);
                            }
                        }
                    }
                    // A full refresh is needed because single mode may have cleared rows other
                    // than the tapped one.
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new TopicPosition(dataBean, selectMode));
                }
            }
        });
    }

    public void bindTopic(TopicBean topic, boolean readOnly, String selectedName) {
        this.topic = topic;
        this.readOnly = readOnly;
        this.selectedName = selectedName;
        // Preselection marks only the first tag with a matching name and leaves other flags
        // unchanged; names must be non-null for the comparison.
        if (readOnly && !TextUtils.isEmpty(selectedName) && topic != null && topic.getData() != null) {
            for (TopicBean.DataBean dataBean : topic.getData()) {
                if (dataBean.getName().equals(selectedName)) {
                    dataBean.setSelected(true);
                    EventBus.getDefault().post(new TopicPosition(dataBean, selectMode));
                    break;
                }
            }
        }
        // Refreshes even when nothing matched, so the newly bound topic is always shown.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 before `bindTopic` or when the topic has no data, which keeps
        // `onBindViewHolder` from reading a null topic.
        return topic == null || topic.getData() == null ? 0 : topic.getData().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tagText;
        View rootView;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            StateListDrawable tagBack = new StateListDrawable();
            // A `StateListDrawable` uses the first state set that matches, so the selected entry
            // must come before the empty set, which matches every state.
            tagBack.addState(new int[]{android.R.attr.state_selected}, ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(4.0F),
                    ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data));
            tagBack.addState(new int[]{}, ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(4.0F), 0xFFF7F8FA));
            rootView.setBackground(tagBack);

            tagText = view.findViewById(R.id.textView_tag);
            // Colours pair with the state sets in order: the first applies when selected, the
            // second is the default.
            ColorStateList colorStateList = ThemeUtils.createColorStateList(new int[]{0xffffffff, 0xFF646466,},
                    new int[]{android.R.attr.state_selected},
                    new int[]{});
            tagText.setTextColor(colorStateList);
        }
    }
}
