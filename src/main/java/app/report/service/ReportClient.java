/*
 * Contract for a client that submits a DataReportRequest, which may block and be interrupted, and
 * that separately sends a log string.
 */
package app.report.service;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public interface ReportClient {

    public abstract DataReportResult report(DataReportRequest dataReportRequest)
            throws InterruptedException;

    public abstract boolean collectLog(String str);
}
