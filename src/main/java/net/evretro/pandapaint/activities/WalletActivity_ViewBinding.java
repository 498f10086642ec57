/*
 * Binds the gift-income text and the pay-type list of a WalletActivity from its root view, and
 * fails if either id is missing. unbind sets both fields and the target to null, and throws if it
 * is called a second time.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class WalletActivity_ViewBinding implements Unbinder {
    private WalletActivity target;

    @UiThread
    public WalletActivity_ViewBinding(WalletActivity target, View source) {
        this.target = target;

        target.tv_gift_income = Utils.findRequiredViewAsType(source, R.id.tv_gift_income, StringDecoder.decode(""), TextView.class);
        // The field rvPayType is looked up under the rv_pay_type id and must be a RecyclerView, or
        // the cast check fails here.
        target.rvPayType = Utils.findRequiredViewAsType(source, R.id.rv_pay_type, StringDecoder.decode(""), RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WalletActivity target = this.target;
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        target.tv_gift_income = null;
        target.rvPayType = null;
    }
}
