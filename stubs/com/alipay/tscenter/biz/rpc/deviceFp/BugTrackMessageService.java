// Stands in for Alipay's device-fingerprint log RPC interface (part of the Alipay SDK AAR that this build drops).
package com.alipay.tscenter.biz.rpc.deviceFp;

public interface BugTrackMessageService {
    String logCollect(String log);
}
