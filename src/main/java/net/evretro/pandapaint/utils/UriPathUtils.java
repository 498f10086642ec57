/*
 * Resolves a content or file Uri to a filesystem path. On Android N and above, it copies the
 * content into the app's private files directory and returns the path of that copy. On older
 * versions, it reads the document id of known providers and looks up a data column through the
 * ContentResolver, falling back to checks on the Uri scheme. Null is returned whenever no path can
 * be found.
 */
package net.evretro.pandapaint.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.evretro.pandapaint.StringDecoder;

public class UriPathUtils {
    /**
     * Queries a single projected column and reads it from the first row. Null comes back for a
     * null cursor, an empty result, or a missing column, which getColumnIndexOrThrow reports as
     * IllegalArgumentException. The finally block closes the cursor on every path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {StringDecoder.decode("")};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(StringDecoder.decode(""));
                return cursor.getString(index);
            }
        } catch (IllegalArgumentException e) {
            // 列不存在时返回 null
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyUriToFile(Context context, Uri uri) {
        try {
            // The display-name column of the first row names the copy. If a file with that name
            // already exists, FileOutputStream overwrites it.
            Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(StringDecoder.decode(""));
            returnCursor.moveToFirst();
            String name = returnCursor.getString(nameIndex);
            // 只取文件名部分，避免名称中的路径跳出私有目录
            File file = new File(context.getFilesDir(), new File(name).getName());

            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            FileOutputStream outputStream = new FileOutputStream(file);
            int read;
            int maxBufferSize = 1024 * 1024;
            // available() is only an estimate and is used just to size the buffer, capped at 1
            // MiB. For example, 300 KB available gives a 300 KB buffer, while 5 MB gives 1 MiB.
            int bytesAvailable = inputStream.available();

            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            // available() 可能返回 0，零长度缓冲会让 read 一直返回 0
            if (bufferSize <= 0) {
                bufferSize = maxBufferSize;
            }

            final byte[] buffers = new byte[bufferSize];
            // Reading until -1 copies the whole stream no matter how large the buffer is.
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
            returnCursor.close();
            inputStream.close();
            outputStream.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @SuppressLint("NewApi")
    public static String getPathFromUri(Context context, Uri uri) {
        Uri result = null;
        final boolean isAtLeastKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        final boolean isAboveAndroidN = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        // Android N 及以上直接复制到私有目录
        if (isAboveAndroidN) {
            return copyUriToFile(context, uri);
        }

        if (isAtLeastKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // split[0] picks the storage type and split[1] is the relative path added to the
                // external storage directory. Any other type falls through to null.
                final String[] split = docId.split(StringDecoder.decode(""));
                final String type = split[0];
                if (StringDecoder.decode("").equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + StringDecoder.decode("") + split[1];
                }
            }
            // 文档 id 为数字 id 的 provider
            else if (isContentIdDocument(uri)) {
                // The document id must parse as a long; otherwise NumberFormatException reaches
                // the caller.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse(StringDecoder.decode("")), Long.parseLong(id));
                return getDataColumn(context, contentUri, null, null);
            }
            // MediaProvider 图库
            else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(StringDecoder.decode(""));
                final String type = split[0];
                // The type picks the MediaStore collection to query. The selection uses split[1]
                // as its only argument to find the matching row.
                if (StringDecoder.decode("").equals(type)) {
                    result = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if (StringDecoder.decode("").equals(type)) {
                    result = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if (StringDecoder.decode("").equals(type)) {
                    result = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                final String selection = StringDecoder.decode("");
                final String[] selectionArgs = new String[]{
                        split[1]
                };
                return getDataColumn(context, result, selection, selectionArgs);
            }
        } else if (StringDecoder.decode("").equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if (StringDecoder.decode("").equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }


    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        // Calling equals on the decoded constant means a null authority gives false rather than an
        // exception.
        return StringDecoder.decode("").equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is the provider whose document id is a numeric content id.
     */
    public static boolean isContentIdDocument(Uri uri) {
        return StringDecoder.decode("").equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return StringDecoder.decode("").equals(uri.getAuthority());
    }
}
