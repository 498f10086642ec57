/*
 * Binds thirteen views of a payment screen from a source view hierarchy into fields of a
 * MemberPayActivity, and later clears them. The constructor looks up each view by resource id and
 * stores it on the target. unbind then nulls the same fields and drops the target, so it must come
 * after construction and may run only once.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.LoadingView;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;

public class MemberPayActivity_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind; null afterwards marks the binding as released.
     */
    private MemberPayActivity target;

    @UiThread
    public MemberPayActivity_ViewBinding(MemberPayActivity target, View source) {
        this.target = target;

        // Each required lookup throws when the id is missing from source or the view is not of the
        // given class, so a layout lacking any of these ids cannot be bound.
        target.shijiebi_count_tv = Utils.findRequiredViewAsType(source, R.id.shijiebi_count_tv, StringDecoder.decode(""), TextView.class);
        target.loadingView1 = Utils.findRequiredViewAsType(source, R.id.loading_layout1, StringDecoder.decode(""), LoadingView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, StringDecoder.decode(""), EmptyRecyclerView.class);
        target.loadingView2 = Utils.findRequiredViewAsType(source, R.id.loading_layout2, StringDecoder.decode(""), LoadingView.class);
        // Plain View lookup with no class check, so any view type with this id is accepted.
        target.pay_type_layout = Utils.findRequiredView(source, R.id.pay_type_layout, StringDecoder.decode(""));
        target.button_pay = Utils.findRequiredViewAsType(source, R.id.button_pay, StringDecoder.decode(""), TextView.class);
        target.charge_coin = Utils.findRequiredViewAsType(source, R.id.charge_coin, StringDecoder.decode(""), TextView.class);
        target.sjb_relativeLayout = Utils.findRequiredViewAsType(source, R.id.sjb_relativeLayout, StringDecoder.decode(""), RelativeLayout.class);
        target.shijiebi_count_rb = Utils.findRequiredViewAsType(source, R.id.shijiebi_count_rb, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.alipay_relativeLayout = Utils.findRequiredViewAsType(source, R.id.alipay_relativeLayout, StringDecoder.decode(""), RelativeLayout.class);
        // The resource id name differs from the field name, so a search by one will not find the
        // other when renaming.
        target.alipay_count_rb = Utils.findRequiredViewAsType(source, R.id.zhifubao_count_rb, StringDecoder.decode(""), AppCompatRadioButton.class);
        target.webchat_relativeLayout = Utils.findRequiredViewAsType(source, R.id.webchat_relativeLayout, StringDecoder.decode(""), RelativeLayout.class);
        target.webchat_count_rb = Utils.findRequiredViewAsType(source, R.id.webchat_count_rb, StringDecoder.decode(""), AppCompatRadioButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MemberPayActivity target = this.target;
        // A second call finds target already null and throws, because the reference is cleared
        // before the fields are.
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        // Must mirror the constructor's field list; a field left out here keeps its view
        // referenced by the activity after unbind.
        target.shijiebi_count_tv = null;
        target.loadingView1 = null;
        target.recyclerView = null;
        target.loadingView2 = null;
        target.pay_type_layout = null;
        target.button_pay = null;
        target.charge_coin = null;
        target.sjb_relativeLayout = null;
        target.shijiebi_count_rb = null;
        target.alipay_relativeLayout = null;
        target.alipay_count_rb = null;
        target.webchat_relativeLayout = null;
        target.webchat_count_rb = null;
    }
}
