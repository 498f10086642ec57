package net.evretro.pandapaint.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Narrows the return type of each chained option call to AppRequestOptions so a chain keeps this
 * type. Each cast assumes the superclass returns this object or a clone of it. A plain
 * RequestOptions coming back would throw ClassCastException.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @NonNull
    @CheckResult
    @Override public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions OoooO0O() {
        return (AppRequestOptions) super.OoooO0O();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions OoooOOO(@DrawableRes int res) {
        return (AppRequestOptions) super.OoooOOO(res);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions signature(@NonNull Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }

    @NonNull
    @CheckResult
    @Override public <Y> AppRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions OooooOo(boolean isCacheable) {
        return (AppRequestOptions) super.OooooOo(isCacheable);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions Oooooo0(@NonNull Transformation<Bitmap>
        transformation) {
        return (AppRequestOptions) super.Oooooo0(transformation);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions o0OoOo0(boolean isTransformationAllowed) {
        return (AppRequestOptions) super.o0OoOo0(isTransformationAllowed);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions OoooO0() {
        return (AppRequestOptions) super.OoooO0();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions apply(@NonNull BaseRequestOptions<?>
        options) {
        // Merges the given options into this one. The result keeps this type even when the
        // argument is a plain RequestOptions or another subclass.
        return (AppRequestOptions) super.apply(options);
    }

    @NonNull
    @Override public AppRequestOptions OooO0O0()
    {
        return (AppRequestOptions) super.OooO0O0();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @Override public AppRequestOptions clone() {
        // Object.clone keeps the runtime class, so the copy is still an AppRequestOptions and the
        // cast holds.
        return (AppRequestOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions OooO0Oo()
    {
        return (AppRequestOptions) super.OooO0Oo();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions OoooO00() {
        return (AppRequestOptions) super.OoooO00();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions format(@NonNull DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions OooOO0O(@Nullable Drawable errorDrawable) {
        return (AppRequestOptions) super.OooOO0O(errorDrawable);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions OooOO0o() {
        return (AppRequestOptions) super.OooOO0o();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions OooOO0(@DrawableRes int res) {
        return (AppRequestOptions) super.OooOO0(res);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions OooO0o0()
    {
        return (AppRequestOptions) super.OooO0o0();
    }

    /**
     * Unlike the other overrides, this ignores what the superclass returns and hands back this
     * instance. That is only correct if the super call changes this object rather than a copy.
     */
    @NonNull
    @Override public AppRequestOptions Oooo()
    {
        super.Oooo();
        return this;
    }
}
