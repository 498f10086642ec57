/*
 * A mutable outcome that defaults to unsuccessful with an empty message.
 */
package app.report.service.model;

public class ReportStatus {
    public boolean success = false;
    public String message = "";
}
