// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// UpdateParser turns the check URL's answer into an Update (null when there is none to read).
package OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo;

import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2;

public interface UpdateParser {
    OooO0O0_2 parse(String response) throws Exception;
}
