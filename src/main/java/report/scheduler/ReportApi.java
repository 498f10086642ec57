/*
 * Static entry points that forward to the process-wide ReportManager. init stores the config and
 * the two caches the manager records into; before it, queued reports are dropped because
 * queueEvent and queuePerfEvent skip a null cache. Submissions ignore null reports and
 * updateConfig ignores a null config, so callers may pass either without checking.
 */
package report.scheduler;

import android.content.Context;

import app.event.cache.EventCache;
import app.event.cache.EventMapCache;
import app.log.api.Logger;
import app.stats.model.EventReport;
import app.stats.model.PerfReport;
import app.stats.model.StatsConfig;
import com.xiaomi.push.ProcessUtils;

/**
 * 客户端上报工具类
 */
public class ReportApi {

    public static void init(Context context, StatsConfig config, EventCache uploader, EventMapCache strategy) {
        Logger.logDebug("init in process " + ProcessUtils.getProcessName(context) + " pid :" + android.os.Process.myPid() + " threadId: " + Thread.currentThread().getId());
        ReportManager.getInstance(context).init(config, uploader, strategy);
        // Other processes still get an initialised manager for recording, but periodic upload jobs
        // are scheduled only in the main process.
        if (ProcessUtils.isMainProcess(context)) {
            Logger.logDebug("init in process　start scheduleJob");
            ReportManager.getInstance(context).scheduleJobs();
        }
    }

    /**
     * 上报事件
     */
    public static void submitRecord(Context context, EventReport event) {
        if (event != null) {
            ReportManager.getInstance(context).submitRecord(event);
        }
    }

    /**
     * 上报事件，瞬间量周期上传区
     */
    public static void submitEvent(Context context, PerfReport event) {
        if (event != null) {
            ReportManager.getInstance(context).submitEvent(event);
        }
    }


    public static void updateConfig(Context context, StatsConfig config) {
        if (config == null) {
            return;
        }

        ReportManager.getInstance(context).updateConfig(config.isEventUploadEnabled(), config.isPerfUploadEnabled(),
                config.getEventUploadFrequency(), config.getPerfUploadFrequency());
    }
}
