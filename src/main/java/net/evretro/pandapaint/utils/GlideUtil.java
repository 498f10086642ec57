/*
 * Resolves a Glide RequestManager for an Activity, Fragment, FragmentActivity or arbitrary
 * Context. It throws the checked GlideException instead of handing Glide a null, detached or
 * destroyed host. The Context entry point dispatches by type and unwraps ContextWrapper chains
 * until it reaches a kind it can check.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import net.evretro.pandapaint.StringDecoder;

public class GlideUtil {

    public static RequestManager getGlideFromActivity(Activity a) throws GlideException {
        if (a == null) {
            throw new GlideException(StringDecoder.decode(""));
        }
        // isDestroyed exists only from API 17, so on older devices a destroyed activity is not
        // caught here.
        if (Build.VERSION.SDK_INT >= 17 && a.isDestroyed()) {
            throw new GlideException(StringDecoder.decode(""));
        }
        return Glide.with(a);
    }

    public static RequestManager getGlideFromFragment(Fragment f) throws GlideException {
        // A fragment with no activity is detached and rejected.
        if (f == null || f.getActivity() == null) {
            throw new GlideException(StringDecoder.decode(""));
        }
        return Glide.with(f);
    }

    public static RequestManager getGlideFromFragmentActivity(FragmentActivity fa) throws GlideException {
        if (fa == null) {
            throw new GlideException(StringDecoder.decode(""));
        }
        if (Build.VERSION.SDK_INT >= 17 && fa.isDestroyed()) {
            throw new GlideException(StringDecoder.decode(""));
        }
        return Glide.with(fa);
    }

    public static RequestManager getGlideFromContext(Context c) throws GlideException {
        if (c == null) {
            throw new GlideException(StringDecoder.decode(""));
        }
        // Application and Activity are themselves ContextWrappers, so these checks must stay ahead
        // of the unwrapping branch or they would be unwrapped past.
        if (c instanceof Application) {
            return Glide.with(c);
        }
        if (c instanceof Activity) {
            return getGlideFromActivity((Activity) c);
        }
        if (c instanceof FragmentActivity) {
            return getGlideFromFragmentActivity((FragmentActivity) c);
        }
        // Recurses on the base context; for example, a ContextThemeWrapper around an activity ends
        // in the Activity branch with its destroyed check.
        if(c instanceof ContextWrapper){
            return getGlideFromContext(((ContextWrapper)c).getBaseContext());
        }
        return Glide.with(c);
    }

    /**
     * Checked, so callers must handle an unusable host explicitly.
     */
    public static class GlideException extends Exception {
        public GlideException(String message) {
            super(message);
        }
    }
}
