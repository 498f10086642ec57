/*
 * A single image slot inflated from item_add_img that shows either an add placeholder or a chosen
 * picture with a visible clear button. setImageURI is the state switch: it updates the has-image
 * flag, the resolved file path and both child views together. AddImageViewContainer reads hasImg
 * to decide whether it needs a fresh empty slot. Every constructor calls init, so the child views
 * are looked up before any setter runs.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.vondear.rxtools.RxFileTool;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.GlideUtil;

public class AddImageView extends FrameLayout {
    private ImageView iv_jubao, iv_clear;

    private Context mContext;
    private String mPath;
    private boolean mHasImg = false;

    public String getImgPath() {
        return mPath;
    }

    public boolean hasImg() {
        return mHasImg;
    }

    /**
     * Only the stored path changes; hasImg and the displayed image stay as they were.
     */
    public void setImgPath(String imgPath) {
        mPath = imgPath;
    }

    public void setImageURI(@Nullable Uri uri) {
        if (uri == null) {
            mHasImg = false;
            mPath = null;
            iv_jubao.setImageResource(R.drawable.icon_add_pic);
            iv_clear.setVisibility(GONE);
        } else {
            mHasImg = true;

            // The resolved path serves getImgPath callers only; display loads the URI itself.
            mPath = RxFileTool.getPathFromUri(mContext, uri);
            showImg(iv_jubao, uri);
            iv_clear.setVisibility(VISIBLE);
        }
    }

    private void showImg(ImageView iv, Uri uri) {
        // Caching is disabled on disk and in memory, so picking the same URI again reloads it from
        // its source.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerInside();

        try {
            GlideUtil.getGlideFromContext(getContext())
                    .load(uri)
                    .apply(options)
                    .into(iv);
        } catch (GlideUtil.GlideException e) {
            // If Glide can't be obtained, the error is only logged; mHasImg is already true and
            // the clear button still becomes visible.
            e.printStackTrace();
        }
    }

    public AddImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.item_add_img, this, true);
        iv_jubao = findViewById(R.id.iv_jubao);
        iv_clear = findViewById(R.id.iv_clear);
    }

    public AddImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AddImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
