// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// OooO0Oo.OooOOOO is its InstallStrategy: installs the downloaded APK.
package OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo;

import android.content.Context;

import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2;

public interface OooOOOO {
    void OooO00o(Context context, String filename, OooO0O0_2 update);
}
