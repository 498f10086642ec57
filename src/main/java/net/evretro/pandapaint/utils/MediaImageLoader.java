/*
 * Reads device images from MediaStore on background threads and hands the results to a
 * LoadCallback on the main thread. loadFoldersAsync builds a list that starts with an all-images
 * folder, followed by one entry per directory found. loadImagesAsync fills one folder's image
 * list, reusing the list if it is already filled. Each load posts its result through a main-looper
 * Handler, with code 1 for a single folder and code 2 for the folder list. Static helpers save
 * bitmaps or copy files to FileHelper paths and ask the media scanner to index them so they appear
 * in the gallery.
 */
package net.evretro.pandapaint.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.ImageFolder;
import net.evretro.pandapaint.model.ImageInfo;

public class MediaImageLoader {

    /**
     * Used by the async loaders for its content resolver; held for the loader's lifetime.
     */
    private Context context;
    /**
     * Read on the main thread when each message is handled, so it may be set after a load starts
     * as long as that happens before the result arrives; if it is still null, the result is
     * dropped.
     */
    private LoadCallback callback;

    private Handler handler;
    /**
     * Chooses between the longer and shorter extension lists in the directory filter and between
     * the longer and shorter selection argument sets in every query.
     */
    private boolean includeAllFormats;

    public MediaImageLoader(Context context, boolean includeAllFormats) {
        this.context = context;
        this.includeAllFormats = includeAllFormats;
        // Bound to the main looper so callbacks run on the UI thread even though loading runs on
        // worker threads.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (callback != null) {
                    // Code 1 carries one ImageFolder and code 2 the folder list; other codes are
                    // ignored.
                    switch (msg.what) {
                        case 1:
                            callback.onImagesLoaded((ImageFolder) msg.obj);
                            break;
                        case 2:
                            callback.onFoldersLoaded((ArrayList<ImageFolder>) msg.obj);
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 所有图片按文件夹分
     */
    private ArrayList<ImageFolder> loadFolders(Context context) {
        // The all-images folder always comes first. Loading it also posts its own code 1 message,
        // so onImagesLoaded fires before onFoldersLoaded.
        ArrayList<ImageFolder> result = new ArrayList<ImageFolder>();
        ImageFolder allImage = loadAllImages(context);
        result.add(allImage);
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode("")
        }, StringDecoder.decode(""), includeAllFormats ? new String[]
                {
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode("")
                } : new String[]
                {
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode("")
                }, StringDecoder.decode(""));

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row is guarded separately, so a row that throws, such as one whose path
                // column is null, is skipped without ending the loop.
                try {
                    String path = cursor.getString(0);
                    File file = new File(path);
                    ImageFolder folder = new ImageFolder();
                    String dirPath = file.getParent();
                    // A path with no parent directory cannot form a folder and is skipped.
                    if (TextUtils.isEmpty(dirPath)) continue;
                    folder.setDir(dirPath);
                    // Column 1 becomes the folder id, which loadImages later passes as the first
                    // selection argument.
                    String id = cursor.getString(1);
                    folder.setId(id);
                    path = cursor.getString(0);
                    folder.setFirstImagePath(path);
                    // The count comes from listing the directory on disk with the extension
                    // filter, not from MediaStore rows, so it can differ from the number of images
                    // loadImages later returns.
                    String[] split = file.getParentFile().list(new FilenameFilter() {
                        // Only the file name is lowercased; the extension is compared as given.
                        boolean endsWithIgnoreCase(String fileName, String ext) {
                            fileName = fileName.toLowerCase();
                            return fileName.endsWith(ext);
                        }

                        @Override
                        public boolean accept(File dir, String name) {
                            if (includeAllFormats) {
                                return endsWithIgnoreCase(name, StringDecoder.decode("")) ||
                                        endsWithIgnoreCase(name, StringDecoder.decode("")) ||
                                        endsWithIgnoreCase(name, StringDecoder.decode("")) ||
                                        endsWithIgnoreCase(name, StringDecoder.decode(""));
                            } else {
                                return endsWithIgnoreCase(name, StringDecoder.decode("")) ||
                                        endsWithIgnoreCase(name, StringDecoder.decode("")) ||
                                        endsWithIgnoreCase(name, StringDecoder.decode(""));
                            }
                        }
                    });
                    // Folders whose listing is null or empty are left out of the result.
                    if (split != null && split.length > 0) {
                        folder.setCount(split.length);
                        result.add(folder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        // The result is posted as code 2 and also returned; the async caller ignores the return
        // value.
        sendMessage(2, result);
        return result;
    }

    /**
     * Converts the argument with FileHelper.toLocalPath before checking the file system.
     */
    public static boolean fileExists(String uri) {
        uri = FileHelper.toLocalPath(uri);
        File file = new File(uri);
        return file.exists();
    }

    private ImageFolder loadImages(Context context, ImageFolder folder) {
        ContentResolver cr = context.getContentResolver();
        // A folder that already holds images is reposted as is, without a query. An empty list
        // does not count as loaded, so such a folder is queried again.
        if (folder != null && folder.getDatas() != null && folder.getDatas().size() > 0) {
            ImageFolder result = folder;
            sendMessage(1, result);
            return result;
        }
        // Without an id the request falls back to loadAllImages, which posts its own result.
        if (folder != null && folder.getId() != null) {
            // From API 16 (JELLY_BEAN) the projection has two more columns, read below at indexes
            // 3 and 4 as width and height.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new String[]
                    {
                            StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            StringDecoder.decode("")
                    } : new String[]
                    {
                            StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            StringDecoder.decode("")
                    }, StringDecoder.decode(""), includeAllFormats ? new String[]
                    {
                            folder.getId(),
                            StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            StringDecoder.decode("")
                    } : new String[]
                    {
                            folder.getId(),
                            StringDecoder.decode(""),
                            StringDecoder.decode(""),
                            StringDecoder.decode("")
                    }, StringDecoder.decode(""));
            ArrayList<ImageInfo> datas = new ArrayList<>();
            // The list is attached to the folder before it is filled, so the passed folder is
            // updated in place and is the object that gets posted.
            folder.setDatas(datas);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageInfo image = new ImageInfo();
                    String path = cursor.getString(0);
                    image.path = path;
                    String displayName = cursor.getString(1);
                    image.displayName = displayName;
                    long time = cursor.getLong(2);
                    image.time = time;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        int width = cursor.getInt(3);
                        int height = cursor.getInt(4);
                        image.width = width;
                        image.height = height;
                    } else {
                        // The older projection has no size columns, so a fixed 720 by 720 is
                        // assumed.
                        image.width = 720;
                        image.height = 720;
                    }
                    datas.add(image);
                }
                cursor.close();
            }
            // Replaces the file-listing count that loadFolders set with the number of rows
            // returned.
            folder.setCount(datas.size());
            sendMessage(1, folder);
            return folder;
        } else {
            ImageFolder all = loadAllImages(context);
            return all;
        }
    }

    /**
     * Queries every image matching the format selection into one folder named by allName, then
     * both posts the folder as code 1 and returns it.
     */
    private ImageFolder loadAllImages(Context context) {
        ImageFolder result = new ImageFolder();
        String allName = StringDecoder.decode("");
        result.setName(allName);
        ArrayList<ImageInfo> datas = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new String[]
                {
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode("")
                } : new String[]
                {
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode("")
                }, StringDecoder.decode(""), includeAllFormats ? new String[]
                {
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode("")
                } : new String[]
                {
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode("")
                }, StringDecoder.decode(""));
        // When the query returns null, the folder keeps only its name; its data list, count and
        // cover stay unset, yet it is still posted.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageInfo image = new ImageInfo();
                String path = cursor.getString(0);
                image.path = path;
                // Every image's displayName is set to the folder name rather than read from column
                // 1.
                image.displayName = allName;
                long time = cursor.getLong(2);
                image.time = time;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    int width = cursor.getInt(3);
                    int height = cursor.getInt(4);
                    image.width = width;
                    image.height = height;
                } else {
                    image.width = 720;
                    image.height = 720;
                }
                datas.add(image);
            }
            cursor.close();
            // The first row supplies the cover image, so the query's ordering decides which image
            // is shown.
            if (datas.size() > 0) {
                result.setFirstImagePath(datas.get(0).path);
            }
            result.setDatas(datas);
            result.setCount(datas.size());
        }
        sendMessage(1, result);
        return result;
    }

    /**
     * Writes to a path from FileHelper.createImagePath, passing bitmapType == 0 as the boolean
     * flag, and returns that path; targetType 2 is the only value that skips the media scan.
     */
    public static String saveBitmap(Bitmap bitmap, int targetType, int bitmapType, int compressFactor,
                                    int qtable) {
        String localPath = FileHelper.createImagePath(targetType, bitmapType);
        FileHelper.saveBitmap(localPath, bitmap, bitmapType == 0, compressFactor, qtable);
        if (targetType != 2) {
            scanMediaFile(localPath); /*在相册显示图片*/
        }
        return localPath;
    }

    public static void saveBitmapToAlbum(Bitmap bitmap, boolean is32BitWidth, int compressFactor, int
            qtable) {
        // is32BitWidth selects path type 0 when true and 1 when false, and the same flag goes to
        // saveBitmap; the success toast follows once the calls return.
        String srcPath = FileHelper.createAlbumImagePath(is32BitWidth ? 0 : 1);
        FileHelper.saveBitmap(srcPath, bitmap, is32BitWidth, compressFactor, qtable);
        scanMediaFile(srcPath); /*在相册显示图片*/
        ToastHelper.show(ResourceHelper.getString(R.string
                .already_save_to_album), ToastHelper.ToastType.SUCCESS);
    }

    public static void saveTempImageToAlbum() {
        saveFileToAlbum(FileHelper.getTempImagePath());
    }

    /**
     * Copies an existing file to a new album path of type 0 and scans the copy; a missing source
     * shows an error toast and returns before any copy.
     */
    public static void saveFileToAlbum(String origPathname) {
        String saveFilePathname = FileHelper.createAlbumImagePath(0);
        File bitmapFile = new File(origPathname);
        if (!bitmapFile.exists()) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }
        FileHelper.copyFile(origPathname, saveFilePathname);
        scanMediaFile(saveFilePathname); /*在相册显示图片*/
        ToastHelper.show(ResourceHelper.getString(R.string
                .already_save_to_album), ToastHelper.ToastType.SUCCESS);
    }

    /**
     * Wraps a result in a Message for the main-thread handler; called from the worker threads.
     */
    private void sendMessage(int msgWhat, Object obj) {
        Message msg = new Message();
        msg.what = msgWhat;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * 扫描文件
     */
    public static void scanMediaFile(String path) {
        // Indexes the file with the media scanner using the application context and a MIME type
        // from LocalShareUtil. The completion listener does nothing, and any exception is only
        // printed.
        try {
            File file = new File(path);
            MediaScannerConnection.scanFile(DrawApplication
                            .getInstance().getApplicationContext(), new
                            String[]{file.getAbsolutePath()},
                    new String[]{LocalShareUtil.getMimeType(file)}, new
                            MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri
                                        uri) {
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread on each call with no cancellation, so overlapping calls run concurrently
     * and each posts its own results.
     */
    public void loadFoldersAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFolders(context);
            }
        }).start();
    }

    /**
     * Same threading as loadFoldersAsync; the folder may be null, in which case all images are
     * loaded.
     */
    public void loadImagesAsync(final ImageFolder folder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadImages(context, folder);
            }
        }).start();
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Both methods are called on the main thread through the handler.
     */
    public interface LoadCallback {
        void onImagesLoaded(ImageFolder folder);

        void onFoldersLoaded(ArrayList<ImageFolder> folders);
    }
}
