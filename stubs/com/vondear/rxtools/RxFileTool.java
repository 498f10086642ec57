// Stands in for RxTools' RxFileTool (com.vondear.rxtools, not served; members whose library name isn't known here have
// plain names for what they do): delete, copy, move, create, size, free space, MD5, listing and joining files, and the
// path behind a content Uri.
package com.vondear.rxtools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class RxFileTool {

    /** Deletes the file or the folder (with all in it) at the path. */
    public static boolean deleteFileOrDir(String path) {
        return path != null && deleteFileOrDir(new File(path));
    }

    public static boolean deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            return deleteFilesInDir(file) && file.delete();
        }
        return file.delete();
    }

    /** Deletes a plain file. */
    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || (file.isFile() && file.delete()));
    }

    /** Deletes the folder at the path with all in it. */
    public static boolean deleteDir(String dirPath) {
        return dirPath != null && deleteFileOrDir(new File(dirPath));
    }

    /** Empties the folder, keeping it. */
    public static boolean deleteFilesInDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        boolean ok = true;
        if (files != null) {
            for (File f : files) {
                ok &= deleteFileOrDir(f);
            }
        }
        return ok;
    }

    /** Makes the folder unless it is there. */
    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /** Makes the file (and its folders) unless it is there. */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Makes a new empty file, deleting an old one first. */
    public static boolean createFileByDeleteOldFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists() && !file.delete()) {
            return false;
        }
        return createOrExistsFile(file);
    }

    /** Copies a file. */
    public static boolean copyFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.isFile() || src.equals(dest)) {
            return false;
        }
        if (!createFileByDeleteOldFile(dest)) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Moves a file. */
    public static boolean moveFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.isFile()) {
            return false;
        }
        if (dest.exists()) {
            dest.delete();
        }
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        return copyFile(srcPath, destPath) && src.delete();
    }

    /** The size in bytes of a file, or of a folder with all in it. */
    public static long getFileOrDirSize(String path) {
        return path == null ? 0 : size(new File(path));
    }

    private static long size(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                total += size(f);
            }
        }
        return total;
    }

    /** The bytes free on the storage that holds the path. */
    public static long getFreeSpace(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(file.getPath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return file.getUsableSpace();
        }
    }

    /** Whether the shared (external) storage is there to write to. */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The MD5 of a file's bytes, lower-case hex; "" when it can't be read. */
    public static String getFileMd5Hex(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The plain files in the folder and all its sub-folders. */
    public static List<File> listFilesRecursively(File dir) {
        List<File> list = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    list.addAll(listFilesRecursively(f));
                } else {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** Writes the files' bytes one after another into dest (after what is there when append). */
    public static boolean mergeFiles(Context context, File dest, List<File> files, boolean append) {
        try (OutputStream out = new FileOutputStream(dest, append)) {
            for (File f : files) {
                try (InputStream in = new FileInputStream(f)) {
                    copy(in, out);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file path behind a Uri; content that has no path is copied into the cache folder first. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Uri query = uri;
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] parts = docId.split(":", 2);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && parts.length == 2
                    && "primary".equalsIgnoreCase(parts[0])) {
                return Environment.getExternalStorageDirectory() + File.separator + parts[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && parts.length == 2) {
                if ("image".equals(parts[0])) {
                    query = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(parts[0])) {
                    query = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(parts[0])) {
                    query = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = MediaStore.MediaColumns._ID + "=?";
                args = new String[]{parts[1]};
            }
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(query, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File copy = new File(context.getCacheDir(), "uri_" + Math.abs(uri.toString().hashCode()));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                copy(in, out);
            }
            return copy.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
