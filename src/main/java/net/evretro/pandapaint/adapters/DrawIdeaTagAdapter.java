/*
 * Shows DrawIdea names as rounded tag chips. replaceIdeas swaps the list contents and refreshes.
 * Each holder builds its own background and text colours for the selected and default states, and
 * binding marks every chip selected, so every chip shows the accent background with white text.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;

public class DrawIdeaTagAdapter extends RecyclerView.Adapter<DrawIdeaTagAdapter.ViewHolder> {

    /**
     * Used to inflate rows and to resolve colorAccent for the chip background.
     */
    private Context context;

    private ArrayList<DrawIdea> tags;

    public DrawIdeaTagAdapter(Context context) {
        this.context = context;
    }

    /**
     * The internal list is created once and reused; a null argument keeps the current contents but
     * still refreshes.
     */
    public void replaceIdeas(ArrayList<DrawIdea> tags) {
        if (null == this.tags) {
            this.tags = new ArrayList<DrawIdea>();
        }
        if (tags != null) {
            this.tags.clear();
            this.tags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DrawIdeaTagAdapter.ViewHolder holder, int position) {
        holder.tagText.setVisibility(View.VISIBLE);
        DrawIdea data = tags.get(position);
        holder.tagText.setText(data.getName());
        // Selection is forced on for every bound row, which picks the accent background and white
        // text from the state lists built in the holder.
        holder.tagRoot.setSelected(true);
    }

    @Override
    public DrawIdeaTagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_tag, parent, false);
        return new DrawIdeaTagAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View tagRoot;
        TextView tagText;
        public ViewHolder(View view) {
            super(view);
            tagRoot = view;
            StateListDrawable background = new StateListDrawable();
            // Selected state: a 4dp rounded fill in the theme's colorAccent. The empty state set
            // below matches any state, so it has to come after this one because StateListDrawable
            // uses the first match.
            background.addState(new int[]{android.R.attr.state_selected}, ThemeDrawables
                    .createSolidRoundedDrawable(SmartUtil.dp2px(4.0F), ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data));
            background.addState(new int[] {}, ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(4.0F), 0xfff7f8fa));
            tagRoot.setBackground(background);
            tagText = (TextView) view.findViewById(R.id.textView_tag);
            // Text colour follows the same states: white when selected, grey otherwise.
            tagText.setTextColor(ThemeUtils.createColorStateList(new int[] {Color.WHITE, 0xff646466}, new int[] {android.R.attr.state_selected}, new int[] {}));
        }
    }
}
