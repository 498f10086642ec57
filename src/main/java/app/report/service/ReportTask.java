package app.report.service;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/**
 * Sends one report on its own thread and leaves the answer in ReportClientImpl.lastResult, where
 * report() waits for it; a failed call leaves a result that is not successful.
 */
final class ReportTask implements Runnable {
    private final ReportClientImpl client;
    private final DataReportRequest request;

    ReportTask(ReportClientImpl client, DataReportRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void run() {
        DataReportResult result;
        try {
            result = client.dataReportService.reportData(request);
        } catch (Throwable t) {
            result = null;
        }
        if (result == null) {
            result = new DataReportResult();
            result.success = false;
            result.resultCode = "rpc failed";
        }
        ReportClientImpl.lastResult = result;
    }
}
