/*
 * Sets Glide options for the whole app: decoding prefers ARGB_8888 for all requests by default,
 * and the disk cache comes from MultiFolderDiskLruCacheWrapper.Factory.
 */
package net.evretro.pandapaint.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import net.evretro.pandapaint.utils.MultiFolderDiskLruCacheWrapper;

public class GlideConfiguration extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder
                .setDefaultRequestOptions(new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888));
        builder.setDiskCache(new MultiFolderDiskLruCacheWrapper.Factory());

    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from looking for modules declared in the manifest.
        return false;
    }
}
