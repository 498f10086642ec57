/*
 * Binds the web view, progress bar, top bar and mask view of a WebViewActivity from its root view,
 * and each lookup fails if its id is absent from the layout. unbind sets those four fields and the
 * target to null, and throws if the binding was already released.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    @UiThread
    public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
        this.target = target;

        target.webview = Utils.findRequiredViewAsType(source, R.id.webview, StringDecoder.decode(""), WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, StringDecoder.decode(""), ProgressBar.class);
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, StringDecoder.decode(""), TopBar.class);
        // The mask is kept as a plain View with no cast, so any view type under this id is
        // accepted.
        target.maskView = Utils.findRequiredView(source, R.id.mask, StringDecoder.decode(""));
    }

    @Override
    @CallSuper
    public void unbind() {
        WebViewActivity target = this.target;
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        target.webview = null;
        target.progressBar = null;
        target.topBar = null;
        target.maskView = null;
    }
}
