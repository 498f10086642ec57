package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.PayResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Alipay SDK's pay entry (the Alipay app and its server can't be had here):
 * every payment answers unpaid, "resultStatus={6001};memo={用户取消};result={}", unless a test
 * has called setTestPaid(true).
 */
public class PayTask {
    static volatile boolean testPaid;

    final Activity activity;
    volatile boolean cancelled;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test hook: true makes later payments answer paid (9000).
     */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /**
     * Pays the order and answers with the keys resultStatus, memo and result.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        cancelled = false;
        PayFlow flow = new PayFlow(this, orderInfo);
        new PayRunnable(flow).run();
        Map<String, String> result = new HashMap<String, String>();
        for (String part : flow.result.split(";")) {
            int start = part.indexOf("={");
            if (start > 0 && part.endsWith("}")) {
                result.put(part.substring(0, start), part.substring(start + 2, part.length() - 1));
            }
        }
        return result;
    }

    /**
     * Pays the order of an H5 cashier URL; the answer's result code is the payment's status code.
     */
    public synchronized PayResult h5Pay(String url, boolean showLoading) {
        Map<String, String> answer = payV2(url, showLoading);
        PayResult result = new PayResult();
        result.resultCode = answer.get("resultStatus");
        result.returnUrl = url;
        return result;
    }

    public void cancelPay() {
        cancelled = true;
    }
}
