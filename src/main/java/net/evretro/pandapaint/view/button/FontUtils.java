/*
 * Resolves a font asset into a Typeface and memoizes the result in a static map keyed by file
 * name, so each name is looked up only once per process. loadTypeface tries the requested file in
 * several asset locations in turn, then the optional fallback. On any failure it logs, caches and
 * returns Typeface.DEFAULT. The two converters turn sizes between pixels and scaled pixels using
 * the display's scaledDensity.
 */
package net.evretro.pandapaint.view.button;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.evretro.pandapaint.StringDecoder;

public class FontUtils {

    /**
     * Shared by every call. A stored DEFAULT marks a name that failed before, so a missing font is
     * not retried while the class stays loaded.
     */
    private static Map<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String fontAssetPath, String fallbackFontPath) {
        if (fontAssetPath == null) {
            return Typeface.DEFAULT;
        }
        // Only the last path segment becomes the key, so "fonts/a.ttf" and "b/a.ttf" share one
        // entry.
        String fontName = new File(fontAssetPath).getName();
        String fallbackName = TextUtils.isEmpty(fallbackFontPath) ? "" : new File(fallbackFontPath).getName();
        if (typefaceCache.containsKey(fontName)) {
            return typefaceCache.get(fontName);
        } else {
            try {
                AssetManager assetManager = context.getResources().getAssets();
                if (Arrays.asList(assetManager.list("")).contains(fontAssetPath)) {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                    typefaceCache.put(fontName, typeface);
                    return typeface;
                }
                if (Arrays.asList(assetManager.list(StringDecoder.decode(""))).contains(fontName)) {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format(StringDecoder.decode(""), fontName));
                    typefaceCache.put(fontName, typeface);
                    return typeface;
                }
                if (Arrays.asList(assetManager.list(StringDecoder.decode(""))).contains(fontName)) {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format(StringDecoder.decode(""), fontName));
                    typefaceCache.put(fontName, typeface);
                    return typeface;
                }
                // The fallback is cached under its own file name rather than under the requested
                // font's name.
                if (!TextUtils.isEmpty(fallbackFontPath) && Arrays.asList(assetManager.list("")).contains(fallbackFontPath)) {
                    Typeface fallbackTypeface = Typeface.createFromAsset(context.getAssets(), fallbackFontPath);
                    typefaceCache.put(fallbackName, fallbackTypeface);
                    return fallbackTypeface;
                } else {
                    // Throwing here sends a total miss to the same handler as I/O errors.
                    throw new Exception(StringDecoder.decode(""));
                }
            } catch (Exception e) {
                Log.e(FontUtils.class.getSimpleName(), String.format(StringDecoder.decode(""), fontName));
                typefaceCache.put(fontName, Typeface.DEFAULT);
                return Typeface.DEFAULT;
            }
        }
    }

    public static int pxToSp(Context context, float pxValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds to the nearest whole sp: 30 px at scaledDensity 2.0 gives 15.
        return Math.round(pxValue / scaledDensity);
    }

    public static int spToPx(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Inverse of pxToSp: 14 sp at scaledDensity 1.5 gives 21 px.
        return Math.round(spValue * scaledDensity);
    }
}
