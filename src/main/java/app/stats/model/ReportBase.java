/*
 * Serializes the shared report fields into a JSONObject; subclasses call this toJson first and
 * then add their own keys. The OS and MIUI version strings are read once, when each report is
 * constructed, while the package name and SDK version come from setters.
 */
package app.stats.model;

import app.log.api.Logger;

import com.xiaomi.push.ClientReportUtils;
import com.xiaomi.push.ReportSystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBase {

    public int production;

    public int reportType;

    public String clientInterfaceId;

    private String os = ClientReportUtils.getOsVersion();

    private String miuiVersion = ReportSystemInfo.getMiuiVersionName();
    private String pkgName;
    private String sdkVersion;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String toJsonString() {
        JSONObject json = toJson();
        if (json == null) {
            // A failed toJson gives an empty string rather than null, so callers always get a
            // string.
            return "";
        }
        return json.toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("production", this.production);
            json.put("reportType", this.reportType);
            // A null string, such as an unset clientInterfaceId, leaves its key out, since put
            // with a null value removes the mapping.
            json.put("clientInterfaceId", this.clientInterfaceId);
            json.put("os", this.os);
            json.put("miuiVersion", this.miuiVersion);
            json.put("pkgName", this.pkgName);
            json.put("sdkVersion", this.sdkVersion);
            return json;
        } catch (JSONException e) {
            Logger.logException(e);
            return null;
        }
    }
}
