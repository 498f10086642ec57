/*
 * Shows album works in a grid of PAManagerItemView cells, each with a cover image and a checkable
 * delete icon. The works list is the single data source: addWorks appends to it, setWorks replaces
 * it, and both refresh the whole grid. Taps are forwarded to an optional OnWorkActionListener. The
 * same list can be converted to ImageData entries for an image preview.
 */
package net.evretro.pandapaint.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.album.model.PaintAlbumWork;
import net.evretro.pandapaint.album.ui.PAManagerItemView;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.view.commonImagepre.ImageData;

public class AllWorkGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null, since it is created in the constructor. Positions passed to the holder index
     * directly into it.
     */
    private ArrayList<PaintAlbumWork> works;
    private OnWorkActionListener listener;
    private Context context;

    public AllWorkGridAdapter(Context context) {
        this.works = new ArrayList<>();
        this.context = context;
    }

    /**
     * A null argument is ignored with no refresh. Otherwise the works are appended after the
     * existing ones.
     */
    public void addWorks(ArrayList<PaintAlbumWork> pws) {
        if (pws == null) {
            return;
        }

        this.works.addAll(pws);

        this.notifyDataSetChanged();
    }

    /**
     * Builds one ImageData per work, in list order. The fields are filled as assigned: path from
     * the image path, type from the width, index from the height, and a null author.
     */
    public ArrayList<ImageData> toImageDataList() {
        ArrayList<ImageData> ids = new ArrayList<>();

        for (int i = 0; i < works.size(); i++) {
            ImageData id = new ImageData();
            PaintAlbumWork work = works.get(i);
            id.path = work.getImgPath();
            id.type = work.getWidth();
            id.index = work.getHeight();
            id.author = null;

            ids.add(id);
        }

        return ids;
    }

    /**
     * A null argument leaves the current list untouched. Otherwise the list is cleared and
     * refilled, so the grid shows exactly the new works.
     */
    public void setWorks(ArrayList<PaintAlbumWork> pws) {
        if (pws == null) {
            return;
        }

        this.works.clear();
        this.works.addAll(pws);
        this.notifyDataSetChanged();
    }

    public void setActionListener(OnWorkActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return works == null ? 0 : works.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Click listeners are rebound on every bind because each one captures the work and
        // position at that moment.
        switch (this.getItemViewType(position)) {
            case 1:
                RealDataViewHolder holder1 = (RealDataViewHolder) holder;
                holder1.bindClickListeners(position);
                holder1.loadCover(position);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // getItemViewType always returns 1, so each cell is a RealDataViewHolder around a new
        // PAManagerItemView.
        switch (viewType) {

            case 1:
                PAManagerItemView itemView1 = new PAManagerItemView(parent.getContext());

                viewHolder = new RealDataViewHolder(itemView1);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public class RealDataViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView coverView;
        private ImageView deleteView;

        public RealDataViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;

            coverView = (ImageView) rootView.findViewById(R.id.iv_pic);
            deleteView = (ImageView) rootView.findViewById(R.id.iv_delete);
            // The outer adapter's context is used to build the checkable icon whose selected state
            // marks a chosen work.
            deleteView.setImageDrawable(ThemeDrawables
                    .createCheckableIcon(context));
        }

        /**
         * Each click checks for a listener at tap time, so a listener set after binding still
         * receives clicks.
         */
        public void bindClickListeners(final int position) {
            final PaintAlbumWork work = works.get(position);

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener == null) {
                        return;
                    }

                    listener.onDeleteClick(work);
                }
            });

            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }

                    listener.onCoverClick(work, position);
                }
            });
        }

        public void loadCover(final int position) {
            PaintAlbumWork work = works.get(position);

            // The delete icon's selected state mirrors the work's isSelected flag on each bind.
            deleteView.setSelected(work.isSelected());

            try {

                // The decoded suffix is appended only when the image path does not already contain
                // the decoded marker. A null path throws here and lands in the catch.
                String url = work.getImgPath().contains(StringDecoder.decode("")) ?
                        work.getImgPath() :
                        work.getImgPath() + StringDecoder.decode("");

                // The same placeholder is used while loading and on error, and corners are rounded
                // with radius 4.
                RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.album_placeholder)
                                .transform(new RoundedCornersTransformation(4))
                                .error(R.mipmap.album_placeholder);

                GlideUtil.getGlideFromContext(rootView.getContext()).load(url)
                        .apply(options).into(coverView);
            } catch (Exception e) {
                // Any failure is only printed, and the cover keeps whatever image it had before.
                e.printStackTrace();
            }
        }
    }

    public interface OnWorkActionListener {
        void onCoverClick(PaintAlbumWork work, int position);

        void onDeleteClick(PaintAlbumWork work);
    }
}
