// Stands in for RichText (com.zzhoujay.richtext, not served): HTML shown in a TextView, with its images loaded and its
// links clickable.
// OnUrlClickListener: true when it handled the link, else the link is opened in a browser.
package com.zzhoujay.richtext.callback;

public interface OnUrlClickListener {
    boolean urlClicked(String url);
}
