/*
 * Buffers log items per user in memory, persists them to one JSON file per user and uploads them
 * in batches. addLog puts items into a pending log. saveAll merges each non-empty pending log into
 * the user's loaded log, empties the pending one and rewrites the file. uploadLog then sends the
 * loaded log once it is large or old, and deletes it when the server accepts it. Both maps are
 * keyed by user id.
 */
package net.evretro.pandapaint.database;

import android.util.SparseArray;

import java.io.File;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.LogApi;
import net.evretro.pandapaint.model.BLogModel;
import net.evretro.pandapaint.model.LogModel;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BLogManager {
    private static BLogManager instance;

    private String fileNamePrefix = StringDecoder.decode("");
    private SparseArray<BLogModel> loadedLogs = new SparseArray<>();
    private SparseArray<BLogModel> pendingLogs = new SparseArray<>();

    public static BLogManager getInstance() {
        if (instance == null) {
            synchronized (BLogManager.class) {
                if (instance == null) {
                    instance = new BLogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates and registers an empty pending log on first use, so addLog and findLog never see
     * null.
     */
    private BLogModel getPendingLog(int userId) {
        BLogModel log = pendingLogs.get(userId);
        if (log == null) {
            log = new BLogModel();
            log.setUserId(userId);
            log.setCreateTime(System.currentTimeMillis());
            pendingLogs.append(userId, log);
        }
        return log;
    }

    private BLogModel getLoadedLog(int userId) {
        BLogModel log = loadedLogs.get(userId);
        if (log == null) {
            log = loadLog(userId);
        }
        return log;
    }

    public void addLog(int userId, BLogModel.BLogItem data) {
        BLogModel log = getPendingLog(userId);
        log.add(data);
    }

    /**
     * Searches only pending items not yet saved, so items already merged into the loaded log are
     * not found; a lookup alone creates an empty pending entry.
     */
    public BLogModel.BLogItem findLog(int userId, String workId, int opUserId) {
        BLogModel log = getPendingLog(userId);
        for (BLogModel.BLogItem item : log.getData()) {
            if (item.getWorkId().equals(workId) && item.getUserId() == opUserId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Caches the file's log under the user id stored in it; when no file can be read, a fresh log
     * stamped with the current time is cached instead.
     */
    public BLogModel loadLog(int userId) {
        BLogModel log = JsonUtils.readObject(FileHelper.getBLogDirectory() + File.separator + fileNamePrefix + userId, BLogModel.class);
        if (log != null) {
            loadedLogs.append(log.getUserId(), log);
        } else {
            log = new BLogModel();
            log.setUserId(userId);
            log.setCreateTime(System.currentTimeMillis());
            loadedLogs.append(userId, log);
        }
        return log;
    }

    public void saveAll() {
        for (int i = 0; i < pendingLogs.size(); i++) {
            BLogModel log = pendingLogs.valueAt(i);
            if (log.getData().size() > 0) {
                int userId = log.getUserId();
                BLogModel loadedLog = getLoadedLog(userId);
                loadedLog.addAll(log);
                // Emptying the pending log after the merge keeps the next saveAll from appending
                // the same items again.
                log.clear();
                JsonUtils.writeObject(FileHelper.getBLogDirectory() + File.separator + fileNamePrefix + userId, loadedLog);
            }
        }
    }

    public void uploadLog(int userId) {
        // Acts only on a log already cached by loadLog or saveAll; nothing is read from disk here.
        final BLogModel loadedLog = loadedLogs.get(userId);
        if (loadedLog != null) {
            // Uploads when there are over 30 items, or when any items exist and the log is older
            // than 2*24*60*60*1000 ms, which is two days.
            if (loadedLog.getData().size() > 30
                    || (loadedLog.getData().size() > 0 && System.currentTimeMillis() - loadedLog.getCreateTime() > 2 * 24 * 60 * 60 * 1000)) {
                final String path = FileHelper.getBLogDirectory() + File.separator + fileNamePrefix + userId;
                // Clears the cached items and deletes the file, so the next saveAll starts a new
                // file.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        loadedLog.clear();
                        com.vondear.rxtools.RxFileTool.deleteFileOrDir(path);
                    }
                };
                LogApi logApi = RetrofitManager.getInstance().createPrimaryService(LogApi.class);
                Call<LogModel> call = logApi.uploadBLog(userId, 2, loadedLog.getData());
                call.enqueue(new Callback<LogModel>() {
                    @Override
                    public void onResponse(Call<LogModel> call, Response<LogModel> response) {
                        if (AndroidUtils.parseApiResult(response).success) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<LogModel> call, Throwable t) {
                        // On network failure the data is kept for a later try, unless it has grown
                        // past 300 items; then it is discarded.
                        if (loadedLog.getData().size() > 300) {
                            runnable.run();
                        }
                    }
                });
            }
        }
    }
}
