/*
 * Holds process-wide static state that screens share: the logged-in user, canvas size, brush and
 * color selection, recent items and pending Retrofit calls. It also builds a few values lazily and
 * keeps them. getChannel reads the install channel from the app's manifest meta-data once.
 * getToolManager creates one CanvasRenderer on first use, and loadTypeface caches typefaces by
 * file path.
 */
package net.evretro.pandapaint.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.BrushPackage;
import net.evretro.pandapaint.paint.utils.CanvasRenderer;
import net.evretro.pandapaint.utils.AndroidUtils;

import okhttp3.ResponseBody;

public class AppState {

    private static CanvasRenderer toolManager;
    public static boolean isEditing;
    public static int defaultSize = 112;
    public static String searchKeyword = "";
    public static LoginUser loginUser;

    public static int canvasWidth;
    public static int canvasHeight;
    public static boolean isSyncing = false;
    public static AndroidUtils.StorageInfo currentSelection;
    public static int[] glEsVersion = new int[2];
    public static BrushPackage selectedBrushPackage;
    /**
     * Maps int keys to brush builders, using SparseArray so int keys are not boxed as in a
     * HashMap.
     */
    public static SparseArray<BrushModel.Brush.Builder> brushCache = new SparseArray<>();
    public static BrushModel.Brush.Builder currentBrushBuilder = null;
    public static int defaultColor = Color.BLACK;
    public static int currentColor = Color.BLACK;
    public static ArrayList<AndroidUtils.StorageInfo> recentItems;
    public static HashMap<String, retrofit2.Call<ResponseBody>> pendingRequests = new HashMap<>();
    private static String channel;

    /**
     * Joins decoded fixed pieces around the numeric type and the name, so the same type and name
     * always give the same key.
     */
    public static String buildKey(int type, String name) {
        return StringDecoder.decode("") + type + StringDecoder.decode("") + name + StringDecoder.decode("");
    }

    /**
     * The channel is looked up at most once while it stays non-null. If there is no meta-data
     * bundle, metaData is null and the resulting NullPointerException is caught by the general
     * handler. Any failure falls back to a decoded default, so channel is never null after the
     * first call. Every call returns the channel with a decoded prefix.
     */
    public static String getChannel() {
        if (channel == null) {
            Context context = DrawApplication.getInstance();

            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    channel = appInfo.metaData.getString(StringDecoder.decode(""));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (channel == null) {
                channel = StringDecoder.decode("");
            }
        }

        return StringDecoder.decode("") + channel;
    }

    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Lazily creates a single CanvasRenderer that later calls share.
     */
    public static CanvasRenderer getToolManager() {
        if (toolManager == null) {
            toolManager = new CanvasRenderer();
        }
        return toolManager;
    }

    /**
     * Returns the cached Typeface for path, or loads it from the file and caches it. A load
     * failure returns null and caches nothing, so a bad path is tried again on every call.
     */
    public static Typeface loadTypeface(String path) {
        Typeface typeface = typefaceCache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(path);
                if (typefaceCache != null) {
                    typefaceCache.put(path, typeface);
                }
            } catch (Exception e) {
                typeface = null;
            }
        }

        return typeface;
    }

}
