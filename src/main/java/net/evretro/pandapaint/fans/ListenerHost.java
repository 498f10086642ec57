/*
 * Base for loaders that collect listeners for one pending request and broadcast a success or an
 * error to all of them. reset then empties the list and clears the loading flag so the next
 * request starts clean.
 */
package net.evretro.pandapaint.fans;

import java.util.ArrayList;
import java.util.List;

public class ListenerHost {
    public interface Listener {
        void onSuccess(Object data);
        void onError(String message);
    }

    protected List<Listener> listeners = new ArrayList<>();
    protected boolean loading = false;

    /**
     * Null listeners are ignored, and a listener already present (compared with equals) is not
     * added twice, so each listener is notified once per request.
     */
    protected void addListener(Listener listener) {
        if (listener == null) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    protected void notifySuccess(Object data) {
        for (Listener l : listeners) {
            if (l != null) {
                l.onSuccess(data);
            }
        }
    }

    protected void notifyError(String message) {
        for (Listener l : listeners) {
            if (l != null) {
                l.onError(message);
            }
        }
    }

    protected void reset() {
        listeners.clear();
        loading = false;
    }
}
