/*
 * Shows a palette's colours as a row of swatches and reports a released press on a swatch as that
 * colour to the registered listener. The colour array comes from applyPalette. The constructor
 * calls it with null, so the card selected in ColorPaletteManager is shown first, and later calls
 * swap in a model's colours. Either source is passed through removeEmptyColors. Binding tints each
 * swatch's gradient background and stores the colour as the press layout's tag.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.view.ClickAnimRelativeLayout;

/**
 * 颜色方案的适配器。
 */

public class TopPaletteViewAdapter extends RecyclerView.Adapter<TopPaletteViewAdapter.MyViewHolder> implements View.OnClickListener {

    private OnColorSelectedListener colorListener;
    private Context context;
    /**
     * Colours currently shown, one per item, replaced as a whole by applyPalette; getItemCount
     * treats null as zero items.
     */
    private int[] colors;

    public TopPaletteViewAdapter(Context context) {
        this.context = context;
        applyPalette(null);
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.color_pick_rect_for_color_top_palette, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Only a GradientDrawable background can be tinted. mutate() gives this view its own
        // drawable state, so setting the colour does not change other views that share the same
        // background resource.
        Drawable drawable = holder.basicColorView.getBackground();
        if (drawable != null && drawable instanceof GradientDrawable) {
            ((GradientDrawable) holder.basicColorView.getBackground().mutate()).setColor(colors[position]);
        }
        holder.clickAnimLayout.setTag(colors[position]);
        // A new press listener is set on every bind, replacing the one a recycled holder had for
        // its earlier position. Nothing is reported while no colour listener is registered.
        holder.clickAnimLayout.setClickListener(new ClickAnimRelativeLayout.OnPressListener() {
            @Override
            public void onPressReleased() {
                if (colorListener != null) {
                    colorListener.onColorSelected(colors[position]);
                }
            }
        });
    }

    /**
     * Only replaces the array and never calls notifyDataSetChanged, so callers must refresh the
     * list themselves after switching palettes.
     */
    public void applyPalette(BaseColorModel model) {

        colors = model == null ? ColorPaletteManager.getInstance().getSelectedCard().getColors() : model.getColors();
        colors = ColorPaletteManager.getInstance().removeEmptyColors(colors);
    }

    public void setColorSelectedListener(OnColorSelectedListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.length;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public interface OnColorSelectedListener {

        void onColorSelected(int color);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View basicColorView;
        Button coverButton;
        ClickAnimRelativeLayout clickAnimLayout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            basicColorView = itemView.findViewById(R.id.basic_color);
            coverButton = (Button) itemView.findViewById(R.id.cover_btn);
            clickAnimLayout = (ClickAnimRelativeLayout) itemView.findViewById(R.id.clickAnimRelativeLayout);
        }
    }
}
