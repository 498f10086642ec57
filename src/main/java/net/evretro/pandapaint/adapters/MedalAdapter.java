/*
 * Displays a user's medals, loading the colour picture for earned medals and the gray picture for
 * unearned ones. Every row shares the inherited clickListener and carries its MedalBean as a tag.
 * An upgrade marker is managed only when the set userId matches the logged-in user.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.net.bean.MedalBean;
import net.evretro.pandapaint.utils.GlideUtil;

public class MedalAdapter extends BaseAdapter<MedalBean, MedalAdapter.ViewHolder> {
    /**
     * Starts at 0 until setUserId is called, and is compared with the logged-in user's id on each
     * bind.
     */
    private int userId;

    public MedalAdapter(Context context) {
        super(context, R.layout.item_medal);
    }

    @Override
    protected MedalAdapter.ViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MedalAdapter.ViewHolder holder, final int postion) {
        MedalBean medalBean = items.get(postion);
        // The shared handler reads the medal from the tag set on the next line.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setTag(medalBean);
        try {
            // Earned medals load the colour picture, and unearned medals load the gray one.
            if (medalBean.isIsGetted()) {
                GlideUtil.getGlideFromContext(context).load(medalBean.getPicUrl())
                        .into(holder.medalIcon);
            } else {
                GlideUtil.getGlideFromContext(context).load(medalBean.getPicGrayUrl())
                        .into(holder.medalIcon);
            }
            // Upgrade icon visibility is changed only on the user's own medal page.
            if (AppState.loginUser.getId() == userId) {
                // The marker shows only for an earned medal that is not yet top level.
                if (!medalBean.isIsGetted() || medalBean.isTopLevel()) {
                    holder.upgradeIcon.setVisibility(View.GONE);
                } else {
                    holder.upgradeIcon.setVisibility(View.VISIBLE);
                }
            }
            // Because this line is inside the try, a GlideException thrown above also skips
            // setting the name.
            holder.nameText.setText(medalBean.getName());
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }


    /**
     * Should be set before rows are bound, since every bind compares against it.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView medalIcon;
        private ImageView upgradeIcon;
        private TextView nameText;
        public ViewHolder(View itemView) {
            super(itemView);
            medalIcon = itemView.findViewById(R.id.iv_medal);
            upgradeIcon = itemView.findViewById(R.id.iv_medal_upgrade);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }
}
