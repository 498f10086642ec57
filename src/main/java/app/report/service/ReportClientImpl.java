/*
 * A singleton RPC client that builds two service proxies from one factory and app URL. report
 * starts a ReportTask thread and then blocks, polling the shared static lastResult until it is set
 * or the wait runs out. collectLog sends an encoded string to the bug-track service and reads a
 * success flag from the JSON reply.
 */
package app.report.service;

import app.report.util.StringChecks;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportClientImpl implements ReportClient {
    private static ReportClientImpl instance = null;
    /**
     * Volatile so that the polling loop in report sees a write made by another thread.
     */
    static volatile DataReportResult lastResult = null;

    private w rpcFactory = null;
    private BugTrackMessageService bugTrackService = null;
    DataReportService dataReportService = null;

    private ReportClientImpl(Context context, String appUrl) {
        aa mrpcAppInfo = new aa();
        mrpcAppInfo.a(appUrl);
        rpcFactory = new h(context);
        this.bugTrackService = this.rpcFactory
                .a(BugTrackMessageService.class, mrpcAppInfo);
        this.dataReportService = this.rpcFactory
                .a(DataReportService.class, mrpcAppInfo);
    }

    /**
     * Builds the client on the first call only; later calls return that instance and ignore their
     * context and appUrl.
     */
    public static synchronized ReportClientImpl getInstance(Context context, String appUrl) {
        if (instance == null) {
            instance = new ReportClientImpl(context, appUrl);
        }
        return instance;
    }

    @Override
    public final DataReportResult report(DataReportRequest dataReportRequest)
            throws InterruptedException {
        if (dataReportService != null) {
            // Cleared first so that a result left by an earlier call does not end this wait at
            // once.
            lastResult = null;
            new Thread(new ReportTask(this, dataReportRequest)).start();
            // The loop sleeps 50 ms per pass while timeout >= 0, so 300000/50 = 6000 passes plus
            // the pass at zero, about 300 s; it returns null if nothing arrived.
            int timeout = 300000;
            while (lastResult == null && timeout >= 0) {
                Thread.sleep(50L);
                timeout -= 50;
            }
        }
        return lastResult;
    }

    @Override
    public final boolean collectLog(String str) {
        JSONObject json;
        if (StringChecks.isEmpty(str)) {
            return false;
        }
        String result = null;
        if (bugTrackService != null) {
            // Any failure from the remote call is swallowed and leaves result null, and the empty
            // check below turns that into false.
            try {
                result = bugTrackService.logCollect(StringChecks.encode(str));
            } catch (Throwable th) {}
            if (StringChecks.isEmpty(result)) {
                return false;
            }
            try {
                json = new JSONObject(result);
                return ((Boolean) json.get("success")).booleanValue();
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }
}
