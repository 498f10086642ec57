// Stands in for the request of Alipay's data report RPC (part of the Alipay SDK AAR that this build drops).
package com.alipay.tscenter.biz.rpc.report.general.model;

import java.io.Serializable;
import java.util.Map;

public class DataReportRequest implements Serializable {
    public String bizType;
    public String os;
    public Map<String, String> bizData;
}
