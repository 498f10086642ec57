/*
 * Shows the user's paint albums as cover cards sized from the canvas width, with the album name
 * and a pinned-state icon. Data comes from a PaintAlbumResult set through setResult. Each cover
 * carries its album as a tag so a shared click listener can tell which album was tapped. Albums
 * owned by the logged-in user also open an options dialog on long press.
 */
package net.evretro.pandapaint.album.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.album.model.PaintAlbumResult;
import net.evretro.pandapaint.album.ui.PaintAlbumOptsDialog;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.utils.GlideUtil;

public class PaintAlbumItemAdapter extends RecyclerView.Adapter<PaintAlbumItemAdapter.AlbumItemViewHolder> implements View.OnClickListener {

    private Context context;
    private PaintAlbumResult result;
    private View.OnClickListener itemClickListener;

    public PaintAlbumItemAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final AlbumItemViewHolder holder, final int position) {

        final PaintAlbum album = result.getData().get(position);

        if (album.getAlbumName() != null) {
            holder.nameView.setText(album.getAlbumName());
        }

        ViewGroup.LayoutParams lp = holder.coverView.getLayoutParams();

        // The card width is half of the canvas width less six half-spaces, minus 15, and the
        // height is a 16:9 portrait of it. For example, with a canvas width of 1080 and a
        // half-space of 10, cmargin is 60 and cw is 1020/2 - 15 = 495. ch is then 495/9*16 = 880.
        int cmargin = context.getResources().getDimensionPixelSize(R.dimen.recyclerv_item_half_space) * 6;
        int cw = (AppState.canvasWidth - cmargin) / 2 - 15;
        int ch = (int) (cw / 9f * 16f);

        lp.width = cw;
        lp.height = ch;

        // The tag key is the cover's own view id, and the listener set through
        // setOnItemClickListener reads the album from it.
        holder.coverView.setTag(R.id.paint_album_cover, album);
        holder.coverView.setOnClickListener(itemClickListener);

        // Compares the album owner with the logged-in user's id. Only an owner gets the long-press
        // options dialog, which assumes the view's context is a BaseActivity.
        if(album.getUserId() == AppState.loginUser.getId()){

            holder.coverView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PaintAlbumOptsDialog.newInstance(album).show(((BaseActivity) v.getContext()).getSupportFragmentManager(), StringDecoder.decode(""));
                    return true;
                }
            });
        }

        // The image load is skipped when the album has no picture URL.
        if (!TextUtils.isEmpty(album.getPicUrl())) {
            try {

                // The image is decoded at the card's computed size and fitted inside it.
                RequestOptions options = new RequestOptions().fitCenter()
                        .override(cw, ch);

                GlideUtil.getGlideFromContext(context).load(album.getPicUrl())
                        .apply(options).into(holder.coverView);

            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }

        if (album.isIsToped()) {
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public AlbumItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.paint_album_item_layout, parent, false);

        return new AlbumItemViewHolder(view);
    }

    /**
     * Replaces the whole data set and refreshes every row.
     */
    public void setResult(PaintAlbumResult result) {
        this.result = result;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null result or null data both give zero rows.
        return result != null && result.getData() != null ? result.getData().size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The adapter position itself serves as the stable id.
        return position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    class AlbumItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView coverView;
        TextView nameView;
        AppCompatImageView topIcon;

        public AlbumItemViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;

            coverView = (ImageView) rootView.findViewById(R.id.paint_album_cover);
            nameView = (TextView) rootView.findViewById(R.id.paint_album_name);
            topIcon = (AppCompatImageView) rootView.findViewById(R.id.iv_top);
        }
    }

}
