/*
 * Abstract base for presenters that keep a BaseActivity and take results and orders through
 * handlers each subclass must define. The constructor stores the activity before it calls the init
 * hook.
 */
package net.evretro.pandapaint.DraftManager;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.model.result.Order;

public abstract class BasePresenter {
    protected String name;
    protected BaseActivity activity;

    // The decoded results are discarded; only the decoder calls are made.
    static {
        StringDecoder.decode("");
        StringDecoder.decode("");
        StringDecoder.decode("");
    }

    public BasePresenter(BaseActivity baseActivity) {
        this.activity = baseActivity;
        // A subclass's init runs here, before that subclass's own field initializers and
        // constructor body, so an override must not rely on subclass state.
        init();
    }

    protected void init() {
    }

    public abstract void handleResult(String data, String extra);

    public abstract void applyOrder(Order order, String extra);

    public abstract boolean isEnabled();
}
