/*
 * Buffers per-user log items in memory, merges them into a per-user JSON file and uploads the
 * file's contents once it grows large. Two SparseArrays keyed by user id hold the state:
 * pendingModels holds items added since the last save, and loadedModels holds the file-backed
 * copies. addItem and findItem touch only the pending buffer. savePendingModels moves each
 * non-empty buffer into its loaded model, reading the file on first use, and rewrites the file.
 * uploadAndClear only sees users whose model was loaded earlier, so it does nothing for a user
 * until a save or loadModel has run.
 */
package net.evretro.pandapaint.database;

import android.util.SparseArray;

import java.io.File;
import java.util.Iterator;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.LogApi;
import net.evretro.pandapaint.model.LogModel;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogCacheManager {
    /**
     * Created lazily by getInstance; the constructor is public, though, so other instances with
     * their own maps can exist.
     */
    private static LogCacheManager instance;

    /**
     * Every log file path is log dir + separator + this prefix + user id, so each user has exactly
     * one file.
     */
    private String filePrefix;
    private SparseArray<LogModel> loadedModels;
    private SparseArray<LogModel> pendingModels;

    public LogCacheManager() {
        filePrefix = StringDecoder.decode("");
        loadedModels = new SparseArray<>();
        pendingModels = new SparseArray<>();
    }

    public static LogCacheManager getInstance() {
        if (instance == null) {
            synchronized (LogCacheManager.class) {
                if (instance == null) {
                    instance = new LogCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates and registers an empty buffer on first lookup, so callers never see null. A lookup
     * by findItem for an unknown user therefore leaves an empty entry behind.
     */
    private LogModel getPendingModel(int userId) {
        LogModel logModel = pendingModels.get(userId);
        if (logModel == null) {
            logModel = new LogModel();
            logModel.setUserId(userId);
            pendingModels.append(userId, logModel);
        }
        return logModel;
    }

    /**
     * Reads the file only the first time a user is needed; after that the cached model is reused
     * and the file is not read again.
     */
    private LogModel getOrLoadModel(int userId) {
        LogModel logModel = loadedModels.get(userId);
        if (logModel == null) {
            logModel = loadModel(userId);
        }
        return logModel;
    }

    public void addItem(int userId, LogModel.LogItem logItem) {
        getPendingModel(userId).add(logItem);
    }

    /**
     * Linear scan of the unsaved items, returning the first with the given work id. Items already
     * moved out by savePendingModels are not found, and no match gives null.
     */
    public LogModel.LogItem findItem(int userId, int workId) {
        Iterator<LogModel.LogItem> iterator = getPendingModel(userId).getData().iterator();
        while (iterator.hasNext()) {
            LogModel.LogItem logItem = iterator.next();
            if (logItem.getWorkId() == workId) {
                return logItem;
            }
        }
        return null;
    }

    public LogModel loadModel(int userId) {
        String target = FileHelper.getLogDir() + File.separator + filePrefix + userId;
        // When this returns null, an empty model is registered instead, so callers always get a
        // model.
        LogModel logModel = JsonUtils.readObject(target, LogModel.class);
        if (logModel != null) {
            // Keyed by the user id stored in the file, not by the argument.
            loadedModels.append(logModel.getUserId(), logModel);
        } else {
            logModel = new LogModel();
            logModel.setUserId(userId);
            loadedModels.append(userId, logModel);
        }
        return logModel;
    }

    /**
     * Example: user 7 has 3 pending items and 10 in the file, so the file is rewritten with 13 and
     * the buffer is left empty. Empty buffers stay in the map and are skipped on later saves.
     */
    public void savePendingModels() {
        for (int index = 0; index < pendingModels.size(); index++) {
            LogModel pendingModel = pendingModels.valueAt(index);
            if (pendingModel.getData().size() > 0) {
                int userId = pendingModel.getUserId();
                LogModel savedModel = getOrLoadModel(userId);
                savedModel.addAll(pendingModel);
                pendingModel.clear();
                String target = FileHelper.getLogDir() + File.separator + filePrefix + userId;
                JsonUtils.writeObject(target, savedModel);
            }
        }
    }

    public void uploadAndClear(final int userId) {
        final LogModel logModel = loadedModels.get(userId);
        if (logModel != null) {
            // Nothing happens until the model holds at least 31 items; smaller models are kept for
            // a later call.
            if (logModel.getData().size() > 30) {
                final String target = FileHelper.getLogDir() + File.separator + filePrefix + userId;
                // Shared cleanup that empties the in-memory model and deletes its file, so the
                // next loadModel starts empty.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        logModel.clear();
                        com.vondear.rxtools.RxFileTool.deleteFileOrDir(target);
                    }
                };
                // Negative user ids are discarded locally without any upload.
                if (userId < 0) {
                    runnable.run();
                } else {
                    RetrofitManager.getInstance().createPrimaryService(LogApi.class)
                            .uploadLog(userId, 1, logModel.getData())
                            .enqueue(new Callback<LogModel>() {
                                @Override
                                public void onResponse(Call<LogModel> call, Response<LogModel> response) {
                                    // Cleans up only when the API reports success; otherwise the
                                    // data stays for the next attempt.
                                    if (AndroidUtils.parseApiResult(response).success) {
                                        runnable.run();
                                    }
                                }

                                @Override
                                public void onFailure(Call<LogModel> call, Throwable t) {
                                    // After a network failure the log is kept unless it holds more
                                    // than 300 items, in which case it is dropped so the file
                                    // cannot grow without bound.
                                    if (logModel.getData().size() > 300) {
                                        runnable.run();
                                    }
                                }
                            });
                }
            }
        }
    }
}
