/*
 * Builds payment result strings and keeps the most recent one in a static field.
 */
package com.alipay.sdk.app;

public final class PayResults {
    public static String lastResult;

    public static String getCancelledResult() {
        ResultStatus resultStatus = ResultStatus.fromCode(ResultStatus.CANCELED.code);
        return formatResult(resultStatus.code, resultStatus.memo, "");
    }

    public static String formatResult(int status, String memo, String result) {
        // For example, formatResult(5, "m", "r") gives "resultStatus={5};memo={m};result={r}".
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
