/*
 * Runs after DictionaryLoader finishes, in the chain for sending while logged out. Success starts
 * the IM login with an ImLoginCallback that later runs the held task, and an error only shows the
 * login-failure toast.
 */
package net.evretro.pandapaint.chat.conversation;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.fans.ListenerHost;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.utils.ToastHelper;

class ImLoginListener implements ListenerHost.Listener {
    final Runnable runnable;

    ImLoginListener(final ChatConversation chat, final Runnable r) {
        this.runnable = r;
    }

    @Override
    public void onSuccess(final Object o) {
        IMManager.getInstance().login(new ImLoginCallback(this));
    }

    @Override
    public void onError(final String s) {
        ToastHelper.showToastRes(R.string.im_login_fail);
    }
}
