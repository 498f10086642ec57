package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Typed request builder. Each override returns AppRequestBuilder so chained calls keep this type.
 * The casts assume the superclass returns this builder or a clone of it.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Copy constructor. It takes the state of another builder while changing the transcode class,
     * as o00oO0O does for File.
     */
    AppRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull com.bumptech.glide.RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> OooooOo(boolean isCacheable) {
        return (AppRequestBuilder<TranscodeType>) super.OooooOo(isCacheable);
    }

    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> clone() {
        // The clone keeps the runtime class, so it is still an AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Returns this instead of casting the super result. That relies on the super call changing
     * this builder rather than a copy.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> ooOO(@Nullable RequestListener<TranscodeType> targetListener) {
        super.ooOO(targetListener);
        return this;
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> OooO0Oo() {
        return (AppRequestBuilder<TranscodeType>) super.OooO0Oo();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> OooO0o0() {
        return (AppRequestBuilder<TranscodeType>) super.OooO0o0();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        return (AppRequestBuilder<TranscodeType>) super.format(format);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> OooOO0(@DrawableRes int imageResId) {
        return (AppRequestBuilder<TranscodeType>) super.OooOO0(imageResId);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> OooOO0O(@Nullable Drawable placeholderDrawable) {
        return (AppRequestBuilder<TranscodeType>) super.OooOO0O(placeholderDrawable);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> o0O0O00(@Nullable RequestListener<TranscodeType> targetListener) {
        return (AppRequestBuilder<TranscodeType>) super.o0O0O00(targetListener);
    }

    @NonNull
    @CheckResult
    @Override protected AppRequestBuilder<File> o00oO0O() {
        // Builds a separate File-typed builder from this one's state and then applies the
        // download-only options to it. This builder is not changed.
        return new AppRequestBuilder<>(File.class, /*requestBuilder=*/ this)
                .apply(com.bumptech.glide.RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> load(@Nullable Uri resourceUri) {
        // Returns this after the super call, so the model is assumed to be set on this builder,
        // not on a copy.
        super.load(resourceUri);
        return this;
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> load(@Nullable File file) {
        super.load(file);
        return this;
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> o000000o(@Nullable Object model) {
        super.o000000o(model);
        return this;
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> load(@DrawableRes @Nullable
        @RawRes Integer resourceId) {
        // This overload casts the super result instead of returning this. With Glide that result
        // may be a different builder, so the returned value must be used.
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        super.load(string);
        return this;
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> o00000Oo(@Nullable com.bumptech.glide.RequestBuilder<TranscodeType>
                    thumbnailRequest) {
        super.o00000Oo(thumbnailRequest);
        return this;
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        // Options applied here merge into the builder's existing options; later calls override
        // earlier ones.
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> OoooO00() {
        return (AppRequestBuilder<TranscodeType>) super.OoooO00();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> OoooO0() {
        return (AppRequestBuilder<TranscodeType>) super.OoooO0();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> OoooO0O() {
        return (AppRequestBuilder<TranscodeType>) super.OoooO0O();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> OoooOOO(@DrawableRes int id) {
        return (AppRequestBuilder<TranscodeType>) super.OoooOOO(id);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override public <Y> AppRequestBuilder<TranscodeType> set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0, to = 1) float
                                                                     sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> OooOO0o() {
        return (AppRequestBuilder<TranscodeType>) super.OooOO0o();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> Oooooo0(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.Oooooo0(transformation);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> o0OoOo0(boolean isTransformationAllowed) {
        return (AppRequestBuilder<TranscodeType>) super.o0OoOo0(isTransformationAllowed);
    }

    /**
     * Used by AppRequestManager.as to create builders bound to that manager.
     */
    AppRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
