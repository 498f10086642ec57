package app.report.service.model;

/**
 * The server's answer to one report.
 */
public final class ReportResponse {
    public boolean success;
    public String resultCode;
}
