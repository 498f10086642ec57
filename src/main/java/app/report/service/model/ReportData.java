/*
 * A plain holder for one report: public string fields plus a map of string parameters.
 */
package app.report.service.model;

import java.util.Map;

public final class ReportData {

    public String source;

    public String id;

    public String content;

    public String code;

    public String type;

    public String extra;

    public Map<String, String> params;
}
