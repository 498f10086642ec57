// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// OooO0Oo.OooOo is its UpdateChecker: whether the answered version is an update to offer.
package OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo;

import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2;

public interface OooOo {
    boolean OooO00o(OooO0O0_2 update) throws Exception;
}
