/*
 * Maps report enum values to numeric codes, builds statistics upload settings, and creates event
 * and performance records with fixed production and report-type values. Upload switches and
 * frequencies are read from OcConfigStore; the switches default to off and both frequencies
 * default to 86400. reportAll turns each non-empty string into a ReportData and dispatches it.
 * Inside the com.xiaomi.xmsf package a report goes to PushServiceDispatcher. Elsewhere it goes to
 * the callback registered through setCallback, or is dropped if no callback is set.
 */
package com.xiaomi.push;

import android.content.Context;
import android.text.TextUtils;

import app.log.api.Logger;
import app.stats.model.EventReport;
import app.stats.model.PerfReport;
import app.stats.model.StatsConfig;
import report.scheduler.ReportApi;
import com.xiaomi.push.service.OcConfigStore;
import com.xiaomi.push.service.PushServiceDispatcher;
import com.xiaomi.push.service.PushServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushReportUtils {

    /**
     * Lazily built lookup from lower-cased enum value to type. It is volatile so that the
     * double-checked initialization in parseEventType publishes only the fully filled map.
     */
    private static volatile Map<String, ReportEventType> eventTypeMap
            ;

    /**
     * Receives reports when the code is not running inside com.xiaomi.xmsf; while it is null, such
     * reports are dropped.
     */
    private static ReportCallback reportCallback
            ;

    public interface ReportCallback {
        void onReport(Context context, ReportData report);
    }

    /**
     * Lookup ignores case, so "FOO" and "foo" find the same type; unknown values yield Invalid.
     * The value must not be null, because toLowerCase is called on it.
     */
    public static ReportEventType parseEventType(String value) {

        if (eventTypeMap == null) {

            synchronized (ReportEventType.class) {

                if (eventTypeMap == null) {

                    // Fill a local map first so other threads never see a half-built one.
                    Map<String, ReportEventType> map = new HashMap<>();

                    for (ReportEventType type : ReportEventType.values()) {

                        // If two constants share a value when case is ignored, the later one in
                        // declaration order wins.
                        map.put(type.value.toLowerCase(), type);
                    }

                    eventTypeMap = map;
                }
            }
        }

        ReportEventType type = eventTypeMap.get(value.toLowerCase());

        return type == null ? ReportEventType.Invalid : type;
    }

    /**
     * Shifts a positive code by 1000; any other code becomes -1.
     */
    public static int offsetCode(int code) {

        return code > 0 ? code + 1000 : -1;
    }

    /**
     * Transforms an enum value to a code; each enum type has its own range.
     */
    public static int enumToCode(Enum type) {

        if ((type != null)) {

            if (type instanceof CommandType) {

                // Each enum type starts at its own base: CommandType ordinal 0 gives 1001,
                // ReportEventType ordinal 2 gives 2003, and ReportTarget ordinal 0 gives 3001. A
                // null or any other enum gives -1.
                return type.ordinal() + 1001;
            }
            else if (type instanceof ReportEventType) {

                return type.ordinal() + 2001;
            }
            else if (type instanceof ReportTarget) {

                return type.ordinal() + 3001;
            }
        }

        return -1;
    }

    /**
     * Each call re-reads all four settings from OcConfigStore; unset switches are false and unset
     * frequencies are 24*60*60 = 86400.
     */
    public static StatsConfig buildUploadConfig(Context context) {

        boolean perf = OcConfigStore.getInstance(context).getBoolean(
                UploadSetting.PerfUploadSwitch.getKey(), false);

        boolean event = OcConfigStore.getInstance(context).getBoolean(
                UploadSetting.EventUploadNewSwitch.getKey(), false);

        int perfFreq = OcConfigStore.getInstance(context).getInt(
                UploadSetting.PerfUploadFrequency.getKey(), 24 * 60 * 60);

        int eventFreq = OcConfigStore.getInstance(context).getInt(
                UploadSetting.EventUploadFrequency.getKey(), 24 * 60 * 60);

        StatsConfig.Builder builder = StatsConfig.newBuilder();

        builder.setEventUploadSwitch(event);
        builder.setEventUploadFrequency(eventFreq);

        builder.setPerfUploadSwitch(perf);
        builder.setPerfUploadFrequency(perfFreq);

        return builder.build(context);
    }

    /**
     * Starts from createRecord, so production 1000 and reportType 1001 are already set, then fills
     * in the event fields; context is not used.
     */
    public static EventReport buildReportRecord(Context context, String clientId,
            String eventId, int eventType, long eventTime, String eventContent) {

        EventReport entry = createRecord(clientId);

        entry.eventId = eventId;
        entry.eventType = eventType;
        entry.eventTime = eventTime;
        entry.eventContent = eventContent;

        return entry;
    }

    /**
     * Performance template with production 1000, reportType 1000 and a fixed interface id.
     * createConfig copies it and adds the code and counters.
     */
    public static PerfReport createDefaultConfig() {

        PerfReport config = new PerfReport();

        config.production = 1000;
        config.reportType = 1000;
        config.clientInterfaceId = "P100000";

        return config;
    }

    /**
     * The caller's clientId becomes the interface id; reportType here is 1001, while
     * createDefaultConfig uses 1000.
     */
    public static EventReport createRecord(String clientId) {

        EventReport entry = new EventReport();

        entry.production = 1000;
        entry.reportType = 1001;
        entry.clientInterfaceId = clientId;

        return entry;
    }

    public static PerfReport createConfig(Context context, int code, long perfCounts, long perfLatencies) {

        PerfReport config = createDefaultConfig();
        config.code = code;
        config.perfCounts = perfCounts;
        config.perfLatencies = perfLatencies;

        return config;
    }

    /**
     * Only exact matches count: 1000, 2000, 3000 and 6000 map to prefixes, and any other code,
     * such as 1001, yields an empty string.
     */
    public static String codeToPrefix(int code) {

        if (code == 1000) {
            return "E100000";
        }
        else if (code == 3000) {
            return "E100002";
        }
        else if (code == 2000) {
            return "E100001";
        }
        else if (code == 6000) {
            return "E100003";
        }

        return "";
    }

    public static void flushUploads(Context context) {

        // Obtains statistics switch / upload frequency.
        ReportApi.updateConfig(context, buildUploadConfig(
                context));
    }

    /**
     * Initializes ReportApi with the given config plus topic and alias list tasks bound to this
     * context.
     */
    public static void uploadWithCallbacks(Context context, StatsConfig config) {

        ReportApi.init(context, config, new TopicListTask(context), new AliasListTask(context));
    }

    public static void reportAll(Context context, List<String> list) {

        // A null list is ignored. For an empty string, buildClientReport returns null, and that
        // null is then passed to shouldSkip.
        if (list == null) {

            return;
        }

        // The first throwable stops the remaining items and is only logged, so callers never
        // receive an exception from here.
        try {
            for (String string : list) {
                ReportData report = buildClientReport(context,
                        string);

                if (PushServiceUtils.shouldSkip(report, false)) {
                    continue;
                }

                dispatchReport(context, report);
            }

        }
        catch (Throwable e) {
            Logger.logError(e.getMessage());
        }
    }

    private static void dispatchReport(Context context, ReportData report) {

        // Inside com.xiaomi.xmsf the report goes straight to the dispatcher and the callback is
        // not consulted.
        if (isXmsfContext(context.getApplicationContext())) {
            PushServiceDispatcher.send(context.getApplicationContext(), report);

            return;
        }

        // The field is copied to a local first, so a concurrent setCallback(null) cannot clear it
        // between the null check and the call.
        ReportCallback callback = reportCallback;
        if (callback != null) {
            callback.onReport(context, report);
        }
    }

    public static void setCallback(ReportCallback callback) {
        reportCallback = callback;
    }

    public static boolean isXmsfContext(Context context) {

        return (context != null && !TextUtils.isEmpty(context.getPackageName())) && "com.xiaomi.xmsf".equals(context.getPackageName());
    }

    /**
     * Returns null for a null or empty message. Otherwise it returns an immediate client report of
     * type 1, stamped with the current time, the caller's package, source package com.xiaomi.xmsf
     * and the SDK device id.
     */
    public static ReportData buildClientReport(Context context, String message) {

        if (TextUtils.isEmpty(message)) {
            return null;
        }

        ReportData r = new ReportData();

        r.setCategory("category_client_report_data");
        r.setChannel("push_sdk_channel");
        r.setType(1L);
        r.setContent(message);

        r.setImmediate(true);
        r.setTimestamp(System.currentTimeMillis());
        r.setPackageName(context.getPackageName());
        r.setSourcePackage("com.xiaomi.xmsf");

        r.setDeviceInfo(PushServiceUtils.getSdkDeviceId());
        r.setQualityTag("quality_support");

        return r;
    }
}
