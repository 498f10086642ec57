// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// OooO0Oo.Oooo0 is its UpdateStrategy.
package OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo;

import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2;

public interface Oooo0 {
    /** Install the APK as soon as it is downloaded. */
    boolean OooO00o();

    /** Offer the update in the check notifier's dialog (else download at once). */
    boolean OooO0O0(OooO0O0_2 update);

    /** Report the download's progress through the download notifier. */
    boolean OooO0OO();
}
