/*
 * Contract for sending ReportData and getting back a ReportResponse, which may block and be
 * interrupted, plus a separate boolean log-collection call.
 */
package app.report.service.transport;

import app.report.service.model.ReportData;
import app.report.service.model.ReportResponse;

public interface ReportTransport {

    /**
     * 发送报告
     * 
     * @param reportData 报告数据
     * @return 报告响应
     */
    public abstract ReportResponse send(ReportData reportData) throws InterruptedException;

    public abstract boolean collectLog(String str);
}
