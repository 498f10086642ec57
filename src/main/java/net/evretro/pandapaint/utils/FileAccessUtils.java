/*
 * Routes file operations either through plain java.io or through the Storage Access Framework.
 * Each operation first tries the direct File call. If that fails and the path lies under a root
 * from getStorageRoots, it falls back to a DocumentFile from getDocumentFile, which starts at a
 * tree URI saved in default SharedPreferences under that root's path. requestStorageAccess obtains
 * such URIs: it keeps the request and its callbacks in static fields and launches a picker with
 * request code 8000. handleActivityResult then stores the returned URI through saveTreeUri, runs
 * one callback and clears the pending fields.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;

public class FileAccessUtils {
    private static final String logTag = "";
    /**
     * Chooses the read path by writability. When testWritable fails and the file is under a
     * storage root, it reads through the content resolver, but only if the resolved document
     * reports canWrite. In every other case it opens a FileInputStream. It returns null when the
     * document is missing or not writable, or when opening throws FileNotFoundException, which is
     * logged. Because testWritable probes a missing file by creating and deleting it, this call
     * can touch the disk.
     */
    public static InputStream openInputStream2(Context context, File file) {
        InputStream inputStream = null;
        try {
            if(!testWritable(file)
                    && isExternalStorageFile(file, context)) {
                DocumentFile documentFile = FileAccessUtils.getDocumentFile(file, false, context);
                if (documentFile != null && documentFile.canWrite()) {
                    inputStream = context.getContentResolver().openInputStream(documentFile.getUri());
                }
            } else {
                inputStream = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }


    /**
     * Check the write permission of specified file.
     */
    public static boolean hasWriteAccess(Context context, File file) {
        boolean isWritable = FileAccessUtils.testWritable(file);
        // If direct writability succeeds, that result is returned. Otherwise a file under a
        // storage root counts as writable only when its DocumentFile resolves and reports
        // canWrite. Files outside every root keep the false result from testWritable.
        if (!isWritable) {
            if (FileAccessUtils.isExternalStorageFile(file, context)) {
                isWritable = true;
                DocumentFile documentFile = FileAccessUtils.getDocumentFile(file, false, context);
                if (documentFile == null || !documentFile.canWrite()) {
                    isWritable = false;
                }
            }
        }
        return isWritable;
    }

    /**
     * Tests writability; a file that does not exist yet is created and deleted again.
     */
    public static boolean testWritable(File file) {
        boolean isWritable = file.exists() && file.canWrite();
        // An existing file that is read-only returns false without probing. Only missing paths are
        // probed. An IOException, such as a missing parent folder, leaves the result false.
        if (!isWritable && !file.exists()) {
            try {
                if (file.isDirectory()) {
                    isWritable = file.mkdirs() && file.delete();
                } else {
                    isWritable = file.createNewFile() && file.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isWritable;
    }

    /**
     * Returns false as soon as File.canWrite succeeds. Paths under a storage root are resolved
     * with isDirectory=true, so every missing segment is created as a folder. Other paths need a
     * tree URI stored under that exact path string. An empty or absent entry means denied.
     * Example: a path outside every root with no stored entry returns true.
     */
    public static boolean isWriteAccessDenied(Context context, String path) {
        File file = new File(path);
        boolean isDenied = !file.canWrite();
        if (isDenied) {
            if (FileAccessUtils.isExternalStorageFile(file, context)) {
                DocumentFile documentFile = FileAccessUtils.getDocumentFile(file, true, context);
                return (documentFile == null || !documentFile.canWrite());
            } else {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String uriStr = preferences.getString(path, "");
                if (uriStr == null || uriStr.isEmpty()) {
                    return true;
                } else {
                    DocumentFile rootDocFile = DocumentFile.fromTreeUri(context, Uri.parse(uriStr));
                    return (rootDocFile == null || !rootDocFile.canWrite());
                }

            }
        }
        return false;
    }

    /**
     * If the write access of specified file is not claimed,
     * this method would return false because it does not have permission.
     */
    public static boolean createFile(Context context, File file) {
        boolean isSucceed = false;
        try {
            isSucceed = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // createNewFile also returns false when the file already exists, so that case lands here
        // too. Under a root, resolving the document creates any missing parent folders and the
        // file itself, so a non-null document counts as success.
        if (!isSucceed) {
            if (FileAccessUtils.isExternalStorageFile(file, context)) {
                DocumentFile documentFile = FileAccessUtils.getDocumentFile(file, false, context);
                isSucceed = (documentFile != null);
            }
        }
        return isSucceed;
    }

    /**
     * If the write access of specified file is not claimed,
     * this method would return null because it does not have permission.
     */
    public static DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        // Up to KitKat the raw file is wrapped directly, with no root or tree URI lookup.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(file);
        }

        String baseFolder = FileAccessUtils.getStorageRoot(file, context);
        if (baseFolder == null) {
            return null;
        }

        // Stays null for the root path
        String relativePath = null;
        try {
            String fullPath = file.getCanonicalPath();
            if (!baseFolder.equals(fullPath)) {
                // getStorageRoot matched by prefix, so a path different from the root is longer.
                // The +1 also skips the separator after the root. Example: a root of length 10 and
                // a path of length 20 give the substring from index 11.
                relativePath = fullPath.substring(baseFolder.length() + 1);
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            // Treated as the root path
            relativePath = null;
        }
        Uri treeUri = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The tree URI is read back by storage-root path, so saveTreeUri must have stored it under
        // that same root string.
        String uriStr = preferences.getString(baseFolder, null);

        if (uriStr != null) {
            treeUri = Uri.parse(uriStr);
        }
        if (treeUri == null) {
            return null;
        }

        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        if (relativePath == null) {
            // Root of the storage volume
            return document;
        }
        String[] parts = relativePath.split(StringDecoder.decode(""));
        for (int i = 0; i < parts.length; i++) {
            DocumentFile nextDocument = document.findFile(parts[i]);

            if (nextDocument == null) {
                // Segments before the last are always folders. The last one becomes a folder only
                // when isDirectory is true, otherwise a file.
                if ((i < parts.length - 1) || isDirectory) {
                    nextDocument = document.createDirectory(parts[i]);
                } else {
                    // The first argument is the MIME type that DocumentFile.createFile receives
                    // for the new document.
                    nextDocument = document.createFile(StringDecoder.decode(""), parts[i]);
                }
            }
            document = nextDocument;
        }

        return document;
    }

    /**
     * Delete the specified file the internal storage, if possible.
     * For external storage, this operation might fail if the app does not have permission.
     */
    public static boolean deleteFile(Context context, File file) {
        // On failure, the fallback resolves the path through getDocumentFile, which creates
        // missing segments. A missing file under a root is therefore created by the lookup and
        // then deleted.
        boolean isSuccessful = file.delete();
        if (!isSuccessful) {
            if (FileAccessUtils.isExternalStorageFile(file, context)) {
                DocumentFile documentFile = FileAccessUtils.getDocumentFile(file, false, context);
                if (documentFile != null) {
                    isSuccessful = documentFile.delete();
                }
            }
        }
        return isSuccessful;
    }

    /**
     * Return null if the specified file is not under a known storage root
     */
    private static String getStorageRoot(File file, Context context) {
        // Returns the first root whose string prefixes the canonical path, so the order of roots
        // decides the match. An IOException while canonicalising returns null.
        List<String> mountPoints = FileAccessUtils.getStorageRoots(context);
        for (int i = 0; i < mountPoints.size(); i++) {
            try {
                if (file.getCanonicalPath().startsWith(mountPoints.get(i))) {
                    return mountPoints.get(i);
                }
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Caches the roots. getStorageRoots always leaves the list non-empty, so it is computed only
     * on the first call in a process.
     */
    private static List<String> storageRoots = new ArrayList<String>();

    /**
     * Lists volume paths through a StorageManager method looked up by reflection. It keeps
     * non-empty paths that are existing directories and differ, ignoring case, from the primary
     * external storage directory. If reflection fails or nothing qualifies, the list holds one
     * decoded default entry.
     */
    private static List<String> getStorageRoots(Context context) {
        if (FileAccessUtils.storageRoots.size() > 0) {
            return FileAccessUtils.storageRoots;
        }

        StorageManager storageManager = (StorageManager) context.getSystemService(StorageManager.class);
        storageRoots = new ArrayList<String>();
        File sdcardRootFile = Environment.getExternalStorageDirectory();
        String sdcardPath = "";

        if (sdcardRootFile != null) {
            sdcardPath = sdcardRootFile.getAbsolutePath();
        }

        try {
            Method pathListMethod = storageManager.getClass().getMethod(StringDecoder.decode(""));
            String[] volumePaths = (String[]) pathListMethod.invoke(storageManager);

            if (volumePaths != null && volumePaths.length > 0) {
                for (String path : volumePaths) {
                    File volumeFolder = new File(path);
                    // Excluding the primary external storage directory means files there never use
                    // the SAF fallback.
                    if (!TextUtils.isEmpty(path) && !path.equalsIgnoreCase(sdcardPath) && volumeFolder.isDirectory()) {
                        storageRoots.add(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (storageRoots.isEmpty()) {
            storageRoots.add(StringDecoder.decode(""));
        }

        return storageRoots;
    }

    /**
     * Uses the same routing as openInputStream2. A FileOutputStream replaces existing content, and
     * the document is used only when it reports canWrite. Failures return null.
     */
    public static OutputStream openOutputStream2(Context context, File file) {
        OutputStream outputStream = null;
        try {
            if(!testWritable(file)
                && isExternalStorageFile(file, context)) {
                DocumentFile documentFile = getDocumentFile(file, false, context);
                if (documentFile != null && documentFile.canWrite()) {
                    outputStream = context.getContentResolver().openOutputStream(documentFile.getUri());
                }
            } else {
                outputStream = new FileOutputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return outputStream;
    }

    /**
     * Return false if the specified file is not under a known storage root
     */
    public static boolean isExternalStorageFile(File file, Context context) {
        // True only for paths under a root from getStorageRoots. When the reflective volume
        // listing succeeds, that excludes the primary external storage directory.
        return getStorageRoot(file, context) != null;
    }


    /**
     * If the write access of specified file is not claimed,
     * this method would return false because it does not have permission.
     */
    public static boolean createDirectory(Context context, File file) {
        // mkdirs also returns false for a directory that already exists. Under a root, resolving
        // with isDirectory=true creates missing segments as folders, and success then requires
        // canWrite.
        boolean isSucceed = file.mkdirs();
        if (!isSucceed) {
            if (isExternalStorageFile(file, context)) {
                isSucceed = true;
                DocumentFile documentFile = getDocumentFile(file, true, context);

                if (documentFile == null || !documentFile.canWrite()) {
                    isSucceed = false;
                }
            }
        }

        return isSucceed;
    }

    /**
     * Only one access request can be in flight at a time. A second requestStorageAccess before the
     * result arrives replaces the first request's path and callbacks.
     */
    @Nullable
    private static AndroidUtils.StorageInfo pendingRequest;
    @Nullable
    private static Runnable pendingSuccessCallback;
    @Nullable
    private static Runnable pendingFailCallback;

    /**
     * If the write access of specified file is not claimed,
     * this method would fail because it does not have permission.
     */
    public static boolean renameFile(Context context, File renamingFile, File newFile) {
        // The renaming file might be external storage file,
        // but the new file might be internal storage file.
        boolean isSucceed = renamingFile.renameTo(newFile);
        // The SAF fallback runs only when the destination is under a storage root. The source is
        // resolved through its tree when it is under a root, otherwise wrapped as a raw file. The
        // destination's parent is resolved as a folder and created if missing.
        if (!isSucceed) {
            if (isExternalStorageFile(newFile, context)) {
                DocumentFile documentFile;
                if (isExternalStorageFile(renamingFile, context)) {
                    documentFile = FileAccessUtils.getDocumentFile(renamingFile, false, context);
                } else {
                    documentFile = DocumentFile.fromFile(renamingFile);
                }
                DocumentFile newDocumentFile =
                        FileAccessUtils.getDocumentFile(newFile.getParentFile(), true, context);
                if (documentFile != null && newDocumentFile != null) {
                    try {
                        // With the same parent the document is renamed in place. With different
                        // parents it is moved on API 24 and above; below that the result stays
                        // false. Any exception is logged and also leaves false.
                        if (renamingFile.getParent().equals(newFile.getParent())) {
                            isSucceed = documentFile.
                                    renameTo(newFile.getName());
                        } else {
                            if ((Build.VERSION.SDK_INT >= 24)) {
                                isSucceed = DocumentsContract.moveDocument(context.getContentResolver()
                                        , documentFile.getUri()
                                        , documentFile.getParentFile().getUri(), newDocumentFile.getUri()) != null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return isSucceed;
    }

    public static void handleActivityResult(Activity context, int requestCode, int resultCode, @Nullable Intent data) {
        // Results with any other request code are ignored and leave the pending request untouched.
        if (requestCode == 8000) {
            if (pendingRequest != null) {
                boolean succeed = false;
                // A missing Intent or URI, or a URI that saveTreeUri rejects, runs the fail
                // callback. The pending fields are cleared in every case, even when no request was
                // pending.
                if (data != null && data.getData() != null) {
                    Uri treeUri = data.getData();
                    succeed = FileAccessUtils.saveTreeUri(context, pendingRequest.path, treeUri);

                    if (succeed && pendingSuccessCallback != null) {
                        pendingSuccessCallback.run();
                    }
                }
                if (!succeed && pendingFailCallback != null) {
                    pendingFailCallback.run();
                }
            }
            pendingRequest = null;
            pendingSuccessCallback = null;
            pendingFailCallback = null;
        }
    }

    /**
     * Stores the URI only when its tree is writable, with the given path as the preference key.
     * getDocumentFile reads it back by storage-root path and isWriteAccessDenied by exact path, so
     * the key must match one of those to take effect.
     */
    public static boolean saveTreeUri(Context context, String fullPath, Uri treeUri) {
        DocumentFile treeFolder = DocumentFile.fromTreeUri(context, treeUri);
        boolean isValid = (treeFolder != null) && treeFolder.canWrite();
        if (isValid) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putString(fullPath, treeUri.toString()).apply();
        } else {
            Log.e(logTag, StringDecoder.decode("") + fullPath);
        }
        return isValid;
    }


    /**
     * If the external SD card does not allow us to write files,
     * request write access to the selected storage via SAF APIs.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void requestStorageAccess(Activity context, AndroidUtils.StorageInfo storageInfo,
                                            Runnable successCallback, Runnable failCallback) {
        Intent intent = null;
        // From Android N the intent comes from the volume that holds the path: a document-tree
        // intent from Q, otherwise a volume access intent. Without a manager or volume, it falls
        // back to a generic intent built from a decoded action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager mStorageManager = context.getSystemService(StorageManager.class);

            if (mStorageManager != null) {
                StorageVolume volume = mStorageManager.getStorageVolume(new File(storageInfo.path));
                if (volume != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        intent = volume.createOpenDocumentTreeIntent();
                    } else {
                        intent = volume.createAccessIntent(null);
                    }
                }
            }
        }
        if (intent == null) {
            intent = new Intent(StringDecoder.decode(""));
        }

        // The request and callbacks are stored before launching, so handleActivityResult can pair
        // the result with them.
        pendingRequest = storageInfo;
        pendingSuccessCallback = successCallback;
        pendingFailCallback = failCallback;
        context.startActivityForResult(intent, 8000);
    }
}
