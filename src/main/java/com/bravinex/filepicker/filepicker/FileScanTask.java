/*
 * Scans the MediaStore external files table off the main thread for files of the configured type
 * and hands the result to a listener. doInBackground builds a LIKE query on the path from the
 * first FileType's extensions, sorted newest first by date added, and passes the cursor to
 * buildEntities, which filters rows and turns them into FileEntity objects. onPostExecute then
 * delivers that list on the main thread.
 */
package com.bravinex.filepicker.filepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravinex.filepicker.filepicker.model.FileEntity;
import com.bravinex.filepicker.filepicker.model.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanTask extends AsyncTask<Void, Void, List<FileEntity>> {
    private Context context;
    private OnScanListener listener;
    private final String[] projection = {MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.TITLE};

    public FileScanTask(Context context, OnScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private List<FileEntity> buildEntities(Cursor cursor) {
        List<FileEntity> entities = new ArrayList<>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));// 绝对路径

            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));// 文件名

            // Rows without a path are skipped before any type check or File lookup.
            if (filePath == null) continue;
            FileType fileType = FileUtils.FileUtilsHelper.getFileType(FilePickerConfig.getInstance().getFileTypes(),filePath);
            // The query only matched suffixes; a row is kept only when getFileType finds a
            // configured type for the path and the path is not a directory.
            if (fileType != null && !new File(filePath).isDirectory()) {
                FileEntity entity = new FileEntity(id,name,filePath);
                entity.setFileType(fileType);

                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                // A null or empty MIME type is stored as an empty string.
                if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
                    entity.setMimeType(mimeType);
                } else {
                    entity.setMimeType("");
                }
                entity.setSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));

                // contains relies on FileEntity.equals, so a row equal to an already chosen file
                // comes back marked as selected.
                if (FilePickerConfig.getInstance().selectedFiles.contains(entity)) {
                    entity.setSelected(true);
                }
                // The same equality drops duplicate rows, keeping the first one seen, which is the
                // newest by the sort order.
                if (!entities.contains(entity)) {
                    entities.add(entity);
                }
            }
        }
        return entities;
    }

    @Override
    protected List<FileEntity> doInBackground(Void... params) {
        List<FileEntity> fileEntities = new ArrayList<>();
        // Every extension of the first configured type goes into the query, each as a suffix
        // match. fileTypes must therefore hold at least one type before the task runs.
        String[] extensions = FilePickerConfig.getInstance().fileTypes.get(0).extensions;
        StringBuilder selectionBuilder = new StringBuilder();
        String[] selectionArgs = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            if (i > 0) selectionBuilder.append(" OR ");
            selectionBuilder.append(MediaStore.Files.FileColumns.DATA + " like ?");
            // For {"ttf", "ttc"} this builds "_data like ? OR _data like ?" with the arguments
            // "%.ttf" and "%.ttc".
            selectionArgs[i] = "%." + extensions[i];
        }
        String selection = selectionBuilder.toString();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        // A null cursor leaves the empty list created above, so the listener receives an empty
        // list rather than null.
        if (cursor != null) {
            fileEntities = buildEntities(cursor);
            cursor.close();
        }
        return fileEntities;
    }

    @Override
    protected void onPostExecute(List<FileEntity> files) {
        super.onPostExecute(files);
        // Without a listener the result is dropped.
        if (listener != null) {
            listener.onFilesLoaded(files);
        }
    }

    public interface OnScanListener {
        void onFilesLoaded(List<FileEntity> files);
    }

}
