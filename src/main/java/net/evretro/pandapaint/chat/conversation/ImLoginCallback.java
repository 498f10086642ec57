/*
 * Last step of the login chain started by ChatConversation.sendMessageWithCallback. A successful
 * IM login runs the pending send held by ImLoginListener, and a failed one only shows a toast, so
 * the send is dropped.
 */
package net.evretro.pandapaint.chat.conversation;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.utils.ToastHelper;

class ImLoginCallback implements IMManager.LoginCallback {

    final ImLoginListener listener;

    ImLoginCallback(final ImLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginSuccess() {
        listener.runnable.run();
    }

    @Override
    public void onLoginFailed(String s) {
        ToastHelper.showToastRes(R.string.im_login_fail);
    }
}
