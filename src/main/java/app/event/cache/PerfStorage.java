/*
 * Aggregates PerfReport items in memory and spills them to files under the app's external "perf"
 * directory. record is ignored until setNestedEventMap supplies the nested map. The outer key is
 * "production#clientInterfaceId", the inner key is the full PerfFiles key, and reports with the
 * same key have their counts and latencies summed. flush writes each inner map through
 * PerfFiles.writeRecords and then clears the nested map. uploadPendingFiles moves the cached files
 * to "perfUploading", reads each one back into JSON records, deletes it, and passes the records to
 * upload.
 */
package app.event.cache;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.push.ClientReportUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import app.log.api.Logger;
import app.stats.model.PerfReport;
import app.stats.model.ReportBase;

public class PerfStorage implements EventMapCache{
    /**
     * Supplied through setNestedEventMap. It stays null until then, and flush clears it.
     */
    private HashMap<String, HashMap<String, ReportBase>> items;
    protected Context context;

    public PerfStorage(Context context) {
        this.context = context;
    }

    public static String buildKey(ReportBase event) {
        return String.valueOf(event.production) + "#" + event.clientInterfaceId;
    }

    /**
     * The file name is "production#clientInterfaceId" when production is positive and the id is
     * not empty; otherwise the name part is empty. A null external folder gives null, so nothing
     * is written.
     */
    private String getFilePath(ReportBase item) {
        int production = item.production;
        String cIId = item.clientInterfaceId;
        String extra1 = "";
        if (production > 0 && !TextUtils.isEmpty(cIId)) {
            extra1 = String.valueOf(production) + "#" + cIId;
        }
        String path = null;
        File folder = this.context.getExternalFilesDir("perf");
        if (folder == null) {
            Logger.logError("cannot get folder when to write perf");
            return null;
        }

        if (!folder.exists()) {
            folder.mkdirs();
        }

        File item2 = new File(folder, extra1);
        path = item2.getAbsolutePath();

        return path;
    }

    /**
     * Tries the base path with the suffixes 0 to 19, for example ".../2#api0", and returns the
     * first one that ClientReportUtils.canWrite accepts. If none is accepted it returns null and
     * the batch is dropped.
     */
    private String findFreePath(ReportBase record) {
        String basePath = getFilePath(record);
        if (TextUtils.isEmpty(basePath)) {
            return null;
        }
        for (int i = 0; i < 20; ++i) {
            String plainFilePath = basePath + i;
            if (ClientReportUtils.canWrite(this.context, plainFilePath)) {
                return plainFilePath;
            }
        }
        return null;
    }

    @Override
    public void setNestedEventMap(HashMap<String, HashMap<String, ReportBase>> items) {
        this.items = items;
    }

    @Override
    public void record(ReportBase object) {
        if(!(object instanceof PerfReport)) {
            return ;
        }
        if(this.items==null) {
            return;
        }
        PerfReport perfReport = (PerfReport) object;
        String firstKey = buildKey(perfReport);
        String secondKey = PerfFiles.toKeyString(perfReport);
        HashMap<String, ReportBase> item = items.get(firstKey);
        // A new inner map is created here and stored under firstKey further down.
        if(item == null) {
            item = new HashMap();
        }
        PerfReport existedItem = (PerfReport)item.get(secondKey);

        // The incoming report is updated to hold the running total and replaces the stored one. A
        // stored 3/120 plus an incoming 1/40 gives 4/160.
        if(existedItem != null) {
            perfReport.perfCounts+=existedItem.perfCounts;
            perfReport.perfLatencies+=existedItem.perfLatencies;
        }

        item.put(secondKey, perfReport);
        items.put(firstKey, item);

    }

    /**
     * The array must not be empty. flush passes one inner map per call, so all items share
     * production and clientInterfaceId, and the first item's path serves the whole batch.
     */
    public void saveItems(ReportBase[] items) {
        String filePath = findFreePath(items[0]);
        if(TextUtils.isEmpty(filePath)) {
            return;
        }
        PerfFiles.writeRecords(filePath, items);

    }

    public void upload(List<String> list) {
        throw null;
    }

    @Override
    public void uploadPendingFiles() {
        ClientReportUtils.moveFiles(this.context, "perf", "perfUploading");
        File[] perfFiles = ClientReportUtils.listCacheFiles(this.context, "perfUploading");
        if (perfFiles == null || perfFiles.length <= 0) {
            return;
        }
        for (File legacyPerfFile : perfFiles) {
            if (legacyPerfFile == null) {
                continue;
            }
            List<String> records = PerfFiles.readRecords(this.context, legacyPerfFile.getAbsolutePath());
            // The file is deleted right after it is read, so from then on its records exist only
            // in the list passed to upload.
            legacyPerfFile.delete();
            upload(records);
        }
    }

    @Override
    public void flush() {
        if(this.items==null) return;
        if(this.items.size()>0) {
            for(String key: items.keySet()) {
                HashMap<String, ReportBase> values = items.get(key);
                if(values==null || values.size()<=0) {
                    continue;
                }

                // Each outer key becomes one saveItems call, and so one file.
                ReportBase[] perses = new ReportBase[values.size()];
                values.values().toArray(perses);
                saveItems(perses);
            }

        }
        // The map is cleared even when findFreePath found no path, so those totals are not kept.
        items.clear();
    }
}
