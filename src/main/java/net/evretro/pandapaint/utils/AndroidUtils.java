/*
 * Collects static helpers used across the app: unit conversion, screen size probing, window and
 * system bar settings, package version lookup, storage volume discovery, API response
 * interpretation and bitmap tinting. Most methods stand alone and read system services or the
 * global Resources. A few read shared state in AppState, such as the editing flag in setFullscreen
 * and the logged-in user in StorageInfo.computeSize. Storage discovery fills StorageInfo records
 * inside a StorageInfoList, and getTextWidth also serves nickname validation as a display-width
 * measure.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import retrofit2.Response;

public class AndroidUtils {
    /**
     * Scans up to 100 running tasks and returns the first whose top or base activity belongs to
     * this package. It returns null when none match, and also when any exception thrown during the
     * scan is swallowed.
     */
    public static ActivityManager.RunningTaskInfo getAppRunningTask(Context context) {
        ActivityManager.RunningTaskInfo task = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(ActivityManager.class);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
            String packageName = context.getPackageName();
            for (ActivityManager.RunningTaskInfo t : tasks) {
                if (t.topActivity.getPackageName().equals(packageName) ||
                        t.baseActivity.getPackageName().equals(packageName)) {
                    return t;
                }
            }
        } catch (Exception ignored) {

        }
        return task;
    }

    /**
     * Blank or whitespace-only input is rejected first, and s must be non-null or trim throws.
     * Only when type equals the decoded key is s matched against the decoded regular expression,
     * which must match the whole string; any other type passes once it is not blank.
     */
    public static boolean isValidInput(String type, String s) {
        if (s.trim().isEmpty())
            return false;
        if (StringDecoder.decode("").equals(type)) {
            return Pattern.matches(StringDecoder.decode(""), s);
        }
        return true;
    }

    /**
     * Counts up to 9999 are returned as plain digits. Larger counts are shown in units of ten
     * thousand, with at most one fraction digit rounded down, followed by a decoded suffix. For
     * example, 12345 becomes 1.2345 and is formatted as 1.2, while 9999 stays "9999".
     */
    public static String formatCount(int count) {
        if (count > 9999) {
            DecimalFormat df = new DecimalFormat(StringDecoder.decode(""));
            df.setMaximumFractionDigits(1);
            df.setGroupingSize(0);
            df.setRoundingMode(RoundingMode.FLOOR);
            return df.format((float) count * 1.0f / 10000f) + StringDecoder.decode("");
        } else
            return "" + count;
    }

    /**
     * Uses the system-wide density rather than a per-context one. Adding 0.5 before the int cast
     * rounds positive values to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(float dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

    /**
     * Does nothing while AppState.isEditing is set or when window is null. requestFeature only
     * works before the window's content is set, so callers passing requestNoTitle must call this
     * early.
     */
    public static void setFullscreen(Window window, boolean requestNoTitle) {
        if (!AppState.isEditing&&window!=null){
            if (requestNoTitle) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Builds a new list of three decoded paths on each call, so a caller may change it without
     * affecting other callers.
     */
    public static ArrayList<String> getSearchPaths() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(StringDecoder.decode(""));
        paths.add(StringDecoder.decode(""));
        paths.add(StringDecoder.decode(""));
        return paths;
    }

    /**
     * find out the screen size(small, medium, heavy) from the screen diagonal to fit the layout
     * small: diagonal < 6.5 inch
     * medium: 6.5 <= diagonal < 9 inch
     * heavy: diagonal >= 9 inch
     */
    public static int getScreenSizeLevel(Context context) {
        // Returns 2, 3 or 4 for small, medium and large screens. Each side in inches is its pixel
        // count divided by that axis's dpi, and the diagonal is their hypotenuse. For example,
        // 1080 x 1920 px at 400 dpi gives 2.7 and 4.8 inches and a diagonal of about 5.5, so the
        // result is 2.
        WindowManager windowManager = (WindowManager) context.getSystemService(WindowManager.class);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        if (screenInches < 6.5) return 2; //small
        else if (screenInches >= 9) return 4; //heavy
        else return 3; //medium
    }

    /**
     * Lists storage volumes through reflection, falling back to the external storage directory when none are found.
     */
    public static StorageInfoList getStorageVolumes(Context context) {
        // The list is attached to the result before it is filled, so every later add appears in
        // the returned StorageInfoList.
        ArrayList<StorageInfo> volumeList = new ArrayList<>();
        StorageInfoList volumes = new StorageInfoList();
        volumes.setVolumes(volumeList);
        StorageManager sm = (StorageManager) context.getSystemService(StorageManager.class);
        Class<?> volumeInfoClazz;
        try {
            // The class and every method are looked up by decoded names. If any lookup or call
            // fails with one of the caught exceptions, it is printed and the scan stops, keeping
            // any volumes already added.
            volumeInfoClazz = Class.forName(StringDecoder.decode(""));
            if (sm != null) {
                Method getVolumes = sm.getClass().getMethod(StringDecoder.decode(""));
                Method getDescription = volumeInfoClazz.getMethod(StringDecoder.decode(""), Context.class);
                Method getPath = volumeInfoClazz.getMethod(StringDecoder.decode(""));
                Method isPrimary = volumeInfoClazz.getMethod(StringDecoder.decode(""));
                Method isEmulated = volumeInfoClazz.getMethod(StringDecoder.decode(""));
                Method isRemovable = volumeInfoClazz.getMethod(StringDecoder.decode(""));
                Method getUuid = volumeInfoClazz.getMethod(StringDecoder.decode(""));
                Method getState = volumeInfoClazz.getMethod(StringDecoder.decode(""));
                Object volumeInfos = getVolumes.invoke(sm);
                int length = Array.getLength(volumeInfos);
                for (int i = 0; i < length; i++) {
                    Object volumeInfo = Array.get(volumeInfos, i);
                    // Only volumes whose state equals the decoded state value are recorded; all
                    // others are skipped.
                    String state = (String) getState.invoke(volumeInfo);
                    if (StringDecoder.decode("").equals(state)) {
                        StorageInfo volume = new StorageInfo();
                        volume.primary = (boolean) isPrimary.invoke(volumeInfo);
                        volume.path = (String) getPath.invoke(volumeInfo);
                        volume.description = (String) getDescription.invoke(volumeInfo, context);
                        volume.emulated = (boolean) isEmulated.invoke(volumeInfo);
                        ((Boolean) isRemovable.invoke(volumeInfo)).booleanValue();
                        volume.uuid = (String) getUuid.invoke(volumeInfo);
                        volume.state = state;
                        // The label getter is looked up for each volume and may be absent. When it
                        // is absent, label stays null instead of the whole scan aborting.
                        try {
                            Method getVolumeLabel = volumeInfoClazz.getMethod(StringDecoder.decode(""));
                            volume.label = (String) getVolumeLabel.invoke(volumeInfo);
                        } catch (NoSuchMethodException ignored) {

                        }
                        // The label falls back first to the UUID, and then to a decoded default
                        // when the UUID is empty too.
                        if (TextUtils.isEmpty(volume.label)) {
                            volume.label = volume.uuid;
                            if (TextUtils.isEmpty(volume.label)) {
                                // fall back to a default label
                                volume.label = StringDecoder.decode("");
                            }
                        }
                        // Below API 21, a non-emulated volume is kept only if FileAccessUtils
                        // reports write access to a decoded subpath under it. The separator check
                        // avoids doubling the separator. Emulated volumes, and every volume on
                        // newer levels, are kept without the check.
                        boolean hasAccess = false;
                        if (!volume.emulated && Build.VERSION.SDK_INT < 21) {
                            String path;
                            if (volume.path.endsWith(File.separator)) {
                                path = volume.path + StringDecoder.decode("");
                            } else {
                                path = volume.path + File.separator + StringDecoder.decode("");
                            }
                            if (FileAccessUtils.hasWriteAccess(context, new File(path)))
                                hasAccess = true;
                        } else {
                            hasAccess = true;
                        }
                        if (hasAccess)
                            volumeList.add(volume);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // When no volume was kept, including after a reflection failure, one entry is added for
        // the external storage directory, marked emulated and not primary. A normal return
        // therefore always holds at least one entry.
        if (volumeList.isEmpty()) {
            StorageInfo internal = new StorageInfo();
            internal.description = StringDecoder.decode("");
            internal.emulated = true;
            internal.primary = false;
            internal.label = StringDecoder.decode("");
            internal.uuid = "";
            internal.state = Environment.getExternalStorageState();
            internal.path = Environment.getExternalStorageDirectory().getPath();
            volumeList.add(internal);
        }
        return volumes;
    }

    public static String getAppIdentifier() {
        // Appends a decoded suffix to the package name of the application singleton, so
        // DrawApplication must already be created.
        return DrawApplication.getInstance().getPackageName() + StringDecoder.decode("");
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Returns 0 if the package lookup fails.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Falls back to a decoded default name if the package lookup fails.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = StringDecoder.decode("");
        }
        return versionName;
    }

    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Returns {width, height} in pixels of the activity's default display.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getTextWidth(String s) {
        // Measures display width in units: each character matching the decoded regex counts 2 and
        // every other counts 1, so three matching characters and two others give 8. Characters are
        // taken one UTF-16 unit at a time, so a surrogate pair is tested as two halves.
        String regex = StringDecoder.decode("");
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            String c = s.substring(i, i + 1);
            if (c.matches(regex))
                w += 2;
            else
                w += 1;
        }
        return w;
    }

    public static ApiResult parseApiResult(Response<? extends ResultBase> response) {
        // A null response or body keeps the defaults: success false and an empty message. Status 1
        // sets success and leaves message empty. Any other status copies msg, mapping null to
        // empty, so message is never null.
        ApiResult apiResult = new ApiResult();
        if (response != null && response.body() != null) {
            ResultBase result = response.body();
            if (result.getStatus() == 1)
                apiResult.success = true;
            else
                apiResult.message = result.getMsg() == null ? "" : result.getMsg();
        }
        return apiResult;
    }

    public static void setLightStatusBar(Window window, boolean enable) {
        if (window != null) {
            View decor = window.getDecorView();
            if (decor != null) {
                // Only when enable is true and the API level is at least 26 is the light
                // navigation bar flag ORed into the current flags, keeping the others. Passing
                // false never clears it.
                if (enable && Build.VERSION.SDK_INT >= 26) {
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                }
            }
        }
    }

    public static void applyNavigationBarColor(Window window, int color) {
        if (window != null) {
            // On API 21 and up, the window must draw system bar backgrounds and must not use a
            // translucent navigation bar for the color to show, so both flags are set before the
            // color. Older levels are left unchanged.
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setNavigationBarColor(color);
            }
        }
    }

    public static int spToPx(float sp) {
        // Scales by the system font scale as well as density, and truncates instead of rounding:
        // 14 sp at density 2 with font scale 1.0 gives 28.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Ignores alpha. diff is the largest positive channel difference (or 0) and neg the most
     * negative (or 0), so diff - neg is their spread, and colors count as similar when it is under
     * 50. Differences of +30, -25 and +10 give 55, which is not similar; +40, +10 and +5 give 40,
     * which is similar.
     */
    public static boolean isSimilarColor(int color1, int color2) {
        int dr = Color.red(color1) - Color.red(color2);
        int dg = Color.green(color1) - Color.green(color2);
        int db = Color.blue(color1) - Color.blue(color2);
        int diff = 0;
        if (dr > 0) diff = dr;
        if (dg > 0 && dg > diff) diff = dg;
        if (db > 0 && db > diff) diff = db;
        int neg = 0;
        if (dr < 0) neg = dr;
        if (dg < 0 && dg < neg) neg = dg;
        if (db < 0 && db < neg) neg = db;
        return diff - neg < 50;
    }

    public static Bitmap tintBitmap(Bitmap orig, int color) {
        if (orig == null) {
            return null;
        }

        // Returns a new bitmap with orig's size and config and leaves orig unchanged. SRC_IN
        // paints color wherever orig has pixels, scaling it by orig's alpha, so the result is
        // orig's shape filled with color.
        Bitmap res = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), orig.getConfig());

        Canvas canvas = new Canvas(res);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(orig, 0, 0, paint);

        return res;
    }

    /**
     * Outcome of parseApiResult; the defaults mean failure with no message.
     */
    public static class ApiResult {
        public boolean success = false;
        public String message = "";
    }

    /**
     * Holder for the list built by getStorageVolumes; the getter returns the stored instance
     * itself.
     */
    public static class StorageInfoList {
        ArrayList<StorageInfo> volumes;

        public StorageInfoList() {
        }

        public ArrayList<StorageInfo> getVolumes() {
            return volumes;
        }

        public void setVolumes(ArrayList<StorageInfo> volumes) {
            this.volumes = volumes;
        }
    }

    /**
     * Describes one storage volume. getStorageVolumes fills neither sizeBytes nor freeBytes; only
     * computeSize sets sizeBytes.
     */
    public static class StorageInfo {
        public long sizeBytes;
        public String label;
        public String path;
        public String description;
        public boolean emulated;
        public String uuid;
        public boolean primary;
        public String state;
        public long freeBytes;
        public void computeSize(){
            // A logged-in user id of -1 measures the shared draft root for this volume's label,
            // and any other id measures that user's draft directory. AppState.loginUser must be
            // non-null.
            if(AppState.loginUser.getId()==-1){
                sizeBytes = com.vondear.rxtools.RxFileTool.getFileOrDirSize(FileHelper.getDraftRootDir(true, label));
            }else {
                sizeBytes = com.vondear.rxtools.RxFileTool.getFileOrDirSize(FileHelper.getUserDraftDir(true, label,AppState.loginUser.getId()));
            }
        }

        public String getPath2() {
            return path;
        }
    }
}
