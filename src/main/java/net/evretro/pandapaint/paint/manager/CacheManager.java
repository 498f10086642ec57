/*
 * Tracks and trims the on-disk cache of action data files. The cache directory path is resolved
 * once from FileHelper and kept in a static field. Deletions subtract the freed bytes from the
 * shared cacheUsedBytes counter. clearCache and refreshCacheSize post their work through
 * ActionTaskRunner for the given ActionManager instead of running it on the caller's thread.
 */
package net.evretro.pandapaint.paint.manager;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import net.evretro.pandapaint.paint.model.ActionFragment;
import net.evretro.pandapaint.paint.utils.task.ActionTaskRunner;
import net.evretro.pandapaint.utils.FileHelper;

public class CacheManager {

    /**
     * Set only by refreshCacheSize's posted task; zero until that task has run.
     */
    public static long maxCacheSize;
    private static String cacheDir;
    public static int sizeThresholdMb = 150;
    public static int keepCount = 5;
    /**
     * Counter updated with atomic operations by the deletion and clearing code here.
     */
    public static AtomicLong cacheUsedBytes = new AtomicLong(0);

    public static long getCacheSize() {
        return com.vondear.rxtools.RxFileTool.getFileOrDirSize(resolveCacheDir());
    }

    public static void clearCache(ActionManager actionManager) {
        ActionTaskRunner.post(actionManager, new Runnable() {
            @Override
            public void run() {
                com.vondear.rxtools.RxFileTool.deleteDir(resolveCacheDir());
                cacheUsedBytes.set(0);
            }
        });
    }

    /**
     * Reads the length before deleting, since a deleted file reports zero. Null names and failed
     * deletes return 0 and leave the counter unchanged.
     */
    public static long deleteAndCountSize(String fileName) {
        if (null != fileName) {
            File file = new File(fileName);
            long size = file.length();
            if (com.vondear.rxtools.RxFileTool.deleteFile(file)) {
                cacheUsedBytes.addAndGet(-size);
                return size;
            }
        }
        return 0;
    }

    // deletes the fragment's data files and returns the number of bytes freed
    public static long getActionSize(String dataDir, ActionFragment action) {
        // The single pre and after names and both optional name lists all resolve inside dataDir;
        // the freed sizes are summed.
        String preName = dataDir + File.separator + action.getPreDataName();
        String afterName = dataDir + File.separator + action.getAfterDataName();
        long deletedSize = 0;
        deletedSize += deleteAndCountSize(preName);
        deletedSize += deleteAndCountSize(afterName);
        if (null != action.getPreDataNames()) {
            for (String pre : action.getPreDataNames()) {
                deletedSize += deleteAndCountSize(dataDir + File.separator + pre);
            }
        }
        if (null != action.getAfterDataNames()) {
            for (String after : action.getAfterDataNames()) {
                deletedSize += deleteAndCountSize(dataDir + File.separator + after);
            }
        }
        return deletedSize;
    }

    public static String getCacheDir() {
        ensureCacheDir();
        return cacheDir;
    }

    /**
     * Only fills in the path; ensureCacheDir also creates the directory, which getCacheDir relies
     * on.
     */
    public static String resolveCacheDir() {
        if (null == cacheDir) {
            cacheDir = FileHelper.getActionCacheDir();
        }
        return cacheDir;
    }

    public static void ensureCacheDir() {
        if (null == cacheDir) {
            cacheDir = FileHelper.getActionCacheDir();
        }
        FileHelper.createDir(cacheDir);
    }

    public static void refreshCacheSize(ActionManager actionManager, final Runnable callback) {
        ActionTaskRunner.post(actionManager, new Runnable() {
            @Override
            public void run() {
                long sysCacheSize = com.vondear.rxtools.RxFileTool.getFreeSpace(FileHelper.getAppDir());
                long cacheSize = getCacheSize();
                // A third of the free space plus the current cache size, and the cap below is
                // twice that. Example: 3 GiB free and an empty cache give 1 GiB here and a 2 GiB
                // maxCacheSize.
                long sdCardAvailableSize = (sysCacheSize + cacheSize) / 3;
                // capped at 5 GiB
                maxCacheSize = Math.min(2 * sdCardAvailableSize, 512L * 10 * 1024 * 1024);
                // The callback runs only when that third is under 150 MiB, for example with 300
                // MiB free and an empty cache, which gives 100 MiB.
                if (sdCardAvailableSize < 150 * 1024 * 1024) {
                    if (null != callback) {
                        callback.run();
                    }
                }
            }
        });
    }
}
