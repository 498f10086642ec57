package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.ResourceHelper;

/**
 * Adapter for one column of colour swatches, showing at least 20 cells. A cell's colour comes from
 * the colors array, and positions past the array or holding the sentinel are drawn transparent
 * with a 1 px outline in the themed line colour. The selected mark appears where selectedPoint
 * equals (selectedColumn, position). A tap, unless the adapter is locked or has no listener,
 * writes (selectedColumn, position) into the shared selectedPoint and reports the colour, with the
 * sentinel reported as 0. setSelectedPoint must be called before binding because binding reads its
 * fields.
 */
public class BaseColorSettingItemAdapter extends RecyclerView.Adapter<BaseColorSettingItemAdapter.ColorViewHolder> implements View.OnClickListener {
    private Activity activity;
    private boolean locked;
    private int[] colors;
    /**
     * Stored by reference and changed in place on each tap, so the caller's Point object and the
     * one passed to the listener are the same.
     */
    private Point selectedPoint;
    private OnColorSelectedListener colorListener;
    /**
     * x coordinate that identifies this adapter's column within selectedPoint.
     */
    private int selectedColumn = -1;

    public interface OnColorSelectedListener {
        void onColorSelected(Point point, int color);
    }

    public BaseColorSettingItemAdapter(Activity activity, int[] colors, OnColorSelectedListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.colorListener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // -20000000 marks an empty slot, drawn transparent with an outline
        int colorCode = -20000000;
        // The padding cells beyond the array, up to the 20 minimum, keep the sentinel and are
        // drawn transparent.
        if (this.colors != null && position < this.colors.length) {
            colorCode = this.colors[position];
        }
        boolean isTransparent = false;
        if (colorCode == -20000000) {
            colorCode = ResourceHelper.getColor(R.color.transparent);
            isTransparent = true;
        }
        Drawable bg = holder.background.getBackground();
        // Only GradientDrawable backgrounds are recoloured, and any other background is left
        // untouched.
        if (bg != null && bg instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) bg;
            Resources.Theme theme = this.activity.getTheme();
            TypedValue colorAttr = new TypedValue();
            theme.resolveAttribute(R.attr.all_line_gray, colorAttr, true);
            shape.setColor(colorCode);
            // setStroke takes pixels, so empty slots get a 1 px outline and coloured slots get
            // none.
            shape.setStroke(isTransparent ? 1 : 0, colorAttr.data);
        }
        if (this.selectedPoint.x == this.selectedColumn && this.selectedPoint.y == position) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }
        // Ten square cells per row: the screen width, minus SmartUtil.dp2px(40) and nine
        // SmartUtil.dp2px(4) gaps, divided by 10. Example: 1076 - 40 - 36 = 1000, so each cell is
        // 100.
        int cellWidth = (DensityUtils2.getScreenWidth(this.activity) - SmartUtil.dp2px(40.0f) - (SmartUtil.dp2px(4.0f) * 9)) / 10;
        ViewGroup.LayoutParams params = holder.background.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(-2, -2);
        }
        params.width = cellWidth;
        params.height = cellWidth;
        holder.background.setLayoutParams(params);
        // The position stored in the tag is what onClick reads back to find the tapped colour.
        holder.colorView.setTag(position);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(R.layout.color_view_for_base_color, parent, false);
        return new ColorViewHolder(view);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setSelectedPoint(Point point) {
        this.selectedPoint = point;
    }

    public void setSelectedColumn(int column) {
        this.selectedColumn = column;
    }

    @Override
    public int getItemCount() {
        int i = 0;
        if (this.colors != null) {
            i = this.colors.length;
        }
        // Example: 12 colours give 20 cells, and 25 colours give 25.
        return Math.max(i, 20);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_color) {
            if (this.locked) {
                return;
            }
            int position = ((Integer) v.getTag()).intValue();
            if (this.colorListener != null) {
                // No notify method is called here, so the selected mark is redrawn only when the
                // caller refreshes the adapter.
                this.selectedPoint.y = position;
                this.selectedPoint.x = this.selectedColumn;
                int resolvedColor = 0;
                // Padding positions past the array report 0, the same as the sentinel.
                int itemColor = (this.colors == null || position >= this.colors.length) ? 0 : this.colors[position];
                if (itemColor != -20000000) {
                    resolvedColor = itemColor;
                }
                this.colorListener.onColorSelected(this.selectedPoint, resolvedColor);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorView;
        View selectedMark;
        View background;

        public ColorViewHolder(View itemView) {
            super(itemView);
            View mParent = itemView;
            this.colorView = mParent.findViewById(R.id.base_color);
            this.selectedMark = mParent.findViewById(R.id.base_color_sel);
            this.background = mParent.findViewById(R.id.bg_view);
            // One adapter-level listener serves every cell, and onClick tells cells apart by the
            // tag set in onBindViewHolder.
            this.colorView.setOnClickListener(BaseColorSettingItemAdapter.this);
        }
    }
}
