/*
 * Binds the view fields of RecommendSettingActivity from a root view and clears them again. The
 * constructor resolves each id with findRequiredView or findRequiredViewAsType, which throw when a
 * view is missing or has the wrong type and use the decoded string in that message. unbind nulls
 * every bound field and the stored target, so a second call throws IllegalStateException.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class RecommendSettingActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity between construction and unbind; null marks the binding as released.
     */
    private RecommendSettingActivity target;

    @UiThread
    public RecommendSettingActivity_ViewBinding(RecommendSettingActivity target, View source) {
        this.target = target;

        // Writes the activity's fields directly, which works because those fields are
        // package-private and this class shares their package.
        target.recommendTypeGroup = Utils.findRequiredViewAsType(source, R.id.recommend_radiogroup2, StringDecoder.decode(""), RadioGroup.class);
        target.recomendRadioOther = Utils.findRequiredViewAsType(source, R.id.recommend_other, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.recommendRadioNone = Utils.findRequiredViewAsType(source, R.id.recommend_none, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.recommendRadioSelf = Utils.findRequiredViewAsType(source, R.id.recommend_self, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.recommendStyleGroup = Utils.findRequiredViewAsType(source, R.id.recommend_radiogroup1, StringDecoder.decode(""), LinearLayout.class);
        target.recommend_leftCount = Utils.findRequiredViewAsType(source, R.id.recommend_leftCount, StringDecoder.decode(""), TextView.class);
        // These three are bound as plain View because the activity declares them as View, so no
        // cast is needed.
        target.layout_recommend_self = Utils.findRequiredView(source, R.id.layout_recommend_self, StringDecoder.decode(""));
        target.imageView_notify = Utils.findRequiredView(source, R.id.imageView_notify, StringDecoder.decode(""));
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, StringDecoder.decode(""), TopBar.class);
        target.textView_type = Utils.findRequiredView(source, R.id.textView_type, StringDecoder.decode(""));
        target.layout_type = Utils.findRequiredViewAsType(source, R.id.layout_type, StringDecoder.decode(""), RelativeLayout.class);
        target.layout_rating = Utils.findRequiredViewAsType(source, R.id.layout_rating, StringDecoder.decode(""), LinearLayout.class);
        target.noDataAndErrorDataView = Utils.findRequiredViewAsType(source, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecommendSettingActivity target = this.target;
        // A repeated unbind fails here instead of silently nulling fields a second time.
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        // Clearing the fields drops the activity's references to the old view hierarchy, so the
        // activity must not use these fields after unbind.
        target.recommendTypeGroup = null;
        target.recomendRadioOther = null;
        target.recommendRadioNone = null;
        target.recommendRadioSelf = null;
        target.recommendStyleGroup = null;
        target.recommend_leftCount = null;
        target.layout_recommend_self = null;
        target.imageView_notify = null;
        target.topBar = null;
        target.textView_type = null;
        target.layout_type = null;
        target.layout_rating = null;
        target.noDataAndErrorDataView = null;
    }
}
