// Stands in for the one-key share panel's CustomerLogo (cn.sharesdk.onekeyshare, not served): an entry of the panel
// that is not a share platform (save, copy link, report...). The caller's number (id) and the tint have no
// counterpart in the library.
package cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {

    public final String label;
    public final Bitmap logo;
    public final View.OnClickListener listener;
    /** The caller's own number for this item. */
    public final int id;
    /** Tint of the logo, 0 for none. */
    public int tint;

    public CustomerLogo(String label, Bitmap logo, View.OnClickListener listener, int id) {
        this.label = label;
        this.logo = logo;
        this.listener = listener;
        this.id = id;
    }
}
