// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// OooO0Oo.OooO00o_2 is its CheckCallback: how the check went.
package OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo;

import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2;

public interface OooO00o_2 {
    /** The check starts. */
    void OooO0oo();

    /** There is an update. */
    void OooO0OO(OooO0O0_2 update);

    /** There is none. */
    void OooO0O0();

    /** The check failed. */
    void OooO0o0(Throwable t);

    /** The user declined the update. */
    void OooO0oO();

    /** The user chose to ignore this version. */
    void OooO(OooO0O0_2 update);
}
