/*
 * Builds the app's file-system paths and does small file I/O. Storage and draft paths depend on
 * the volume list that prepareStorage puts into AppState.recentItems and
 * AppState.currentSelection; before it runs they fall back to primary external storage. Directory
 * getters built on sub, and getExportDir, create their folder as a side effect, so calling one is
 * enough to make it exist. The write helpers create missing parent folders and report failure as
 * false rather than throwing.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;

import okhttp3.ResponseBody;

/**
 * 应用的目录与文件：应用目录在主存储卡上，草稿目录在所选存储卷上；以及文件读写工具
 */
public class FileHelper {

    /**
     * Folder name used on primary storage, on the selected volume and inside the public Pictures
     * directory.
     */
    private static final String APP_FOLDER = "Drawings";

    /** 按类型的文件扩展名：0 png、1 jpg、2 psd、3 gif */
    private static final String[] EXTENSIONS = {".png", ".jpg", ".psd", ".gif"};

    // ---------------------------------------------------------------- 存储卷

    /**
     * 读取存储卷列表，选中上次选择的卷（没有时为主存储），计算草稿占用
     */
    public static void prepareStorage(Activity activity) {
        // Free space is filled in for each volume before one is selected.
        ArrayList<AndroidUtils.StorageInfo> volumes = AndroidUtils.getStorageVolumes(activity).getVolumes();
        for (AndroidUtils.StorageInfo info : volumes) {
            try {
                info.freeBytes = new StatFs(info.path).getAvailableBytes();
            } catch (IllegalArgumentException e) {
                // A path StatFs cannot read throws IllegalArgumentException; that volume stays in
                // the list with 0 free bytes.
                info.freeBytes = 0;
            }
        }
        // Label of the volume chosen before, read from preferences under a decoded key; null when
        // none was stored.
        String lastLabel = PrefsHelper.getString4(StringDecoder.decode(""), null);
        AndroidUtils.StorageInfo selected = null;
        for (AndroidUtils.StorageInfo info : volumes) {
            // There is no break, so if several volumes share the label the last one wins.
            if (info.label != null && info.label.equals(lastLabel)) {
                selected = info;
            }
        }
        if (selected == null) {
            for (AndroidUtils.StorageInfo info : volumes) {
                // Falls back to the first primary volume; the selected == null test stops later
                // primaries from replacing it.
                if (info.primary && selected == null) {
                    selected = info;
                }
            }
        }
        // Last resort is the first volume; with an empty list the selection stays null and storage
        // paths use primary storage.
        if (selected == null && !volumes.isEmpty()) {
            selected = volumes.get(0);
        }
        // getVolumePath and the draft getters read these two fields.
        AppState.recentItems = volumes;
        AppState.currentSelection = selected;
        if (selected != null) {
            // Only the selected volume gets its draft usage computed.
            selected.computeSize();
        }
    }

    /**
     * Maps a volume label to its path through the list from prepareStorage; a null label, an
     * unknown label or no list yet all give primary external storage.
     */
    private static String getVolumePath(String label) {
        if (AppState.recentItems != null) {
            for (AndroidUtils.StorageInfo info : AppState.recentItems) {
                if (info.label != null && info.label.equals(label)) {
                    return info.path;
                }
            }
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The result of createDir is ignored: the path comes back even if mkdirs failed, and the
     * failure only shows when something is written there.
     */
    private static String dir(String path, boolean create) {
        if (create) {
            createDir(path);
        }
        return path;
    }

    /**
     * 当前存储卷上的应用目录
     */
    public static String getStorageDir(boolean create) {
        // A null selection gives a null label, which getVolumePath maps to primary storage.
        String label = AppState.currentSelection == null ? null : AppState.currentSelection.label;
        return dir(getVolumePath(label) + File.separator + APP_FOLDER, create);
    }

    /**
     * 存储卷上的草稿根目录（未登录用户的草稿在此）
     */
    public static String getDraftRootDir(boolean create, String storageId) {
        return dir(getVolumePath(storageId) + File.separator + APP_FOLDER + File.separator + "drafts", create);
    }

    /**
     * 存储卷上某用户的草稿目录
     */
    public static String getUserDraftDir(boolean create, String storageId, int userId) {
        // The root is not created here; mkdirs on the user folder creates any missing parents
        // anyway.
        return dir(getDraftRootDir(false, storageId) + File.separator + userId, create);
    }

    /**
     * 当前用户在当前存储卷上的草稿目录
     */
    public static String getDraftDir() {
        String label = AppState.currentSelection == null ? null : AppState.currentSelection.label;
        // A missing user or id -1 counts as logged out, so drafts go to the shared root instead of
        // a per-user folder such as drafts/42.
        if (AppState.loginUser == null || AppState.loginUser.getId() == -1) {
            return getDraftRootDir(true, label);
        }
        return getUserDraftDir(true, label, AppState.loginUser.getId());
    }

    // ---------------------------------------------------------------- 应用目录

    /**
     * 主存储上的应用目录
     */
    public static String getAppDir() {
        // Always on primary storage, unlike getStorageDir, which follows the selected volume.
        return dir(Environment.getExternalStorageDirectory().getPath() + File.separator + APP_FOLDER, true);
    }

    /**
     * Each call runs createDir on the full path; names with '/' such as temp/cover work because
     * mkdirs makes every level.
     */
    private static String sub(String name) {
        return dir(getAppDir() + File.separator + name, true);
    }

    /**
     * Only the folder is created, not the file.
     */
    private static String file(String folder, String name) {
        return sub(folder) + File.separator + name;
    }

    /**
     * @param type 0 应用目录、1 缓存、2 临时、3 导出
     */
    public static String getDirPath(int type) {
        // Unknown types, like 0, return the app folder.
        switch (type) {
            case 1:
                return sub("cache");
            case 2:
                return getTempDir();
            case 3:
                return getExportDir();
            default:
                return getAppDir();
        }
    }

    public static String getTempDir() {
        return sub("temp");
    }

    public static String getCoverTempDir() {
        return sub("temp/cover");
    }

    public static String getExportTempDir() {
        return sub("temp/export");
    }

    public static String getCropDir() {
        return sub("temp/crop");
    }

    public static String getPhotoDir() {
        return sub("photo");
    }

    public static String getImageDir() {
        return sub("image");
    }

    public static String getAlbumDirectory() {
        return sub("album");
    }

    public static String getDownloadDir() {
        return sub("download");
    }

    public static String getImportDir() {
        return sub("import");
    }

    public static String getVoiceDir() {
        return sub("voice");
    }

    public static String getIconDir() {
        return sub("brush/icon");
    }

    public static String getTexDir() {
        return sub("brush/texture");
    }

    public static String getMaskDir() {
        return sub("brush/texture");
    }

    public static String getBrushPackageFile() {
        return file("brush", "brushes.pkg");
    }

    public static String getActionCacheDir() {
        return sub("cache/action");
    }

    public static String getReplayCacheDir() {
        return sub("cache/replay");
    }

    public static String getImCachePath() {
        return sub("cache/im");
    }

    public static String getImBrushCacheDir() {
        return sub("cache/im_brush");
    }

    public static String getImageCacheDir() {
        return sub("cache/image");
    }

    public static String getOtherCachePath() {
        return sub("cache/other");
    }

    public static String getTempCachePath() {
        return sub("cache/temp");
    }

    public static String getLogDir() {
        return sub("log/app");
    }

    public static String getBLogDirectory() {
        return sub("log/behavior");
    }

    public static String getCrashLogDir() {
        return sub("log/crash");
    }

    public static String getWebLogDir() {
        return sub("log/web");
    }

    public static String getJsLogDir() {
        return sub("log/js");
    }

    public static String getLogZipPath(int logType) {
        return file("log", "log_" + logType + ".zip");
    }

    /**
     * Exports go to the app folder inside the shared Pictures directory, not to the app folder on
     * storage; the folder is created on each call.
     */
    public static String getExportDir() {
        return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                + File.separator + APP_FOLDER, true);
    }

    public static File getExportFile() {
        return new File(getExportDir());
    }

    public static String getDraftExportDir() {
        return dir(getExportDir() + File.separator + "drafts", true);
    }

    /**
     * 导出图片路径，以导出时间命名
     */
    public static String getExportPath(int style, int type) {
        // The file name is the current time in milliseconds plus the extension for type, e.g.
        // <millis>.jpg for type 1.
        return getExportDir() + File.separator + System.currentTimeMillis() + extension(type);
    }

    public static String getExportFilePath(int id, int type) {
        return getExportDir() + File.separator + id + extension(type);
    }

    /**
     * dirType picks the folder through getDirPath and fileType the extension, so (1, 3) gives
     * cache/<millis>.gif.
     */
    public static String generateFilePath(int dirType, int fileType) {
        return getDirPath(dirType) + File.separator + System.currentTimeMillis() + extension(fileType);
    }

    private static String extension(int type) {
        // Types outside 0..3 give no extension, so type 4 yields a bare number as the name.
        return type >= 0 && type < EXTENSIONS.length ? EXTENSIONS[type] : "";
    }

    /**
     * The temp names below are fixed, so each call returns the same path and a later output
     * overwrites an earlier one.
     */
    public static String getOutputFilePath() {
        return file("temp", "output.png");
    }

    public static String getOutputPath(boolean isGif) {
        return file("temp", isGif ? "output.gif" : "output.jpg");
    }

    public static String getZipFilePath() {
        return file("temp", "output.zip");
    }

    public static String getShareImagePath() {
        return file("temp", "share.jpg");
    }

    /**
     * Returns a file path, not a folder: a timestamped .jpg in the export folder.
     */
    public static String getSaveDir() {
        return getExportDir() + File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static String getTempImagePath() {
        return file("temp", "temp.png");
    }

    /**
     * The index keeps several temp images apart, e.g. temp_2.png.
     */
    public static String getTempImagePath(int index) {
        return file("temp", "temp_" + index + ".png");
    }

    /**
     * 保存到相册的图片路径
     *
     * @param type 0 png，1 jpg
     */
    public static String createAlbumImagePath(int type) {
        // Any type other than 0 maps to .jpg, so 1 and 3 both give JPEG names.
        return getExportDir() + File.separator + System.currentTimeMillis() + extension(type == 0 ? 0 : 1);
    }

    /**
     * @param targetType 2 为临时文件，否则存入相册
     * @param bitmapType 0 png，否则 jpg
     */
    public static String createImagePath(int targetType, int bitmapType) {
        // Only targetType 2 goes to temp; every other value goes to the export folder.
        String folder = targetType == 2 ? getTempDir() : getExportDir();
        return folder + File.separator + System.currentTimeMillis() + extension(bitmapType == 0 ? 0 : 1);
    }

    public static String getReplayFilePath(Picture picture) {
        // The replay file keeps the remote file name, so the same picture always maps to the same
        // cached path.
        return getReplayCacheDir() + File.separator + getFileNameFromUrl(picture.getFilePath());
    }

    public static String getLocalPath(String url) {
        // Downloads are keyed by the URL's last path segment; two URLs ending in the same name
        // share one local file.
        return getDownloadDir() + File.separator + getFileNameFromUrl(url);
    }

    public static String getFontFilePath(String id) {
        return file("font", id);
    }

    public static String getLocalFontPath(String name) {
        return file("font", name);
    }

    // ---------------------------------------------------------------- 数据文件

    public static String getGiftsFilePath() {
        return file("data", "gifts.json");
    }

    public static String getCardFilePath() {
        return file("data", "color_cards.json");
    }

    public static String getAliasMapFilePath() {
        return file("data", "alias_map.json");
    }

    public static String getAppUsedTimePath() {
        return file("data", "app_used_time.json");
    }

    public static String getCommonFoldersPath() {
        return file("data", "common_folders.json");
    }

    public static String getConvTopPath() {
        return file("data", "conv_top.json");
    }

    public static String getConvNotReceivePath() {
        return file("data", "conv_not_receive.json");
    }

    public static String getDraftPath() {
        return file("data", "publish_drafts.json");
    }

    public static String getReadHistoryFile() {
        return file("data", "album_read_history.json");
    }

    public static String getRecommendTypesCachePath() {
        return file("data", "recommend_types.json");
    }

    public static String getStoredTagsPath() {
        return file("data", "tags.json");
    }

    public static String getWaterMarkFilePath() {
        return file("data", "watermark.json");
    }

    /**
     * One file per user id, e.g. group_sys_42.json.
     */
    public static String getUserFilePath(int userId) {
        return file("data", "group_sys_" + userId + ".json");
    }

    // ---------------------------------------------------------------- 文件工具

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True if the folder already exists or was made; false if the path is an existing file or
        // mkdirs fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Only regular files are deleted; a directory or a missing path returns false.
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中全部内容
     */
    public static boolean deleteDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The result says only whether the top folder itself was removed.
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // listFiles returns null for plain files and unreadable folders, so recursion stops there
        // and the entry is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child failures are ignored; a child left behind makes its parent's delete fail.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public static boolean copyFile(String src, String dst) {
        // A missing source throws FileNotFoundException, an IOException, so it returns false like
        // a write error.
        try (InputStream in = new FileInputStream(src)) {
            return writeStream(in, dst);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean writeStream(InputStream in, String dst) throws IOException {
        File target = new File(dst);
        // Parent creation is attempted but not checked; a failure shows up as an IOException from
        // FileOutputStream.
        if (target.getParentFile() != null) {
            createDir(target.getParent());
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1 at end of stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // The output stream is closed by the try block above; the input belongs to the caller's
        // try-with-resources.
        return true;
    }

    /**
     * 把网络响应内容写入文件
     */
    public static boolean saveBody(ResponseBody body, String path) {
        if (body == null) {
            return false;
        }
        // The input stream is closed when done, whether or not the write succeeded.
        try (InputStream in = body.byteStream()) {
            return writeStream(in, path);
        } catch (IOException e) {
            // A failed download leaves no partial file behind.
            deleteFile(path);
            return false;
        }
    }

    /**
     * @param png     true 存为 PNG，否则 JPEG
     * @param dpi     图片分辨率（Bitmap.compress 不写入，保留参数）
     * @param quality JPEG 质量
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, boolean png, int dpi, int quality) {
        // A null bitmap or empty path returns false without touching the disk.
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File target = new File(path);
        if (target.getParentFile() != null) {
            createDir(target.getParent());
        }
        try (OutputStream out = new FileOutputStream(target)) {
            // Returns compress's own result; quality only affects JPEG, since PNG is lossless and
            // ignores it.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Brush, brush package and draft-info writers all turn the message into bytes and go through
     * writeBytes.
     */
    public static boolean saveBrush(String path, BrushModel.Brush brush) {
        return writeBytes(path, brush.toByteArray());
    }

    /**
     * 保存用户笔刷包（BrushPackageLoader 按 protobuf 读取）
     */
    public static boolean saveBrushPackageJson(String path, BrushModel.BrushPkg brushPkg) {
        return writeBytes(path, brushPkg.toByteArray());
    }

    public static boolean writeExportDraftInfo(String path, ExportDraftInfoModel.ExportDraftInfo info) {
        return writeBytes(path, info.toByteArray());
    }

    private static boolean writeBytes(String path, byte[] bytes) {
        File target = new File(path);
        if (target.getParentFile() != null) {
            createDir(target.getParent());
        }
        // FileOutputStream truncates an existing file, so the write replaces it rather than
        // appending.
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * file:// 地址转为本地路径，其他原样返回
     */
    public static String toLocalPath(String uri) {
        if (uri != null && uri.startsWith("file://")) {
            return Uri.parse(uri).getPath();
        }
        return uri;
    }

    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        // The query is cut first so a/b/c.png?v=2 yields c.png rather than c.png?v=2.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // With no slash lastIndexOf gives -1 and the whole string is kept; a trailing slash gives
        // an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 去掉扩展名
     */
    public static String getBaseName(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps hidden names like .nomedia whole; only the last extension goes, so
        // a.tar.gz becomes a.tar.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String formatFileSize(long size) {
        // Units step by 1024: 1023 gives 1023B, 1536 gives 1.5KB, 3 * 1024 * 1024 gives 3.0MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.US forces a dot as the decimal mark whatever the device language.
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
        }
        // Sizes from 1 GB up show two decimals.
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }
}
