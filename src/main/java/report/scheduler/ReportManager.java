/*
 * Collects event and perf reports into two caches and decides when to flush them. submitRecord and
 * submitEvent hand each report to a single-thread executor, where queueEvent or queuePerfEvent
 * records it, flushes at ten pending, or else schedules a delayed EventUploadJob or PerfUploadJob
 * that flushes later through the same executor. The two maps are shared with the caches by init
 * and read by the counting methods. scheduleJobs starts the periodic uploads, and updateConfig
 * cancels or restarts them.
 */
package report.scheduler;

import android.content.Context;

import app.event.cache.EventCache;
import app.event.cache.EventMapCache;
import app.log.api.Logger;
import app.stats.model.EventReport;
import app.stats.model.PerfReport;
import app.stats.model.ReportBase;
import app.stats.model.StatsConfig;
import com.xiaomi.push.JobScheduler;
import com.xiaomi.push.PrefsStore;
import com.xiaomi.push.PerfReportJob;
import com.xiaomi.push.StringUtils;
import com.xiaomi.push.UploadCacheTask;
import com.xiaomi.push.EventReportJob;
import com.xiaomi.push.ClientReportUtils;
import com.xiaomi.push.ReportSystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传客户端埋点数据管理
 */
public class ReportManager {

    /**
     * Delay given to addJobDelayed for upload jobs queued after a record: 30 or 10, fixed at class
     * load by a ReportSystemInfo check.
     */
    private static final int interval = (ReportSystemInfo.isMiui()) ? 30 : 10;

    private String reportTag;
    private volatile static ReportManager instance = null;
    private EventCache uploader;
    private EventMapCache strategy;
    /**
     * Null until init or the first getConfig call, which then falls back to
     * StatsConfig.defaultConfig.
     */
    private StatsConfig config;
    private Context context;

/**
     * 周期性数据
     */
    private HashMap<String, HashMap<String, ReportBase>> eventsByKey = new HashMap<String, HashMap<String, ReportBase>>();

    /**
     * 批量write数据
     */
    private HashMap<String, ArrayList<ReportBase>> pendingEvents = new HashMap<String, ArrayList<ReportBase>>();

    /**
     * One worker thread, so queued records, flushes and uploads run one at a time in submission
     * order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    private ReportManager(Context context) {
        this.context = context;
    }

    /**
     * 获取pending容量
     */
    final int countPendingEvents() {
        // Null lists count as zero; lists of 3 and 7 under two keys give 10, the count at which
        // queueEvent flushes.
        int count = 0;
        if (pendingEvents != null) {
            for (String key : pendingEvents.keySet()) {
                ArrayList<ReportBase> events = pendingEvents.get(key);
                count += (events != null) ? events.size() : 0;
            }
        }
        return count;
    }

    /**
     * Double-checked locking on the volatile field; the Context of the first call is kept for the
     * life of the singleton.
     */
    public static ReportManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager(context);
                }
            }
        }
        return instance;
    }

    private void scheduleTask(JobScheduler.Job event, int scheduleTime) {
        JobScheduler.getInstance(context).addJobDelayed(event, scheduleTime);

    }

    /**
     * Sums perfCounts of each PerfReport value, skipping null inner maps and values of other
     * types; counts 4 and 6 give 10, so queuePerfEvent would flush.
     */
    final int countPendingPerf() {
        int count = 0;
        if (eventsByKey != null) {
            for (String key : eventsByKey.keySet()) {
                HashMap<String, ReportBase> values = eventsByKey.get(key);
                if (values != null) {
                    for (String innerKey : values.keySet()) {
                        ReportBase value = values.get(innerKey);
                        if (value instanceof PerfReport) {
                            count += ((PerfReport) value).perfCounts;
                        }
                    }
                }
            }
        }
        return count;
    }

    final void flushEvents() {
        // Exceptions from the flush are only logged, so they do not reach the executor task or job
        // that called this.
        try {
            this.uploader.flush();
        } catch (Exception e) {
            Logger.logError("we: " + e.getMessage());
        }
    }

    final void queuePerfEvent(PerfReport event) {
        if (this.strategy != null) {
            this.strategy.record(event);
            // At ten or more it flushes at once and cancels any delayed PerfUploadJob, which uses
            // the same key.
            if (countPendingPerf() >= 10) {
                flushPerf();
                JobScheduler.getInstance(this.context).cancelJob("100889");
                return;
            }
            // Below ten, a PerfUploadJob is queued after interval; it flushes only if the count is
            // still above zero by then.
            scheduleTask(new PerfUploadJob(this), interval);
        }
    }

    final void queueEvent(EventReport event) {
        if (this.uploader != null) {
            this.uploader.record(event);
            // Same threshold and cancel rule as queuePerfEvent, applied to EventUploadJob.
            if (countPendingEvents() >= 10) {
                flushEvents();
                JobScheduler.getInstance(this.context).cancelJob("100888");
                return;
            }
            scheduleTask(new EventUploadJob(this), interval);
        }
    }

    private void scheduleEventUpload() {
        if (!getInstance(this.context).getConfig().isEventUploadEnabled()) {
            return;
        }
        EventReportJob task = new EventReportJob(this.context);
        // A frequency below 1800 is raised to 1800; the elapsed check treats it as seconds, so 600
        // becomes 1800 and an upload is overdue after 1,800,000 ms.
        int interval = (int) getInstance(this.context).getConfig().getEventUploadFrequency();
        if (interval < 1800) {
            interval = 1800;
        }
        // With no stored time the default 0 makes the elapsed time huge, so a first run posts an
        // immediate upload.
        long last = PrefsStore.getInstance(this.context).getLong("sp_client_report_status", "event_last_upload_time", 0L);
        if (System.currentTimeMillis() - last > ((long) (interval * 1000))) {
            JobScheduler.getInstance(this.context).postDelayed(new EventJobRunner(this, task), 10);
        }
        // If startPeriodicJob returns false, key 100886 is cancelled and the job started again;
        // the class lock keeps this cancel-and-restart from interleaving across threads.
        synchronized (ReportManager.class) {
            if (!JobScheduler.getInstance(this.context).startPeriodicJob(task, interval)) {
                JobScheduler.getInstance(this.context).cancelJob("100886");
                JobScheduler.getInstance(this.context).startPeriodicJob(task, interval);
            }
        }
    }

    final void flushPerf() {
        try {
            this.strategy.flush();
        } catch (Exception e) {
            Logger.logError("wp: " + e.getMessage());
        }
    }

    /**
     * Dropped when event upload is off; otherwise the report is recorded on the executor thread,
     * not the caller's.
     */
    public void submitRecord(final EventReport event) {
        if (this.getConfig().isEventUploadEnabled()) {
            executor.execute(new RecordEventTask(this, event));
        }
    }

    public synchronized StatsConfig getConfig() {
        if (config == null) {
            config = StatsConfig.defaultConfig(this.context);
        }
        return config;
    }

    /**
     * Stamps the current time and a random six-character id; the SDK version is reportTag, which
     * stays null until setReportTag is called.
     */
    public EventReport createRecord(int eventType, String data) {
        EventReport event = new EventReport();
        event.eventContent = data;
        event.eventTime = System.currentTimeMillis();
        event.eventType = eventType;
        event.eventId = StringUtils.randomString(6);
        event.production = 1000;
        event.reportType = 1001;
        event.clientInterfaceId = "E100004";
        event.setPkgName(context.getPackageName());
        event.setSdkVersion(this.reportTag);
        return event;
    }

    /**
     * Mirrors scheduleEventUpload: the same 1800 floor, its own last-upload time, a PerfJobRunner
     * when overdue, and key 100887 for the cancel-and-restart.
     */
    private void schedulePerfUpload() {
        if (!getInstance(this.context).getConfig().isPerfUploadEnabled()) {
            return;
        }
        PerfReportJob task = new PerfReportJob(this.context);
        int interval = (int) getInstance(this.context).getConfig().getPerfUploadFrequency();
        if (interval < 1800) {
            interval = 1800;
        }
        long last = PrefsStore.getInstance(this.context).getLong("sp_client_report_status", "perf_last_upload_time", 0L);
        if (System.currentTimeMillis() - last > ((long) (interval * 1000))) {
            JobScheduler.getInstance(this.context).postDelayed(new PerfJobRunner(this, task), 15);
        }
        synchronized (ReportManager.class) {
            if (!JobScheduler.getInstance(this.context).startPeriodicJob(task, interval)) {
                JobScheduler.getInstance(this.context).cancelJob("100887");
                JobScheduler.getInstance(this.context).startPeriodicJob(task, interval);
            }
        }
    }

    public void scheduleJobs() {
        getInstance(this.context).scheduleEventUpload();
        getInstance(this.context).schedulePerfUpload();
    }

    /**
     * Both caches must be non-null; each is given the manager's own map, the same map the counting
     * methods read.
     */
    public void init(StatsConfig config, EventCache uploader, EventMapCache strategy) {
        this.config = config;
        this.uploader = uploader;
        this.strategy = strategy;
        uploader.setEventMap(this.pendingEvents);
        this.strategy.setNestedEventMap(this.eventsByKey);
    }

    public void submitEvent(PerfReport event) {
        if (this.getConfig().isPerfUploadEnabled()) {
            executor.execute(new SendEventTask(this, event));
        }
    }

    public void setReportTag(String reportTag) {
        this.reportTag = reportTag;
    }

    /**
     * Acts only when a config already exists and one of the four values differs; with no config
     * the call does nothing.
     */
    public void updateConfig(boolean eventUploadEnabled, boolean perfUploadEnabled, long eventUploadFrequency, long perfUploadFrequency) {
        //更新的config跟原来不一样才进行刷新
        if (this.config != null && (eventUploadEnabled != this.config.isEventUploadEnabled()
                || perfUploadEnabled != this.config.isPerfUploadEnabled()
                || eventUploadFrequency != this.config.getEventUploadFrequency()
                || perfUploadFrequency != this.config.getPerfUploadFrequency())) {
            // Old frequencies are saved before the swap so a job is rescheduled only when its own
            // frequency changed; moving perf alone from 3600 to 7200 reschedules only perf.
            long oldEventUploadFreq = config.getEventUploadFrequency();
            long oldPerfUploadFreq = config.getPerfUploadFrequency();

            // The rebuilt config keeps the encryption flag and takes the AES key from
            // ClientReportUtils.
            StatsConfig.Builder builder = StatsConfig.newBuilder();
            builder.setAesKey(ClientReportUtils.getAesKey(this.context));
            builder.setEventEncrypted(config.isEventEncrypted());
            builder.setEventUploadSwitch(eventUploadEnabled);
            builder.setEventUploadFrequency(eventUploadFrequency);
            builder.setPerfUploadSwitch(perfUploadEnabled);
            builder.setPerfUploadFrequency(perfUploadFrequency);
            StatsConfig newStatsConfig = builder.build(context);
            this.config = newStatsConfig;

            if (!newStatsConfig.isEventUploadEnabled()) {
                JobScheduler.getInstance(this.context).cancelJob("100886");
            } else if (oldEventUploadFreq != newStatsConfig.getEventUploadFrequency()) {
                Logger.logDebug(context.getPackageName() + "reset event job " + newStatsConfig.getEventUploadFrequency());
                scheduleEventUpload();
            }

            if (!this.config.isPerfUploadEnabled()) {
                JobScheduler.getInstance(this.context).cancelJob("100887");
            } else if (oldPerfUploadFreq != newStatsConfig.getPerfUploadFrequency()) {
                Logger.logDebug(context.getPackageName() + "reset perf job " + newStatsConfig.getPerfUploadFrequency());
                schedulePerfUpload();
            }
        }
    }

    /**
     * Runs an UploadCacheTask over the event cache on the executor, behind records already queued
     * there; uploadPerfs does the same for perf.
     */
    public void uploadEvents() {
        if (this.getConfig().isEventUploadEnabled()) {
            UploadCacheTask task = new UploadCacheTask();
            task.setContext(this.context);
            task.setCacheTask(this.uploader);
            executor.execute(task);
        }
    }

    public void uploadPerfs() {
        if (this.getConfig().isPerfUploadEnabled()) {
            UploadCacheTask task = new UploadCacheTask();
            task.setCacheTask(this.strategy);
            task.setContext(this.context);
            executor.execute(task);
        }
    }

}
