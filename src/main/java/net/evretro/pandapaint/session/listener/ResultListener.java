/*
 * Two-way outcome callback: either success, or an error code with its message.
 */
package net.evretro.pandapaint.session.listener;

public interface ResultListener {
    void onSuccess();

    void onError(int i, String str);
}
