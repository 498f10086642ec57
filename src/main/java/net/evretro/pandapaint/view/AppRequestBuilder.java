/*
 * Typed subclass of Glide's request builder whose fluent methods return AppRequestBuilder instead
 * of the base type, so chained calls keep the app type. Each override calls the inherited method
 * and casts its result. The cast holds because those methods return either this builder or a clone
 * of it, and cloning keeps the runtime class. AppRequestManager creates instances through the
 * four-argument constructor. getDownloadOnlyRequest uses the copy constructor to move the same
 * state onto a File-typed builder. No state is added here; model, options and listeners all live
 * in the base class.
 */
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
 * Apart from getDownloadOnlyRequest, each override only calls the inherited method and narrows its
 * return type. Cloneable is restated so that clone() can return this subclass.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Copy constructor. It takes the state of another builder while changing the transcode class,
     * as getDownloadOnlyRequest does for File.
     */
    AppRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull com.bumptech.glide.RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean isCacheable) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(isCacheable);
    }

    /**
     * Returns a copy whose later changes do not reach this builder; the cast works because cloning
     * keeps the AppRequestBuilder class.
     */
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * Replaces any listeners already set, whereas addListener below appends to them.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> targetListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(targetListener);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> centerInside() {
        return (AppRequestBuilder<TranscodeType>) super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        return (AppRequestBuilder<TranscodeType>) super.format(format);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> error(@DrawableRes int imageResId) {
        return (AppRequestBuilder<TranscodeType>) super.error(imageResId);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> error(@Nullable Drawable placeholderDrawable) {
        return (AppRequestBuilder<TranscodeType>) super.error(placeholderDrawable);
    }

    /**
     * Appends to the listeners already present instead of replacing them, so several callbacks can
     * observe one request.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> targetListener) {
        return (AppRequestBuilder<TranscodeType>) super.addListener(targetListener);
    }

    /**
     * Builds the File-typed request that the download-only calls rely on. The copy constructor
     * carries over this builder's model and options. Overriding it keeps that request an
     * AppRequestBuilder, so callers can go on chaining app-typed methods.
     */
    @NonNull
    @CheckResult
    @Override protected AppRequestBuilder<File> getDownloadOnlyRequest() {
        // The download-only options are applied after the copy, so they take precedence over
        // matching settings inherited from this builder.
        return new AppRequestBuilder<>(File.class, /*requestBuilder=*/ this)
                .apply(com.bumptech.glide.RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> load(@Nullable Uri resourceUri) {
        // Returns the super result, since the model may be set on a copy of this builder.
        return (AppRequestBuilder<TranscodeType>) super.load(resourceUri);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (AppRequestBuilder<TranscodeType>) super.load(file);
    }

    /**
     * Generic entry point for model types not covered by the typed load overloads.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    /**
     * Takes either a drawable or a raw resource id, which is why both annotations are present.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> load(@DrawableRes @Nullable
        @RawRes Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    /**
     * The thumbnail request is shown until the main result arrives; passing null removes any
     * thumbnail set earlier.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> thumbnail(@Nullable com.bumptech.glide.RequestBuilder<TranscodeType>
                    thumbnailRequest) {
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    /**
     * Merges the given options onto this builder's own: settings explicitly set in options replace
     * those already here, and the rest are kept.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * Fixed decode size in pixels, used instead of the target's measured size; override(200, 100)
     * loads at 200 by 100 whatever view receives it.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> placeholder(@DrawableRes int id) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(id);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * Sets one typed option; the type parameter ties the value's type to the option at compile
     * time.
     */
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

    /**
     * Scales the target size before loading: 0.5 on a 400 by 200 target requests a 200 by 100
     * image. The annotation limits the value to 0..1.
     */
    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0, to = 1) float
                                                                     sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationAllowed) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationAllowed);
    }

    /**
     * Main constructor, called by AppRequestManager.as for each new request with that manager's
     * Glide instance and context.
     */
    AppRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull com.bumptech.glide.RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
