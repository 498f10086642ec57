/*
 * Shows a row of album theme swatches, each filled with its model's colour, and keeps one theme
 * selected. Selection lives both in the PAThemeModel flag and in each row's foreground view.
 * Tapping a swatch runs selectTheme, which updates both for the visible rows.
 */
package net.evretro.pandapaint.album.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.album.model.PAThemeModel;

public class PaintAlbumAddAdapter extends RecyclerView.Adapter<PaintAlbumAddAdapter.ThemeViewHolder> {

    private List<PAThemeModel> themes;

    public PaintAlbumAddAdapter() {
    }

    public void setThemes(List<PAThemeModel> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, final int position) {

        final PAThemeModel model = themes.get(position);
        String color = model.getColor();

        // Color.parseColor throws IllegalArgumentException when the colour string is not in a
        // format it accepts.
        holder.themeImage.setBackgroundColor(Color.parseColor(color));

        holder.themeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTheme(holder, position, model);
            }
        });

        if (model.isSeleted()) {
            holder.foreView.setSelected(true);
        }
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_theme_layout, parent, false);

        return new ThemeViewHolder(view);
    }

    /**
     * Walks the parent RecyclerView's current children. It marks the tapped row's model and
     * foreground selected and clears the rest. If the holder is not attached to a RecyclerView,
     * nothing changes.
     */
    public void selectTheme(ThemeViewHolder holder, int position, PAThemeModel model) {
        ViewParent viewParent = holder.itemView.getParent();
        if (viewParent instanceof RecyclerView) {
            RecyclerView parent = (RecyclerView) viewParent;

            for (int i = 0; i < parent.getChildCount(); i++) {
                View childView = parent.getChildAt(i);

                // Only FrameLayout children are treated as theme rows, and any other child is
                // skipped.
                if (!(childView instanceof FrameLayout)) {
                    continue;
                }

                if (childView == holder.itemView) {
                    model.setSeleted(true);
                    holder.foreView.setSelected(true);
                } else {

                    // The child index i is used as the index into themes, so each visible child is
                    // matched to the theme at the same index.
                    if(themes.get(i)!= null){
                        themes.get(i).setSeleted(false);
                    }

                    View themeForeView = childView.findViewById(R.id.theme_foreview);
                    themeForeView.setSelected(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty theme list both give zero rows.
        if (themes == null || themes.size() < 1) {
            return 0;
        } else {
            return themes.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        private ImageView themeImage;
        private View foreView;

        public ThemeViewHolder(View rootView) {
            super(rootView);
            themeImage = rootView.findViewById(R.id.theme_iv);
            foreView = rootView.findViewById(R.id.theme_foreview);
        }
    }
}
