/*
 * Holds a single StatSender, created by init. reportStatistics turns order info and the sender's
 * fields into one record, uploads it on a new thread and then drops the sender, so init must run
 * again before the next report. The log methods forward to the sender and do nothing while none
 * exists.
 */
package com.alipay.sdk.app.stat;

import android.content.Context;
import android.text.TextUtils;

public final class StatReporter {
    private static StatSender reporter;

    /**
     * A second call while a sender exists keeps the old one.
     */
    public static void init(Context context) {
        if (reporter != null) {
            return;
        }
        reporter = new StatSender(context);
    }

    public static synchronized void reportStatistics(Context context, String orderInfo) {
        String record;
        if (reporter == null) {
            return;
        }
        StatSender statSender = reporter;
        // With no network value the record is empty, yet the upload task still runs so that it can
        // resend a record saved earlier.
        if (TextUtils.isEmpty(statSender.network)) {
            record = "";
        } else {
            // For example, partner="p1"&out_trade_no="o2" yields partner p1 and outTradeNo o2,
            // leaves tradeNo null, and strips the quotes. A pair without exactly one '=' is
            // skipped, and so is "a=", because split drops the trailing empty part.
            String[] pairs = orderInfo.split("&");
            String tradeNo = null;
            String outTradeNo = null;
            String partner = null;
            if (pairs != null) {
                for (String pair : pairs) {
                    String[] parts = pair.split("=");
                    if (parts != null && parts.length == 2) {
                        if (parts[0].equalsIgnoreCase("partner")) {
                            partner = parts[1].replace("\"", "");
                        } else if (parts[0].equalsIgnoreCase("out_trade_no")) {
                            outTradeNo = parts[1].replace("\"", "");
                        } else if (parts[0].equalsIgnoreCase("trade_no")) {
                            tradeNo = parts[1].replace("\"", "");
                        }
                    }
                }
            }
            String tradeNoField = StatSender.formatField(tradeNo);
            String outTradeNoField = StatSender.formatField(outTradeNo);
            // The dash fields are fixed placeholders between the trade numbers and the partner.
            statSender.lastRecord = String.format("%s,%s,-,%s,-,-,-", tradeNoField, outTradeNoField, StatSender.formatField(partner));
            // Ten bracketed fields, with lastRecord nested as the second one.
            record = String.format("[(%s),(%s),(%s),(%s),(%s),(%s),(%s),(%s),(%s),(%s)]", statSender.appId, statSender.lastRecord,
                    statSender.apdid, statSender.tid, statSender.utdid, statSender.platform, statSender.osVersion,
                    statSender.sdkVersion, statSender.network, statSender.extra);
        }
        new Thread(new StatUploadTask(context, record)).start();
        // Cleared after each report, so later log calls and reports are ignored until init runs
        // again.
        reporter = null;
    }

    public static void logInfo(String category, String name, String value) {
        StatSender statSender = reporter;
        if (statSender == null) {
            return;
        }
        statSender.info(category, name, value);
    }

    public static void logError(String category, String name, Throwable error) {
        StatSender statSender = reporter;
        if (statSender == null) {
            return;
        }
        statSender.error(category, name, error);
    }

    public static void logException(String category, Throwable error) {
        if (reporter == null) {
            return;
        }
        if (error.getClass() == null) {
            return;
        }
        // The exception's simple class name is used as the entry name.
        reporter.error(category, error.getClass().getSimpleName(), error);
    }
}
