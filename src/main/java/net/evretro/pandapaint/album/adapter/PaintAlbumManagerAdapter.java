/*
 * Drives the album work grid: positions below works.size() are work cells, and one add cell may
 * follow. The add cell shows only once data has loaded, outside edit mode, and while there are
 * fewer than MAX_WORKS works. The works list is the single state shared by binding, drag
 * reordering through moveItem, in-cell deletion and the add callback, which receives that same
 * list object. Edit mode shows delete icons, hides the add cell and turns cover taps into no-ops;
 * setEditMode and setDataLoaded redraw everything because they change the item count.
 */
package net.evretro.pandapaint.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.album.model.PaintAlbumWork;
import net.evretro.pandapaint.album.ui.PAManagerItemView;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.view.commonImagepre.ImageData;

/**
 * 画册作品管理：作品格子（编辑模式下可删除、可拖动排序）加最后一格“添加作品”
 */
public class PaintAlbumManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cap on works: once there are 100, the add cell disappears.
     */
    public static final int MAX_WORKS = 100;

    private static final int TYPE_WORK = 1;
    private static final int TYPE_ADD = 2;

    private final Context context;
    private final ArrayList<PaintAlbumWork> works = new ArrayList<>();
    private OnAlbumActionListener listener;
    private boolean editMode = false;
    /**
     * The add cell stays hidden until this is set true, so an empty album shows no cells before
     * its load finishes.
     */
    private boolean dataLoaded = false;

    public PaintAlbumManagerAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
    }

    public void setListener(OnAlbumActionListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
        // Marking the data as not loaded also empties the works.
        if (!dataLoaded) {
            works.clear();
        }
        notifyDataSetChanged();
    }

    public void setWorks(List<PaintAlbumWork> list) {
        works.clear();
        if (list != null) {
            works.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself, so edits made through it change what the grid shows, without any
     * notify call.
     */
    public ArrayList<PaintAlbumWork> getWorks() {
        return works;
    }

    /**
     * 作品数，不含“添加”格
     */
    public int getCount() {
        return works.size();
    }

    /**
     * Builds new ImageData entries for preview, one per work and in order; the work's width goes
     * into type and its height into index, and author is left null.
     */
    public ArrayList<ImageData> getDataList() {
        ArrayList<ImageData> list = new ArrayList<>();
        for (PaintAlbumWork work : works) {
            ImageData data = new ImageData();
            data.path = work.getImgPath();
            data.type = work.getWidth();
            data.index = work.getHeight();
            data.author = null;
            list.add(data);
        }
        return list;
    }

    /**
     * Shifts one work from fromPosition to toPosition by adjacent swaps, keeping the order of the
     * rest: moving 0 to 2 in [A,B,C] gives [B,C,A]. Positions outside the works, including the add
     * cell, are ignored.
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= works.size() || toPosition >= works.size()) {
            return;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(works, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(works, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    private boolean showAddCell() {
        // False while editing, which drops the count by one; it is also false once there are 100
        // works.
        return dataLoaded && !editMode && works.size() < MAX_WORKS;
    }

    @Override
    public int getItemCount() {
        return works.size() + (showAddCell() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past works.size() is the add cell, the only extra position
        // getItemCount allows.
        return position < works.size() ? TYPE_WORK : TYPE_ADD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PAManagerItemView itemView = new PAManagerItemView(parent.getContext());
        if (viewType == TYPE_ADD) {
            return new AddViewHolder(itemView);
        }
        return new RealDataViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add cell needs no binding because AddViewHolder fixes its look once.
        if (holder instanceof RealDataViewHolder) {
            ((RealDataViewHolder) holder).bind(works.get(position));
        }
    }

    public class RealDataViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverView;
        private final ImageView deleteView;

        public RealDataViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_pic);
            deleteView = itemView.findViewById(R.id.iv_delete);
            deleteView.setImageResource(R.drawable.ic_share_delete);
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the holder is being removed or the layout is
                    // changing; the size check keeps the lookup inside the works.
                    if (position == RecyclerView.NO_POSITION || position >= works.size()) {
                        return;
                    }
                    // In edit mode cover taps do nothing.
                    if (!editMode && listener != null) {
                        listener.onItemPreview(works.get(position), position);
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= works.size()) {
                        return;
                    }
                    // Removes straight from the shared list and animates just that one removal.
                    works.remove(position);
                    notifyItemRemoved(position);
                }
            });
        }

        void bind(PaintAlbumWork work) {
            // Visibility is set on every bind because setEditMode rebinds all cells to switch it.
            deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            String path = work.getImgPath();
            // A decoded suffix is appended to the path unless the path already contains it.
            if (path != null && !path.contains(StringDecoder.decode(""))) {
                path = path + StringDecoder.decode("");
            }
            try {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.album_placeholder)
                        .transform(new RoundedCornersTransformation(4))
                        .error(R.mipmap.album_placeholder);
                // The placeholder shows both while loading and on error; any exception is caught
                // and logged, so binding goes on.
                GlideUtil.getGlideFromContext(context).load(path).apply(options).into(coverView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {

        AddViewHolder(View itemView) {
            super(itemView);
            ImageView coverView = itemView.findViewById(R.id.iv_pic);
            // The add cell reuses the work cell view, with a centred icon and the delete icon
            // hidden.
            coverView.setScaleType(ImageView.ScaleType.CENTER);
            coverView.setImageResource(R.drawable.icon_add_pic);
            itemView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the adapter's own works list, so changes the listener makes to it
                        // land in the grid directly.
                        listener.onAddWork(getAdapterPosition(), works);
                    }
                }
            });
        }
    }

    public interface OnAlbumActionListener {
        void onItemPreview(PaintAlbumWork item, int position);

        void onAddWork(int position, ArrayList<PaintAlbumWork> workList);
    }
}
