// Stands in for the answer of Alipay's data report RPC (part of the Alipay SDK AAR that this build drops).
package com.alipay.tscenter.biz.rpc.report.general.model;

import java.io.Serializable;

public class DataReportResult implements Serializable {
    public boolean success;
    public String resultCode;
}
