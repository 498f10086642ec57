// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// OooO0o.OooO0O0_2 is its Update: what the update check answered.
package OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o;

public class OooO0O0_2 {
    private boolean forced;
    private String updateUrl;
    private String updateContent;
    private int versionCode;
    private String versionName;
    private boolean ignore;

    public void OooO0oo(boolean forced) {
        this.forced = forced;
    }

    public boolean OooO0o() {
        return forced;
    }

    public void OooOO0O(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void OooOO0(String updateContent) {
        this.updateContent = updateContent;
    }

    public String OooO0O0() {
        return updateContent;
    }

    public void OooOO0o(int versionCode) {
        this.versionCode = versionCode;
    }

    public int OooO0Oo() {
        return versionCode;
    }

    public void OooOOO0(String versionName) {
        this.versionName = versionName;
    }

    public String OooO0o0() {
        return versionName;
    }

    /** Whether the user may ignore this version. */
    public void OooO(boolean ignore) {
        this.ignore = ignore;
    }

    public boolean OooO0oO() {
        return ignore;
    }
}
