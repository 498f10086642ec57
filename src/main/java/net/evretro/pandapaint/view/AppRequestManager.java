/*
 * Request manager that makes every builder it hands out an AppRequestBuilder and stores its
 * default options as AppRequestOptions. The base class routes asBitmap, asDrawable, asGif and the
 * load overloads through as(). Overriding as() alone therefore decides the builder type, and the
 * other overrides only narrow return types with a cast.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager extends com.bumptech.glide.RequestManager {
    public AppRequestManager(@NonNull com.bumptech.glide.Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Keeps the stored defaults app-typed. Options already of the subclass are stored as given. A
     * plain RequestOptions is copied into a new AppRequestOptions through apply, which leaves the
     * caller's object unchanged.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions( requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }

    @NonNull
    @CheckResult
    @Override public <ResourceType> AppRequestBuilder<ResourceType>
    as(@NonNull Class<ResourceType> resourceType) {
        // The single place where builders are created; passing this manager ties requests started
        // from the builder to its lifecycle.
        return new AppRequestBuilder<>(glide, /*manager=*/ this, resourceType, context);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<Drawable> load(@Nullable File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    @SuppressWarnings("unchecked")
    @Override public AppRequestBuilder<Drawable> load(@DrawableRes @Nullable
        @RawRes Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<Drawable> load(@Nullable String uri) {
        // Returns a Drawable builder because load on the manager goes through asDrawable first.
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    @Override public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }
}
