/*
 * Options holder whose fluent setters return AppRequestOptions rather than RequestOptions, so
 * chains on app-level defaults keep their type. Each override delegates to RequestOptions and
 * casts the result. That result is this object, or a copy of it once autoClone has been called; in
 * both cases the runtime class is kept. AppRequestManager stores its default options in this class
 * and converts plain RequestOptions through apply.
 */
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

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @NonNull
    @CheckResult
    @Override public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions placeholder(@DrawableRes int res) {
        return (AppRequestOptions) super.placeholder(res);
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

    /**
     * Fraction of the target size to load, from 0 to 1.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions skipMemoryCache(boolean isCacheable) {
        return (AppRequestOptions) super.skipMemoryCache(isCacheable);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions transform(@NonNull Transformation<Bitmap>
        transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions useAnimationPool(boolean isTransformationAllowed) {
        return (AppRequestOptions) super.useAnimationPool(isTransformationAllowed);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    /**
     * Copies into this object every setting the given options have explicitly set;
     * AppRequestManager calls it on a fresh instance to turn a plain RequestOptions into this
     * type.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestOptions apply(@NonNull BaseRequestOptions<?>
        options) {
        return (AppRequestOptions) super.apply(options);
    }

    /**
     * After this call, later setters act on a clone instead of this instance, so a shared options
     * object is not changed by one caller's chain. It also locks the object.
     */
    @NonNull
    @Override public AppRequestOptions autoClone()
    {
        return (AppRequestOptions) super.autoClone();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    /**
     * Returns an unlocked copy with auto-clone turned off, which can be changed freely without
     * touching this object.
     */
    @CheckResult
    @Override public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions centerInside()
    {
        return (AppRequestOptions) super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions format(@NonNull DecodeFormat format) {
        return (AppRequestOptions) super.format(format);
    }

    /**
     * Drawable shown when the load fails; the int overload below takes a resource id instead.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestOptions error(@Nullable Drawable errorDrawable) {
        return (AppRequestOptions) super.error(errorDrawable);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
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
    @Override public AppRequestOptions error(@DrawableRes int res) {
        return (AppRequestOptions) super.error(res);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestOptions circleCrop()
    {
        return (AppRequestOptions) super.circleCrop();
    }

    /**
     * Returns this directly rather than casting the inherited result. Once locked, setters on this
     * object throw unless autoClone was enabled, so derive new options from clone().
     */
    @NonNull
    @Override public AppRequestOptions lock()
    {
        super.lock();
        return this;
    }
}
