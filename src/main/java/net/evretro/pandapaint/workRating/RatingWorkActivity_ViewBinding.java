/*
 * Binds RatingWorkActivity's view fields to views found under a given root, and clears them again
 * on unbind. The constructor looks each ID up with ButterKnife's required-view helpers, which
 * throw when a view is absent; two of the lookups also cast to a specific view type. unbind clears
 * the stored target first, so a second call finds it null and throws IllegalStateException, then
 * nulls every bound field so the activity keeps no view references.
 */
package net.evretro.pandapaint.workRating;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class RatingWorkActivity_ViewBinding implements Unbinder {
    private RatingWorkActivity target;

    @UiThread
    public RatingWorkActivity_ViewBinding(RatingWorkActivity target, View source) {
        this.target = target;

        // The decoded string passed with each lookup is the description ButterKnife puts in its
        // error message if the view cannot be found.
        target.content_layout = Utils.findRequiredView(source, R.id.content_layout, StringDecoder.decode(""));
        target.noDataAndErrorDataView =
                Utils.findRequiredViewAsType(source, R.id.nodataView, StringDecoder.decode(""), NoDataAndErrorDataView.class);
        target.badBtn = Utils.findRequiredView(source, R.id.bad, StringDecoder.decode(""));
        target.sosoBtn = Utils.findRequiredView(source, R.id.soso, StringDecoder.decode(""));
        target.excellentBtn = Utils.findRequiredView(source, R.id.excellent, StringDecoder.decode(""));
        target.perfectBtn = Utils.findRequiredView(source, R.id.perfect, StringDecoder.decode(""));
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, StringDecoder.decode(""), TopBar.class);
        target.fuhuoView = Utils.findRequiredView(source, R.id.fuhuo, StringDecoder.decode(""));
        target.dafenView = Utils.findRequiredView(source, R.id.dafen, StringDecoder.decode(""));
        target.agreeBtn = Utils.findRequiredView(source, R.id.agree, StringDecoder.decode(""));
        target.againstView = Utils.findRequiredView(source, R.id.against, StringDecoder.decode(""));
    }

    @Override
    @CallSuper
    public void unbind() {
        // Kept in a local because the field is cleared before the activity's fields are nulled
        // below.
        RatingWorkActivity target = this.target;
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        target.content_layout = null;
        target.noDataAndErrorDataView = null;
        target.badBtn = null;
        target.sosoBtn = null;
        target.excellentBtn = null;
        target.perfectBtn = null;
        target.topBar = null;
        target.fuhuoView = null;
        target.dafenView = null;
        target.agreeBtn = null;
        target.againstView = null;
    }
}
