/*
 * Builds the album cell in code rather than from a layout file: a cover image that fills the frame
 * plus a small icon in the top end corner. Their ids, iv_pic and iv_delete, are the ones the album
 * adapter's holders look up.
 */
package net.evretro.pandapaint.album.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.view.SameHByWFrameLayout;

/**
 * A square cell of the album work grid: the work's cover (iv_pic) with a check / delete icon
 * (iv_delete) in its top right corner.
 */
public class PAManagerItemView extends SameHByWFrameLayout {

    public PAManagerItemView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView cover = new ImageView(context);
        cover.setId(R.id.iv_pic);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A 28 dp icon with 5 dp padding on every side leaves an 18 dp area for the image.
        int size = AndroidUtils.dpToPx(28);
        int padding = AndroidUtils.dpToPx(5);
        ImageView delete = new ImageView(context);
        delete.setId(R.id.iv_delete);
        delete.setPadding(padding, padding, padding, padding);
        delete.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(delete, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }
}
