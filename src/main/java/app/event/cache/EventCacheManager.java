/*
 * Groups event reports in memory by production key, appends them as framed records to per-key slot
 * files under the app's external "event" directory, and later reads those files back and passes
 * their events to upload. record fills the caller's map given to setEventMap. flush drains each
 * group through saveEvents, which calls writeEventsToFile until nothing is left. Each call picks a
 * writable slot with getCacheFilePath and holds a file lock while appending. uploadPendingFiles
 * reads files from "eventUploading" with readEventsFromFile, and encryptEvent and decryptEvent
 * encode and decode every payload.
 */
package app.event.cache;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;

import app.log.api.Logger;
import app.stats.model.EventReport;
import app.stats.model.ReportBase;
import report.scheduler.ReportManager;

import com.xiaomi.push.ClientReportUtils;
import com.xiaomi.push.AesCipher;
import com.xiaomi.push.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.channels.FileLock;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 将事件写入本地缓存文件，并上传缓存中的事件文件
 */
public class EventCacheManager implements EventCache {
    /**
     * Used for external storage, the reporting config and the key lookup; set by the constructor
     * and by setContext.
     */
    protected Context context;
    /**
     * Caller-owned grouping of pending reports by getKey; null until setEventMap is called, and
     * while null both record and flush do nothing.
     */
    private HashMap<String, ArrayList<ReportBase>> eventMap;

    public EventCacheManager(Context context) {
        setContext(context);
    }

    /**
     * The same string is both the eventMap key and the slot file name prefix, so all reports of
     * one production share one group and one set of slot files.
     */
    public static String getKey(ReportBase reportBase) {
        return String.valueOf(reportBase.production);
    }

    /**
     * Parses records made of a fixed 4-byte marker, a 4-byte big-endian length and that many
     * payload bytes. Reading stops at end of file or at the first malformed record and keeps the
     * events decoded so far. Any exception is logged and the partial list is still returned, never
     * null.
     */
    private List<String> readEventsFromFile(String filePath) {
        List<String> events = new ArrayList<String>();
        FileInputStream in = null;
        try {
            byte[] magicNumberBuffer = new byte[4];
            byte[] lengthBuffer = new byte[4];
            in = new FileInputStream(new File(filePath));
            int readCount;
            // A short read or a wrong marker ends the whole file instead of skipping ahead,
            // because record boundaries can no longer be found.
            while ((readCount = in.read(magicNumberBuffer)) != -1) {
                if (readCount == 4 && ByteBuffer.wrap(magicNumberBuffer).getInt() == -573785174) {
                    int lengthReadCount = in.read(lengthBuffer);
                    // If the file ends right after a marker, nothing is added and the next read
                    // returns -1, which ends the loop.
                    if (lengthReadCount != -1) {
                        if (lengthReadCount != 4) {
                            Logger.logError("eventData read from cache file failed cause lengthBuffer error");
                            break;
                        }
                        int length = ByteBuffer.wrap(lengthBuffer).getInt();
                        // This is the same 1..4096 bound the writer enforces, and it also caps the
                        // allocation below when a length is corrupt.
                        if (length < 1 || length > 4096) {
                            Logger.logError("eventData read from cache file failed cause lengthBuffer < 1 || lengthBuffer > 4K");
                            break;
                        }
                        byte[] buffer = new byte[length];
                        if (in.read(buffer) != length) {
                            Logger.logError("eventData read from cache file failed cause buffer size not equal length");
                            break;
                        }
                        String event = decryptEvent(buffer);
                        // A payload that fails to decode or decodes to empty is dropped, and
                        // reading continues with the next record.
                        if (!TextUtils.isEmpty(event)) {
                            events.add(event);
                        }
                    }
                } else {
                    Logger.logError("eventData read from cache file failed because magicNumber error");
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            FileUtils.closeQuietly(in);
        }

        return events;
    }

    /**
     * Releases the lock only while it is still valid, then closes the lock file whether or not a
     * lock was obtained, so either argument may be null when called from finally.
     */
    private void releaseLock(RandomAccessFile lockAccessFile, FileLock fileLock) {
        if (fileLock != null) {
            if (fileLock.isValid()) {
                try {
                    fileLock.release();
                } catch (java.io.IOException e) {
                    Logger.logException(e);
                }
            }
        }
        FileUtils.closeQuietly(lockAccessFile);
    }


    /**
     * Builds one record through ReportManager and passes it straight to upload instead of writing
     * it to the cache.
     */
    private void reportOversizedFile(String fileName, String length) {
        EventReport report = ReportManager.getInstance(context).createRecord(
                5001, "24:" + fileName + "," + length);
        List<String> event = new ArrayList<String>();
        event.add(report.toJsonString());
        upload(event);
    }



    /**
     * Appends to one slot file chosen from the first element's key, so all elements should share
     * that key, as flush's groups do. Returns null when everything was handled, on an exception,
     * or when no slot path exists. When the slot stops accepting writes it returns the unwritten
     * tail, which saveEvents writes to a newly chosen slot.
     */
    private ReportBase[] writeEventsToFile(ReportBase[] eventDataList) {
        String filePath = getCacheFilePath(eventDataList[0]);
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        BufferedOutputStream out = null;
        FileLock fileLock = null;
        RandomAccessFile lockAccessFile = null;
        try {
            // lock() blocks until it gets an exclusive lock on the sidecar ".lock" file, and the
            // lock is held for the whole append.
            File lockFile = new File(filePath + ".lock");
            FileUtils.createFileIfAbsent(lockFile);
            lockAccessFile = new RandomAccessFile(lockFile, "rw");
            fileLock = lockAccessFile.getChannel().lock();

            File file = new File(filePath);
            // Append mode keeps the records already in the file.
            out = new BufferedOutputStream(new FileOutputStream(file, true));

            int resultIndex = 0;
            for (ReportBase reportBase : eventDataList) {
                if (null != reportBase) {
                    byte[] encryptData = encryptEvent(reportBase.toJsonString());
                    // Items that cannot be encoded, or whose payload falls outside 1..4096 bytes,
                    // are skipped but still counted, matching the reader's length bound.
                    if (encryptData == null || encryptData.length < 1 || encryptData.length > 4096) {
                        Logger.logError("event data throw a invalid item ");
                        resultIndex++;
                        continue;
                    }

                    // 文件不可再写入时，返回剩余未写入的事件
                    if (!ClientReportUtils.canWrite(context, filePath)) {
                        // With 10 events of which 4 are already handled, resultIndex is 4 and the
                        // returned array holds the last 6 events.
                        int nextOffset = eventDataList.length - resultIndex;
                        ReportBase[] results = new ReportBase[nextOffset];
                        System.arraycopy(eventDataList, resultIndex, results, 0, nextOffset);
                        return results;
                    }

                    // Each record costs 8 header bytes plus its payload, so a 300-byte payload
                    // adds 308 bytes, written in the order the reader expects: marker, length,
                    // payload.
                    byte[] lengthBuffer = ByteBuffer.allocate(4).putInt(encryptData.length).array();
                    byte[] magicNumberBuffer = ByteBuffer.allocate(4).putInt(-573785174).array();
                    out.write(magicNumberBuffer);
                    out.write(lengthBuffer);
                    out.write(encryptData);
                    // Flushing after each record puts every finished record on disk before the
                    // next canWrite check.
                    out.flush();
                    resultIndex++;
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithException("event data write to cache file failed cause exception", e);
        } finally {
            FileUtils.closeQuietly(out);
            releaseLock(lockAccessFile, fileLock);
        }
        // null here also covers the exception path, so events left unwritten after a failure are
        // not retried.
        return null;
    }

    /**
     * Picks the first of key+0 .. key+99 that ClientReportUtils.canWrite accepts, with no separator:
     * production 3 gives names 30 through 399. Null when external storage is unavailable or no
     * slot qualifies.
     */
    private String getCacheFilePath(ReportBase reportBase) {
        // getExternalFilesDir returns null when shared storage is unavailable.
        File filesDir = context.getExternalFilesDir("event");
        String key = getKey(reportBase);
        String realPath = null;
        if (filesDir == null) {
            return realPath;
        } else {
            String destPath = filesDir.getAbsolutePath() + File.separator + key;
            int i = 0;
            while (i < 100) {
                String path = destPath + i;
                if (ClientReportUtils.canWrite(context, path)) {
                    realPath = path;
                    break;
                }
                i++;
            }
        }
        return realPath;
    }

    public void upload(List<String> events) {
        throw null;
    }

    @Override
    public void setEventMap(HashMap<String, ArrayList<ReportBase>> eventMap) {
        // Stores the reference; record and flush change the caller's map.
        this.eventMap = eventMap;
    }

    @Override
    public void record(ReportBase reportBase) {
        // Only EventReport instances are cached; any other report is ignored without a log.
        if (reportBase instanceof EventReport == false || eventMap == null) {
            return;
        }
        EventReport eventReport = (EventReport) reportBase;
        String key = getKey(eventReport);

        ArrayList<ReportBase> value = eventMap.get(key);
        if (value == null) {
            value = new ArrayList<ReportBase>();
        }
        value.add(eventReport);
        // The put is needed when the list was just created; for an existing list it stores the
        // same reference again.
        eventMap.put(key, value);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Loops until writeEventsToFile reports nothing left. Each pass after a full slot starts in a
     * new slot through getCacheFilePath, and a null result ends the loop even when events remain.
     */
    public void saveEvents(ReportBase[] reportBaseList) {
        // A null first element is treated the same as empty input.
        if (reportBaseList == null || reportBaseList.length == 0 || reportBaseList[0] == null) {
            Logger.logInfo("event data write to cache file failed because data null");
            return;
        }
        do {
            reportBaseList = writeEventsToFile(reportBaseList);
        } while (reportBaseList != null && reportBaseList.length > 0 && reportBaseList[0] != null);
    }

    /**
     * When encryption is on, the UTF-8 bytes are Base64-encoded without line breaks and then
     * AES-encrypted. Returns null for empty input, a missing or short key, data of one byte or
     * less, or an encryption error. When encryption is off, it returns the plain UTF-8 bytes.
     */
    public byte[] encryptEvent(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The config is read on every call, so whichever mode is in force when a file is read
        // decides how its records are decoded.
        if (ReportManager.getInstance(context).getConfig().isEventEncrypted()) {
            String publicKey = ClientReportUtils.getAesKey(context);
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            if (!TextUtils.isEmpty(publicKey) && data != null && data.length > 1) {
                byte[] key = ClientReportUtils.decodeKey(publicKey);
                try {
                    if (key != null && key.length > 1) {
                        byte[] result = AesCipher.encrypt(key, Base64.encode(data, Base64.NO_WRAP));
                        return result;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            return null;
        } else {
            return json.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns null instead of throwing for empty data, a missing key or any of the listed crypto
     * exceptions; readEventsFromFile drops such records.
     */
    public String decryptEvent(byte[] eventData) {
        if (eventData == null || eventData.length < 1) {
            return null;
        } else if (ReportManager.getInstance(context).getConfig().isEventEncrypted()) {
            String privateKey = ClientReportUtils.getAesKey(context);
            if (TextUtils.isEmpty(privateKey)) {
                return null;
            }

            byte[] key = ClientReportUtils.decodeKey(privateKey);
            if (key == null || key.length <= 0) {
                return null;
            }

            try {
                // Decrypts first and then Base64-decodes, the reverse of encryptEvent's order.
                byte[] value = Base64.decode(AesCipher.decrypt(key, eventData), Base64.NO_WRAP);
                return new String(value, StandardCharsets.UTF_8);
            } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException
                    | InvalidKeyException | NoSuchPaddingException | BadPaddingException
                    | IllegalBlockSizeException e) {
                Logger.logException(e);
            }
            return null;
        } else {
            return new String(eventData, StandardCharsets.UTF_8);
        }
    }

    /**
     * 上传缓存中未被上传的 event 文件
     */
    @Override
    public void uploadPendingFiles() {
        final String EVENT_DIR = "event";
        final String EVENT_UPLOADING_DIR = "eventUploading";

        ClientReportUtils.moveFiles(context, EVENT_DIR, EVENT_UPLOADING_DIR);
        // Only files listed in "eventUploading" after moveFiles are processed; nothing is read
        // from "event" directly.
        final File[] files = ClientReportUtils.listCacheFiles(context, EVENT_UPLOADING_DIR);
        if (files == null || files.length <= 0) {
            return;
        }

        FileLock lock = null;
        RandomAccessFile lockFile = null;
        File logFile = null;
        // lock, lockFile and logFile are shared across iterations. finally releases and deletes
        // them after each file, and a lock already released fails isValid, so it is not released
        // twice.
        for (File file : files) {

            if (file == null) {
                if (lock != null && lock.isValid()) {
                    try {
                        lock.release();
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
                FileUtils.closeQuietly(lockFile);
                if (logFile != null) {
                    logFile.delete();
                }
                continue;
            }


            try {
                // 5 * 1024 * 1024 is 5,242,880 bytes. A larger file is not parsed; it is reported
                // by name and formatted size and then deleted, so its events are lost.
                if (file.length() > 5 * 1024 * 1024) {
                    Logger.logError("eventData read from cache file failed because "
                            + file.getName() + " is too big, length " + file.length());
                    reportOversizedFile(file.getName(), Formatter.formatFileSize(context, file.length()));
                    file.delete();
                    continue;
                }
                String targetPath = file.getAbsolutePath();
                // The sidecar lock file sits next to the file being uploaded, is locked while the
                // file is read, and is deleted in finally.
                logFile = new File(targetPath + ".lock");

                FileUtils.createFileIfAbsent(logFile);
                lockFile = new RandomAccessFile(logFile, "rw");
                lock = lockFile.getChannel().lock();
                List<String> events = readEventsFromFile(targetPath);
                upload(events);
                // The file is deleted only when upload returns normally; an exception skips the
                // delete and leaves the file for a later call.
                file.delete();
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (lock != null && lock.isValid()) {
                    try {
                        lock.release();
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
                FileUtils.closeQuietly(lockFile);
                if (logFile != null) {
                    logFile.delete();
                }
            }
        }
    }

    @Override
    public void flush() {
        // Nothing is saved until setEventMap supplies a map.
        if (eventMap == null) {
            return;
        }

        if (eventMap.size() > 0) {
            Set<String> keys = eventMap.keySet();
            for (String key : keys) {
                ArrayList<ReportBase> eventList = eventMap.get(key);
                if (eventList != null && eventList.size() > 0) {
                    ReportBase[] tmp = new ReportBase[eventList.size()];
                    eventList.toArray(tmp);
                    // Each group is copied into an array before saving. With keys "3" and "5"
                    // holding 2 and 4 reports, saveEvents runs twice, with 2 and 4 elements, in
                    // map order.
                    saveEvents(tmp);
                }
            }
        }

        // Clearing runs after every group, including groups that could not be fully written, so
        // those events are not kept in memory.
        eventMap.clear();
    }

}
