/*
 * Returns null when the context is null; otherwise it returns the ReportTransport that
 * TransportFactory builds for the context and id.
 */
package app.report.service;

import app.report.service.transport.ReportTransport;
import app.report.service.transport.TransportFactory;

import android.content.Context;

public final class DownloadTask {
    public static ReportTransport create(Context context, String id) {
        if (context == null) {
            return null;
        }
        return TransportFactory.create(context, id);
    }
}
