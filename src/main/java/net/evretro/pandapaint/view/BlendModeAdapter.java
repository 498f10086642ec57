/*
 * Shows the blend mode names held by the owning settings dialog as RecyclerView rows and
 * highlights the row whose position equals the dialog's selected blend index. Both the names and
 * the index live on the dialog, so the adapter keeps no data of its own and has to be rebound
 * after either one changes. Each bound row carries its position as a tag and gets a click listener
 * that reads the tag back.
 */
package net.evretro.pandapaint.view;

import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;

class BlendModeAdapter extends RecyclerView.Adapter {

    final LayerSettingView layerSettingView;

    BlendModeAdapter(LayerSettingView layerSettingView) {
        this.layerSettingView = layerSettingView;
    }

    @Override
    public int getItemCount() {
        if (layerSettingView.blendModeNames == null) {
            return 0;
        } else {
            return layerSettingView.blendModeNames.length;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LayerSettingView.ItemViewHolder holder1 = (LayerSettingView.ItemViewHolder) holder;
        holder1.text.setText(layerSettingView.blendModeNames[position]);
        // Setting the row as selected switches on the rounded background built in
        // onCreateViewHolder. INVISIBLE keeps the flag's space, so the row text does not shift.
        if (position == layerSettingView.selectedBlendIndex){
            holder1.selectFlag.setVisibility(View.VISIBLE);
            holder1.itemView.setSelected(true);
        } else {
            holder1.selectFlag.setVisibility(View.INVISIBLE);
            holder1.itemView.setSelected(false);
        }
        // This tag has to be set on every bind, because a recycled row view can move to a
        // different position.
        holder1.itemView.setTag(position);
        holder1.itemView.setOnClickListener(new BlendModeClickListener(BlendModeAdapter.this));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(layerSettingView.getContext())
                .inflate(R.layout.spinner_drop_down_item, parent, false);
        StateListDrawable drawable = new StateListDrawable();
        // Only the selected state gets a fill: a 4dp rounded shape in the theme's
        // replied_comment_bg colour. Unselected rows have no background.
        drawable.addState(new int[]{android.R.attr.state_selected}, ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(4), ThemeUtils
                .resolveAttrFromContext(layerSettingView.getContext(), R.attr.replied_comment_bg).data));
        drawable.addState(new int[]{-android.R.attr.state_selected}, null);
        view.setBackground(drawable);
        return new LayerSettingView.ItemViewHolder(view);
    }
}
