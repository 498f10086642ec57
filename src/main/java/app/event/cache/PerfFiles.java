/*
 * Persists aggregated performance counters as text files and reads them back as JSON strings. Each
 * line holds a key "production#clientInterfaceId#reportType#code", then "%%%", then the value
 * "counts#latencies". writeRecords locks a sibling file named path + ".lock", loads the existing
 * lines into a map, adds each report's counts and latencies to its key, and rewrites the whole
 * file. readRecords takes the same lock, turns each line back into a PerfReport and then into
 * JSON, and deletes the lock file when it is done. Because both methods lock the same ".lock"
 * file, a read cannot run in the middle of a merge and rewrite.
 */
package app.event.cache;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.push.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.log.api.Logger;
import app.stats.model.PerfReport;
import app.stats.model.ReportBase;

public class PerfFiles {

    /**
     * Splits on "#" and parses the first two trimmed fields, so "3#120" gives {3, 120}. With fewer
     * than two fields it returns {0, 0}, not null. Null input or a non-numeric field is logged and
     * gives null.
     */
    protected static long[] parseLongPair(String s) {
        long[] rv = new long[2];
        try {
            String[] ss = s.split("#");
            if(ss.length >= 2) {
                rv[0] = Long.parseLong(ss[0].trim());
                rv[1] = Long.parseLong(ss[1].trim());
            }
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
        return rv;
    }

    /**
     * A null item or an unparseable value string gives null, which makes readRecords drop that
     * line.
     */
    private static PerfReport applyTimes(PerfReport item, String s) {
        if(item==null) {
            return null;
        }
        long[] times = parseLongPair(s);
        if(times==null) {
            return null;
        }
        item.perfCounts = times[0];
        item.perfLatencies = times[1];
        return item;
    }

    /**
     * Expects at least four "#" fields: "2#api#1#0" gives production 2, clientInterfaceId "api",
     * reportType 1 and code 0. Any empty field, or fewer than four fields, gives null. Parse
     * errors are logged only at debug level.
     */
    private static PerfReport parseRecord(String s) {
        PerfReport item = null;
        try {
            String[] values = splitFields(s);
            if(values!=null && values.length>=4) {
                if(TextUtils.isEmpty(values[0]) || TextUtils.isEmpty(values[1]) ||
                        TextUtils.isEmpty(values[2]) || TextUtils.isEmpty(values[3])) {
                    return null;
                }
                item = PerfReport.create();
                item.production = Integer.parseInt(values[0]);
                item.clientInterfaceId = values[1];
                item.reportType = Integer.parseInt(values[2]);
                item.code = Integer.parseInt(values[3]);
            }

        } catch (Exception e) {
            Logger.logDebug("parse per key error");
        }
        return item;
    }

    /**
     * Builds the key format that parseRecord reads back. PerfStorage also uses it as the inner map
     * key.
     */
    public static String toKeyString(PerfReport record) {
        return String.valueOf(record.production) + "#" + record.clientInterfaceId + "#" + record.reportType + "#" + record.code;
    }

    /**
     * An empty path or a missing file gives an empty map. Lines without two non-empty "%%%" parts
     * are skipped, and a repeated key keeps its last value. On a read error the error is logged
     * and the entries read so far are returned.
     */
    private static HashMap<String, String> readMap(String path) {
        HashMap<String,String> data = new HashMap();
        if(TextUtils.isEmpty(path)) {
            return data;
        }
        File file = new File(path);
        if(!file.exists()) {
            return data;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(path));

            String line = null;
            while((line = bufferedReader.readLine())!=null) {
                String[] records = line.split("%%%");
                if(records.length>=2) {
                    if(TextUtils.isEmpty(records[0]) || TextUtils.isEmpty(records[1])) {
                        continue;
                    }
                    String key = records[0];
                    String value = records[1];
                    data.put(key, value);
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            FileUtils.closeQuietly(bufferedReader);
        }

        return data;
    }

    /**
     * An empty map returns before the file is touched, so the existing file stays as it is.
     * Otherwise the file is deleted and rewritten in full, in HashMap iteration order.
     */
    private static void writeMap(String path, HashMap<String, String> items) {
        if(TextUtils.isEmpty(path) || items==null || items.size()==0) {
            return;
        }

        File file = new File(path);
        if(file.exists()) {
            file.delete();
        }
        BufferedWriter bufferedWriter = null;

        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file));
            for(String key : items.keySet()) {
                bufferedWriter.write(key+ "%%%" + items.get(key));
                bufferedWriter.newLine();
            }

        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            FileUtils.closeQuietly(bufferedWriter);
        }

    }

    public static List<String> readRecords(Context context, String path) {
        List<String> records = new ArrayList<String>();
        if(TextUtils.isEmpty(path)) {
            return records;
        }
        File readFile = new File(path);
        if(!readFile.exists()) {
            return records;
        }
        BufferedReader bufferedReader = null;
        RandomAccessFile raFile = null;
        FileLock fLock = null;
        File waitFile = null;
        try {
            waitFile = new File(path+".lock");
            FileUtils.createFileIfAbsent(waitFile);
            raFile = new RandomAccessFile(waitFile, "rw");
            // lock() blocks until no other holder of the ".lock" file's channel lock remains.
            fLock = raFile.getChannel().lock();

            bufferedReader = new BufferedReader(new FileReader(path));
            String line = null;
            while((line = bufferedReader.readLine())!=null) {
                String[] records_pair = line.split("%%%");
                // Lines that lack a key or a value, or that fail to parse, are skipped, so the
                // list can be shorter than the file.
                if(records_pair.length>=2) {
                    if(!TextUtils.isEmpty(records_pair[0]) && !TextUtils.isEmpty(records_pair[1])) {
                        PerfReport perf = PerfFiles.parseRecord(records_pair[0]);
                        perf = PerfFiles.applyTimes(perf, records_pair[1]);
                        if (perf != null) {
                            String jsonString = perf.toJsonString();
                            records.add(jsonString);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            // The lock is released before its channel is closed, and then the lock file itself is
            // deleted.
            if(fLock!=null && fLock.isValid()) {
                try {
                    fLock.release();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            FileUtils.closeQuietly(raFile);
            FileUtils.closeQuietly(bufferedReader);
            if(waitFile!=null) {
                waitFile.delete();
            }
        }


        return records;
    }

    /**
     * Every non-null item must be a PerfReport. Any other type makes the cast throw, the Throwable
     * handler logs it, and writeMap is never reached, so the file stays unchanged.
     */
    public static void writeRecords(String path, ReportBase[] records) {
        if(records==null || records.length<=0) {
            return;
        }
        if(TextUtils.isEmpty(path)) {
            return ;
        }
        RandomAccessFile file = null;
        FileLock fLock = null;
        try {
            File waitFile = new File(path + ".lock");
            FileUtils.createFileIfAbsent(waitFile);
            file = new RandomAccessFile(waitFile, "rw");

            fLock = file.getChannel().lock();
            // The existing contents are read under the lock, so new totals add to the values
            // already stored.
            HashMap<String, String> perfMap = readMap(path);
            for(ReportBase item : records) {
                if(item==null) {
                    continue;
                }
                String name = PerfFiles.toKeyString((PerfReport) item);
                long counts = ((PerfReport) item).perfCounts;
                long latencies = ((PerfReport) item).perfLatencies;
                // Items with no positive count or with a negative latency add nothing.
                if(TextUtils.isEmpty(name) || counts <=0 || latencies<0) {
                    continue;
                }
                mergeTimes(perfMap, name, counts, latencies);

            }
            writeMap(path, perfMap);

        } catch (Throwable th) {
            Logger.logDebug("failed to write perf to file ");
        } finally {
            if(fLock !=null && fLock.isValid()) {
                try {
                    fLock.release();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            FileUtils.closeQuietly(file);
        }

    }

    /**
     * Adds the new values to the stored pair: a stored "3#120" plus counts 2 and latencies 50
     * becomes "5#170". A stored value that cannot be parsed, or whose count is not positive,
     * counts as zero, so the new pair replaces it.
     */
    private static void mergeTimes(HashMap<String, String> map, String name, long counts, long latencies) {
        String values = map.get(name);
        long pre_counts = 0;
        long pre_latencies = 0;
        if(TextUtils.isEmpty(values)) {
            map.put(name, String.valueOf(counts) + "#" + String.valueOf(latencies));
            return;
        }
        long[] records = parseLongPair(values);
        if(records != null && records[0]>0 && records[1] >= 0) {
            pre_counts = records[0];
            pre_latencies = records[1];
        }
        pre_counts += counts;
        pre_latencies += latencies;
        map.put(name, String.valueOf(pre_counts) + "#" + String.valueOf(pre_latencies));
    }

    /**
     * An empty string gives null, which parseRecord treats as "no record".
     */
    private static String[] splitFields(String s) {
        if(TextUtils.isEmpty(s)) {
            return null;
        }
        String[] values = s.split("#");
        return values;
    }
}
