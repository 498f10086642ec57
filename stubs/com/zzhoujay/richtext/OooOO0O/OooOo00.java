// Stands in for RichText (com.zzhoujay.richtext, not served; the callers use some shortened names): HTML shown in a
// TextView, with its images loaded and its links clickable.
// OooOO0O.OooOo00 is its OnUrlClickListener: true when it handled the link, else the link is opened in a browser.
package com.zzhoujay.richtext.OooOO0O;

public interface OooOo00 {
    boolean OooO00o(String url);
}
