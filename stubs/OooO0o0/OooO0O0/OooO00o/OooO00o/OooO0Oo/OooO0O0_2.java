// Stands in for UpdatePlugin (org.lzh.framework.updatepluginlib, whose root the callers name by the shortened package
// OooO0o0.OooO0O0.OooO00o.OooO00o; not served): asks a URL for the newest version, offers it, downloads and installs it.
// OooO0Oo.OooO0O0_2 is its CheckNotifier: makes the dialog that offers the update (OooO0O0_4); the dialog's buttons
// call OooO0O0 (download it) or OooO0OO (the user declined).
package OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo;

import android.app.Activity;
import android.app.Dialog;

public abstract class OooO0O0_2 {
    /** The update on offer. */
    public OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2 OooO0O0_4;
    private OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0O0_2 builder;

    public abstract Dialog OooO00o(Activity activity);

    public void bind(OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0O0_2 builder, OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2 update) {
        this.builder = builder;
        this.OooO0O0_4 = update;
    }

    /** Downloads the update. */
    public void OooO0O0() {
        builder.download(OooO0O0_4);
    }

    /** The user declined. */
    public void OooO0OO() {
        builder.userCancelled();
    }
}
