package app.sdk.config.net.upload;

import android.content.Context;

import java.io.IOException;

/**
 * Sends a cashier statistics record to Alipay's statistics server. That server can't be had here
 * (a stand-in): every send fails as an unreachable server does, with an IOException, so the
 * caller keeps the record for a later try.
 */
public final class RecordSender {

    /**
     * The server's answer; never returns here.
     */
    public String send(Context context, String record) throws IOException {
        throw new IOException("statistics server not reachable");
    }
}
