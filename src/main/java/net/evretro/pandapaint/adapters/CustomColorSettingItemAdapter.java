/*
 * Shows a vertical list of editable colour palettes; each row has a title, a default-palette radio
 * button, delete and share icons, and a nested ten-column grid of swatches run by
 * BaseColorSettingItemAdapter. A tap in a nested grid comes back through onColorSelected, which
 * records the selected point and forwards it to the ColorActionListener. The caller then writes
 * the chosen colour back with setColorAt, where point.x picks the palette row and point.y the
 * swatch slot. Row buttons carry their row position as a tag, so one shared onClick sends delete,
 * default and share requests to the listener by index. Each change calls notifyDataSetChanged,
 * which rebinds every row so each nested grid gets current colours, lock state and selection.
 */
package net.evretro.pandapaint.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.theme.ThemeUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 自定义调色板Item适配器
 */

public class CustomColorSettingItemAdapter extends RecyclerView.Adapter<CustomColorSettingItemAdapter.MyViewHolder> implements BaseColorSettingItemAdapter.OnColorSelectedListener, View.OnClickListener {

    private Activity         mActivity;

    private ArrayList<BaseColorModel> mColorModels;
    /**
     * Starts at (-1, -1), which matches no row or slot; on every bind the current value is handed
     * to each nested grid.
     */
    private Point            mSelectedPoint = new Point(-1, -1);

    private ColorActionListener mActionListener;


    public CustomColorSettingItemAdapter(Activity context, ArrayList<BaseColorModel> models, ColorActionListener listener) {
        this.mActivity = context;
        this.mColorModels = models;
        this.mActionListener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView  recyclerView;

        private TextView titleView;

        private RadioButton defaultRadio;

        private ImageView deleteView;

        private ImageView shareView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView  = itemView.findViewById(R.id.recyclerView);
            titleView     = itemView.findViewById(R.id.item_title_tv);
            defaultRadio  = itemView.findViewById(R.id.set_default_rb);
            deleteView    = itemView.findViewById(R.id.delete_iv);
            shareView     = itemView.findViewById(R.id.share_iv);

            // Ten swatches per row; MyItemDecoration hard-codes the same count of 10, so the two
            // must change together.
            GridLayoutManager manager = new GridLayoutManager(mActivity, 10);
            recyclerView.setLayoutManager(manager);
            // The 4 dp gap is converted to pixels before it reaches the decoration.
            recyclerView.addItemDecoration(new MyItemDecoration(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(4.0F)));

        }
    }

    public class MyItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 0;

        public MyItemDecoration(int spacing) {

            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);

            // With ten columns, position 13 gets a left gap (13 % 10 = 3) and a top gap (13 > 9);
            // position 10 gets only a top gap, and position 0 gets none.
            int position = parent.getChildAdapterPosition(view);

            outRect.left = (position % 10) == 0 ? 0 : spacing; // 最左边的item不设置左间距

            outRect.top  = position > 9 ? spacing : 0; // 第一行不设置顶部间距
            outRect.right = 0;
            outRect.bottom = 0;

        }
    }

    public void setSelectedPoint(Point selectedPoint) {

        this.mSelectedPoint = selectedPoint;
    }


    /**
     * point.x must index an existing palette, otherwise nothing happens; the model is edited in
     * place and then every row is redrawn.
     */
    public void setColorAt(Point point, int value) {

        if (mColorModels != null && point.x < mColorModels.size()) {

            BaseColorModel model = mColorModels.get(point.x);

            int[] colors = model.getColors();

            // 不足20个颜色时补齐到20个，空位用占位值填充
            if (colors.length < 20) {

                int[] newColors = new int[20];

                for (int i = 0; i < 20; i++) {

                    newColors[i] =  i < colors.length ? colors[i] : -20000000;
                }

                // The padded array replaces the model's own array, so the write below lands in the
                // stored model and not in a discarded copy.
                mColorModels.get(point.x).setColors(newColors);
                colors = newColors;
            }


            if (colors != null) {

                // Writes value only at index point.y; a y outside 0 to length-1 leaves the palette
                // unchanged.
                for (int i = 0; i < colors.length; i++) {
                    if (i == point.y) {
                        colors[i] = value;
                        break;
                    }
                }
            }

            // Only an edit to the default palette posts the model itself as an EventBus event.
            if (model.isDefaultTag()) {

                EventBus.getDefault().post(model);
            }

            notifyDataSetChanged();
        }
    }

    public void setColorModels(ArrayList<BaseColorModel> models) {
        this.mColorModels = models;
    }

    public ArrayList<BaseColorModel> getColorModels() {
        return mColorModels;
    }

    @Override
    public int getItemCount() {
        return mColorModels == null ? 0 : mColorModels.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.layout_custom_color_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final BaseColorModel   model = mColorModels.get(position);
        String title = model.getTitle();
        if (title == null || title.isEmpty()) {
            title = StringDecoder.decode("");
        }
        holder.titleView.setText(title);

        // Delete appears only for palettes that are neither default nor system; share is hidden
        // only for system palettes.
        holder.deleteView.setVisibility(View.GONE);
        if (!model.isDefaultTag() && !model.isSystemColor()) {
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        holder.shareView.setVisibility(model.isSystemColor() ? View.GONE : View.VISIBLE);

        if (model.isDefaultTag()) {
            holder.defaultRadio.setTextColor(ThemeUtils.resolveAttrFromContext(mActivity, R.attr.colorAccent).data);
            holder.defaultRadio.setChecked(true);
        } else {
            holder.defaultRadio.setTextColor(ThemeUtils.resolveAttrFromContext(mActivity, R.attr.name_text_color).data);
            holder.defaultRadio.setChecked(false);
        }

        // The nested adapter is created once per holder and survives recycling; this adapter is
        // its colour-selected listener.
        BaseColorSettingItemAdapter adapter = (BaseColorSettingItemAdapter) holder.recyclerView.getAdapter();
        if (adapter == null) {

            adapter = new BaseColorSettingItemAdapter(mActivity, null, this);
            holder.recyclerView.setAdapter(adapter);
        }

        if (adapter != null) {
            // Holders are recycled across rows, so row index, selection and lock state must be
            // reset on every bind; system palettes are locked.
            adapter.setSelectedColumn(position);
            adapter.setSelectedPoint(mSelectedPoint);
            adapter.setLocked(model.isSystemColor());
        }

        if (holder.recyclerView.getAdapter() instanceof BaseColorSettingItemAdapter) {

            BaseColorSettingItemAdapter colorSettingItemAdapter = (BaseColorSettingItemAdapter) holder.recyclerView.getAdapter();
            colorSettingItemAdapter.setColors(model.getColors());
            colorSettingItemAdapter.notifyDataSetChanged();
        }

        // Tags hold the position at bind time; onClick and the long-press handler read them back
        // to tell the listener which row was hit.
        holder.deleteView.setTag(position);
        holder.defaultRadio.setTag(position);
        holder.shareView.setTag(position);
        holder.titleView.setTag(position);

        holder.deleteView.setOnClickListener(this);
        holder.defaultRadio.setOnClickListener(this);
        holder.shareView.setOnClickListener(this);
        holder.titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The long press is consumed by returning true even when ignored for system
                // palettes.
                if (mActionListener != null && !model.isSystemColor()) {

                    mActionListener.onLongPress((Integer) view.getTag());
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_iv:
                if (mActionListener != null) {
                    mActionListener.onDelete((Integer) view.getTag());
                }
                break;
            case R.id.set_default_rb:
                if (mActionListener != null) {
                    mActionListener.onSetDefault((Integer) view.getTag());
                }
                break;
            case R.id.share_iv:
                if (mActionListener != null) {
                    mActionListener.onShare((Integer) view.getTag());
                }
                break;
        }
    }

    @Override
    public void onColorSelected(Point selectedPoint, int selectedColor) {

        // The selection is only recorded when a listener exists; the full refresh pushes the new
        // point into every nested grid.
        if (mActionListener != null) {
            mSelectedPoint = selectedPoint;
            mActionListener.onColorPicked(selectedPoint, selectedColor);
            notifyDataSetChanged(); // 刷新
        }
    }

    /**
     * Titles come back in row order, null titles included as they are.
     */
    public ArrayList<String> getTitles() {

        ArrayList<String> titles = new ArrayList<>();

        for (int i = 0; i < mColorModels.size(); i++) {

            titles.add(mColorModels.get(i).getTitle());
        }

        return titles;
    }

    /**
     * Each "which" is the row index taken from the tapped view's tag.
     */
    public interface ColorActionListener {

        void onColorPicked(Point point, int value);

        void onDelete(int which);
        void onLongPress(int which);
        void onShare(int which);

        void onSetDefault(int which);
    }
}
