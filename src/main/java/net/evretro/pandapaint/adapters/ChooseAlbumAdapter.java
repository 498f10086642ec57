/*
 * Album chooser grid. Each album cell shows its name, a Glide-loaded cover and a check icon, and
 * one more cell sits after the albums. Whether an album counts as selected is decided in one
 * place, isSelected: by an id list when one is set, otherwise by each album's joined flag. Both
 * binding and getSelectedAlbums use that test, so the marks shown and the returned list agree for
 * the same state.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.GlideUtil;

/**
 * 选择画册：画册格子（选中打勾）加最后一格“新建画册”。点击交给 setItemClickListener 的监听，
 * 被点击的 add_to_album_root 以位置为 tag。
 */
public class ChooseAlbumAdapter extends RecyclerView.Adapter<ChooseAlbumAdapter.AlbumViewHolder> {

    private final Context context;
    private List<PaintAlbum> data = new ArrayList<>();
    // 不为 null 时按这些 id 判断选中，否则按画册的 joined
    private List<Integer> selectedIds;
    private View.OnClickListener itemClickListener;

    /**
     * One set of options shared by every cover load: center crop, rounded corners of 4, and the
     * album placeholder both while loading and on error.
     */
    private final RequestOptions coverOptions = new RequestOptions()
            .centerCrop()
            .transform(new RoundedCornersTransformation(4))
            .placeholder(R.mipmap.album_placeholder)
            .error(R.mipmap.album_placeholder);

    public ChooseAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<PaintAlbum> data) {
        // The given list is stored as is, not copied, so later edits by the caller show up here.
        // Null becomes an empty list so counting and binding never meet null.
        this.data = data == null ? new ArrayList<PaintAlbum>() : data;
    }

    public List<PaintAlbum> getData() {
        return data;
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        // A copy is kept, so later edits to the caller's list do not change which cells are
        // marked.
        this.selectedIds = selectedIds == null ? null : new ArrayList<>(selectedIds);
    }

    private boolean isSelected(PaintAlbum album) {
        if (selectedIds != null) {
            // Once an id list is set, joined is ignored completely, even for albums whose ids are
            // absent from the list.
            return selectedIds.contains(album.getId());
        }
        return album.isJoined();
    }

    /**
     * Builds a new list on each call, in data order, holding every album that passes isSelected.
     */
    public ArrayList<PaintAlbum> getSelectedAlbums() {
        ArrayList<PaintAlbum> selected = new ArrayList<>();
        for (PaintAlbum album : data) {
            if (isSelected(album)) {
                selected.add(album);
            }
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        // The extra position is the create-new cell, so an empty album list still shows one cell.
        return data.size() + 1;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // The tag and listener are set before the branch so the trailing cell is clickable too. A
        // tag equal to data.size() identifies that cell.
        holder.root.setTag(position);
        holder.root.setOnClickListener(itemClickListener);
        // With 3 albums, positions 0 to 2 are albums and position 3 takes this branch.
        if (position >= data.size()) {
            holder.nameText.setText(R.string.album_new);
            // Scale type, image and check visibility are set in both branches because a recycled
            // holder keeps whatever the previous cell left.
            holder.coverView.setScaleType(ImageView.ScaleType.CENTER);
            holder.coverView.setImageResource(R.drawable.icon_add_pic);
            holder.checkView.setVisibility(View.GONE);
            return;
        }
        PaintAlbum album = data.get(position);
        holder.nameText.setText(album.getAlbumName());
        holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            GlideUtil.getGlideFromContext(context).load(album.getPicUrl()).apply(coverOptions).into(holder.coverView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        holder.checkView.setVisibility(View.VISIBLE);
        holder.checkView.setSelected(isSelected(album));
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView coverView;
        TextView nameText;
        ImageView checkView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.add_to_album_root);
            coverView = itemView.findViewById(R.id.iv_album_cover);
            nameText = itemView.findViewById(R.id.tv_album_name);
            checkView = itemView.findViewById(R.id.iv_album_check);
            // A drawable is created for each holder from the adapter's context. Binding then
            // toggles the view's selected state.
            checkView.setImageDrawable(ThemeDrawables.createCheckableIcon(context));
        }
    }
}
