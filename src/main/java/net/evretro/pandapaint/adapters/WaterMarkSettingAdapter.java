/*
 * Backs a horizontal water mark picker whose positions run as a fixed "none" cell at 0, the user's
 * water marks at 1 through data.size(), and an "add" cell last, so a data index is always position
 * minus one. Cell clicks reach onClick through the position stored in each view's tag. A click on
 * a cell updates the selection, which is held as both selectedItem and selectedId, redraws the
 * list and reports to AdapterListener, while delete and add taps only forward to the listener.
 * removeItem is the way back after a deletion: it drops the item and clears the selection if that
 * item was the one removed.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.WaterMarkResult;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.GlideUtil;

/**
 * 水印预设：第一格“无水印”，中间是用户的水印图，最后一格上传新水印。编辑模式下水印图可删除。
 */
public class WaterMarkSettingAdapter extends RecyclerView.Adapter<WaterMarkSettingAdapter.WaterMarkViewHolder>
        implements View.OnClickListener {

    public enum WaterMarkAdapterMode {
        NORMAL,
        EDIT
    }

    /**
     * Callbacks for the hosting screen; every call site checks listener for null first, so a null
     * listener just silences them.
     */
    public interface AdapterListener {
        void onDataChanged();

        /**
         * @param item 选中的水印，选“无水印”时为 null
         */
        void onItemSelected(WaterMarkResult.WaterMarkItem item);

        void onAddClicked();

        void onDeleteClicked(WaterMarkResult.WaterMarkItem item);
    }

    /**
     * 横向列表各项之间、两端留出相同的间距
     */
    public static class WaterMarkItemHorizontalDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public WaterMarkItemHorizontalDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // Worked example with space 20: the first cell gets left 20, inner edges get 10 on
            // each side so neighbours sit 20 apart, and the last cell gets right 20; a lone cell
            // is both first and last and gets 20 on each side.
            int position = parent.getChildAdapterPosition(view);
            outRect.left = position == 0 ? space : space / 2;
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            // With no adapter attached, no cell counts as last.
            boolean last = adapter != null && position == adapter.getItemCount() - 1;
            outRect.right = last ? space : space / 2;
        }
    }

    private static final int TYPE_NONE = 0;
    private static final int TYPE_WATER_MARK = 1;
    private static final int TYPE_ADD = 2;

    private final Context context;
    /**
     * The adapter's own list: the constructor and setData copy entries into it, so later changes
     * to the caller's list do not reach the adapter.
     */
    private final List<WaterMarkResult.WaterMarkItem> data = new ArrayList<>();
    private final AdapterListener listener;
    private final int itemSize;
    private final String noneText;
    /**
     * Kept in step with selectedItem by setSelectedItem, where -1 means no selection; the
     * constructor sets only this id and leaves selectedItem null.
     */
    private int selectedId;
    private WaterMarkResult.WaterMarkItem selectedItem;
    private WaterMarkAdapterMode mode = WaterMarkAdapterMode.NORMAL;

    private final RequestOptions options = new RequestOptions().fitCenter();

    public WaterMarkSettingAdapter(Context context, List<WaterMarkResult.WaterMarkItem> data, AdapterListener listener,
                                   int selectedId, int itemSize, String noneText) {
        this.context = context;
        this.listener = listener;
        this.selectedId = selectedId;
        this.itemSize = itemSize;
        this.noneText = noneText;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    public WaterMarkResult.WaterMarkItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(WaterMarkResult.WaterMarkItem item) {
        selectedItem = item;
        selectedId = item == null ? -1 : item.getId();
    }

    /**
     * Null entries are dropped so that binding and getItemId can call getId without a null check;
     * no notify call is made, so the list redraws only once one runs.
     */
    public void setData(List<WaterMarkResult.WaterMarkItem> items) {
        data.clear();
        if (items != null) {
            for (WaterMarkResult.WaterMarkItem item : items) {
                if (item != null) {
                    data.add(item);
                }
            }
        }
    }

    /**
     * Removes the first item with the given id, if any; when that item was selected, the selection
     * falls back to none and the listener hears onItemSelected(null) before onDataChanged. The
     * adapter sends no notify call of its own here.
     */
    public void removeItem(int waterMarkId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == waterMarkId) {
                data.remove(i);
                break;
            }
        }
        if (selectedId == waterMarkId) {
            setSelectedItem(null);
            if (listener != null) {
                listener.onItemSelected(null);
            }
        }
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Takes effect on the next bind, since no notify call is made here.
     */
    public void setMode(WaterMarkAdapterMode mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // Two fixed cells surround the data: with 3 water marks the count is 5, and positions 1 to
        // 3 map to data indexes 0 to 2.
        return data.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_WATER_MARK) {
            return data.get(position - 1).getId();
        }
        // The two fixed cells get the distinct ids -2 and -3 instead of a data lookup.
        return viewType == TYPE_NONE ? -2 : -3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_NONE;
        }
        // With an empty list the count is 2, so position 1 is the add cell and no water mark cell
        // exists.
        return position == getItemCount() - 1 ? TYPE_ADD : TYPE_WATER_MARK;
    }

    @NonNull
    @Override
    public WaterMarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_water_mark, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Every cell is forced to an itemSize by itemSize box, whatever size the layout file sets.
        lp.width = itemSize;
        lp.height = itemSize;
        view.setLayoutParams(lp);
        return new WaterMarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WaterMarkViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Both views carry the adapter position, which onClick reads back; it is rewritten on
        // every bind so a recycled view points at its new position.
        holder.itemView.setTag(position);
        holder.deleteView.setTag(position);
        // The delete icon and the text are reset first because the same holder type is recycled
        // across all three cell kinds.
        holder.deleteView.setVisibility(View.GONE);
        holder.noneText.setVisibility(View.GONE);
        if (viewType == TYPE_NONE) {
            holder.imageView.setVisibility(View.GONE);
            holder.noneText.setVisibility(View.VISIBLE);
            holder.noneText.setText(noneText);
            // The none cell shows as checked when selectedItem is null.
            holder.checkView.setSelected(selectedItem == null);
        } else if (viewType == TYPE_ADD) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(R.drawable.add);
            holder.checkView.setSelected(false);
        } else {
            WaterMarkResult.WaterMarkItem item = data.get(position - 1);
            holder.imageView.setVisibility(View.VISIBLE);
            try {
                // GlideException from GlideUtil is only logged, so binding carries on for the
                // check and delete views.
                GlideUtil.getGlideFromContext(context).load(item.getFileUrl()).apply(options).into(holder.imageView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            // Water mark cells match the selection by id, so it survives setData with fresh item
            // objects.
            holder.checkView.setSelected(item.getId() == selectedId);
            holder.deleteView.setVisibility(mode == WaterMarkAdapterMode.EDIT ? View.VISIBLE : View.GONE);
        }
        // Only the add cell hides the check view.
        holder.checkView.setVisibility(viewType == TYPE_ADD ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        int viewType = getItemViewType(position);
        // The delete icon is tested first because it sits inside the cell with its own listener;
        // it only hands the item to the listener, and the actual removal comes later through
        // removeItem.
        if (v.getId() == R.id.iv_water_mark_delete) {
            if (viewType == TYPE_WATER_MARK && listener != null) {
                listener.onDeleteClicked(data.get(position - 1));
            }
            return;
        }
        if (viewType == TYPE_ADD) {
            if (listener != null) {
                listener.onAddClicked();
            }
            return;
        }
        // Choosing the none cell selects null; the whole list is redrawn so the old check mark
        // clears before the listener is told.
        WaterMarkResult.WaterMarkItem item = viewType == TYPE_NONE ? null : data.get(position - 1);
        setSelectedItem(item);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    class WaterMarkViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView noneText;
        ImageView checkView;
        ImageView deleteView;

        WaterMarkViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_water_mark);
            noneText = itemView.findViewById(R.id.tv_water_mark_none);
            checkView = itemView.findViewById(R.id.iv_water_mark_check);
            deleteView = itemView.findViewById(R.id.iv_water_mark_delete);
            // Each holder registers the adapter as click listener for both the cell and its delete
            // icon, and onClick tells them apart by view id.
            checkView.setImageDrawable(ThemeDrawables.createCheckableIcon(context));
            itemView.setOnClickListener(WaterMarkSettingAdapter.this);
            deleteView.setOnClickListener(WaterMarkSettingAdapter.this);
        }
    }
}
