/*
 * Uploads statistics records in the background. It first resends any record saved under
 * "alipay_cashier_statistic_record" and deletes that record only when the send returns non-null.
 * Then it sends the current content; on an IOException it saves that content under the same key,
 * replacing any earlier saved record.
 */
package com.alipay.sdk.app.stat;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.config.net.upload.RecordSender;
import com.alipay.sdk.util.SecurePreferences;

import java.io.IOException;

final class StatUploadTask implements Runnable {
    final Context context;
    final String content;

    StatUploadTask(Context context, String content) {
        this.context = context;
        this.content = content;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RecordSender recordSender = new RecordSender();
        try {
            String decrypted = SecurePreferences.getDecrypted(this.context, "alipay_cashier_statistic_record", null);
            // An empty saved record or a null result from send leaves the saved record in place
            // for a later run.
            if (!(TextUtils.isEmpty(decrypted) || recordSender.send(this.context, decrypted) == null)) {
                SecurePreferences.remove(this.context, "alipay_cashier_statistic_record");
            }
        } catch (Throwable t) {
        }
        try {
            // An empty record, such as when no network was known, is not sent.
            if (!TextUtils.isEmpty(this.content)) {
                recordSender.send(this.context, this.content);
            }
        } catch (IOException e) {
            // Keep the record so a later run can retry the upload
            SecurePreferences.putEncrypted(this.context, "alipay_cashier_statistic_record", this.content);
        } catch (Throwable t) {
        }
    }
}
