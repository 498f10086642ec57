/*
 * Adapts the report client for a gateway URL into a ReportTransport. Each send copies a ReportData
 * into a DataReportRequest, merging its params and its non-null named fields into bizData. It then
 * hands the request to the client and maps the client's result back to a ReportResponse. Log
 * collection goes straight to the same client.
 */
package app.report.service.transport;

import android.content.Context;

import app.report.service.ReportClient;
import app.report.service.ReportClientImpl;
import app.report.service.model.ReportData;
import app.report.service.model.ReportResponse;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import java.util.HashMap;
import java.util.Map;

public final class TransportFactory {

    /**
     * A transport that sends reports through the report client of the gateway url.
     */
    public static ReportTransport create(Context context, String url) {
        // The client is fetched once per create call, and both methods of the returned transport
        // share it.
        final ReportClient client = ReportClientImpl.getInstance(context, url);
        return new ReportTransport() {
            @Override
            public ReportResponse send(ReportData reportData) throws InterruptedException {
                DataReportRequest request = new DataReportRequest();
                request.os = "android";
                request.bizType = reportData.type;
                Map<String, String> bizData = new HashMap<String, String>();
                // Params go in first, so a non-null source, id, content, code or extra replaces a
                // param with the same key. For example, params {id=a} with id "b" sends id=b.
                if (reportData.params != null) {
                    bizData.putAll(reportData.params);
                }
                put(bizData, "source", reportData.source);
                put(bizData, "id", reportData.id);
                put(bizData, "content", reportData.content);
                put(bizData, "code", reportData.code);
                put(bizData, "extra", reportData.extra);
                request.bizData = bizData;
                DataReportResult result = client.report(request);
                // A null result from the client becomes a null response, not a failed one.
                if (result == null) {
                    return null;
                }
                ReportResponse response = new ReportResponse();
                response.success = result.success;
                response.resultCode = result.resultCode;
                return response;
            }

            @Override
            public boolean collectLog(String log) {
                return client.collectLog(log);
            }
        };
    }

    /**
     * Null values are skipped, so a param already in the map under that key stays.
     */
    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
