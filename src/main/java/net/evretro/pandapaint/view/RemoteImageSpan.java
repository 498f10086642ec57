/*
 * Shows a placeholder image in text until Glide has fetched the bitmap at the given URL, then
 * swaps it in. Each getDrawable call before the swap starts a request. The callback wraps the
 * bitmap in a drawable and writes it into superclass fields by reflection. It then marks the span
 * loaded and resets the TextView's text, so the line is measured and drawn again with the new
 * image.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.reflect.Field;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.utils.GlideUtil;

/**
 * 显示网络图片的span，加载完成前显示占位图
 */
public class RemoteImageSpan extends CenteredImageSpan {

    private String url;
    private boolean loaded;
    /**
     * Shared by every instance and created only once, so the resize size comes from whichever span
     * first starts a load.
     */
    private static RequestOptions requestOptions;
    private TextView textView;
    private int size;

    public RemoteImageSpan(Context context, String url, TextView textView) {
        super(context, R.mipmap.gift_place_holder);
        this.url = url;
        this.textView = textView;
        // 40 dp converted to pixels, used as the width and height Glide resizes the bitmap to.
        this.size = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(40);
    }

    @Override
    public Drawable getDrawable() {
        // Until the swap succeeds, every call here issues a new load request. Once loaded is true,
        // only the stored drawable is returned.
        if (!this.loaded) {
            try {
                if(requestOptions == null){
                    requestOptions = new RequestOptions().override(size,size);
                }
                GlideUtil.getGlideFromContext(this.textView.getContext()).asBitmap().load(this.url).apply(requestOptions).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        Resources resources = textView.getContext().getResources();
                        BitmapDrawable drawable = new BitmapDrawable(resources, resource);
                        // The bounds must be set because CenteredImageSpan measures and positions
                        // the image from them.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        try {
                            // Writes the loaded drawable into a field declared on ImageSpan, then
                            // sets a field declared on DynamicDrawableSpan to null. If either
                            // lookup or write fails, the error is only printed and loaded stays
                            // false.
                            Field field = ImageSpan.class.getDeclaredField(StringDecoder.decode(""));
                            field.setAccessible(true);
                            field.set(RemoteImageSpan.this, drawable);
                            field = DynamicDrawableSpan.class.getDeclaredField(StringDecoder.decode(""));
                            field.setAccessible(true);
                            field.set(RemoteImageSpan.this, null);
                            loaded = true;

                            //对其重新赋值，以达到加载数据后刷新界面的目的
                            textView.setText(textView.getText());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }

        }

        // Returns the placeholder until the callback has replaced it, and also when Glide could
        // not be obtained.
        return super.getDrawable();
    }
}
