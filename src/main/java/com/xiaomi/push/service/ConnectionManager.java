/*
 * Keeps a process-wide list of request channels, at most one per pair of app id and package,
 * guarded by the instance lock. addEvent and resetClients change the list and then tell every
 * registered ClientChangeListener. Lookups return copies, so callers can iterate without holding
 * the lock. A channel's state changes only through setStatus, which informs that channel's own
 * state listeners.
 */
package com.xiaomi.push.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The request channels the push service holds on its connection, one per app registration,
 * each bound or not.
 */
public class ConnectionManager {
    /**
     * Created eagerly; getInstance always returns this one object.
     */
    private static final ConnectionManager instance = new ConnectionManager();
    private final List<RequestEvent> events = new ArrayList<>();
    private final List<ClientChangeListener> listeners = new ArrayList<>();

    public enum ConnectionState {
        unbind, binding, binded
    }

    public interface ClientChangeListener {
        void onClientsChanged();
    }

    /**
     * One app's channel: its tag, app id, package and state.
     */
    public static class RequestEvent {
        public String tag;
        public String appId;
        public String packageName;
        public String requestId;
        public String chid;
        public ConnectionState status = ConnectionState.unbind;
        public XMPushService service;
        /**
         * Starts out pointing at the channel itself.
         */
        public RequestEvent connection;
        public Object peer;
        private final List<StateListener> stateListeners = new ArrayList<>();

        public interface StateListener {
            void onStateChanged(ConnectionState oldState, ConnectionState newState, int why);
        }

        public static class PeerChecker {
            public RequestEvent event;
            public RequestEvent owner;
        }

        public static class PeerInfo {
            public Object peer;
            public RequestEvent connection;
        }

        public RequestEvent(XMPushService service) {
            this.service = service;
            this.connection = this;
            // Every channel starts with a ConnectionStateListener bound to it, so each setStatus
            // call reaches that listener.
            this.stateListeners.add(new ConnectionStateListener(this));
        }

        public void setStatus(ConnectionState newState, int why) {
            ConnectionState old = this.status;
            this.status = newState;
            // Listeners run on the caller's thread, in the order they were added, and hear every
            // call, even one that keeps the same state.
            for (StateListener listener : stateListeners) {
                listener.onStateChanged(old, newState, why);
            }
        }
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    public synchronized void addListener(ClientChangeListener listener) {
        listeners.add(listener);
    }

    private void notifyChanged() {
        List<ClientChangeListener> copy;
        synchronized (this) {
            // Only the copy is taken under the lock, so listeners run without it and may call back
            // into this manager, for example getAll, without blocking.
            copy = new ArrayList<>(listeners);
        }
        for (ClientChangeListener listener : copy) {
            listener.onClientsChanged();
        }
    }

    public void addEvent(RequestEvent event) {
        synchronized (this) {
            // Replaces any channel with the same app id and package. When there is none,
            // findRequest returns null and the remove changes nothing; the lock is re-entrant, so
            // the synchronized findRequest can run inside it.
            events.remove(findRequest(event.appId, event.packageName));
            events.add(event);
        }
        // Listeners are told only after the lock is released.
        notifyChanged();
    }

    public synchronized Collection<RequestEvent> getEventsByTag(String tag) {
        List<RequestEvent> result = new ArrayList<>();
        for (RequestEvent event : events) {
            // The tag must not be null; channels whose tag is null never match.
            if (tag.equals(event.tag)) {
                result.add(event);
            }
        }
        return result;
    }

    public synchronized Collection<RequestEvent> getAll() {
        return new ArrayList<>(events);
    }

    public synchronized RequestEvent findRequest(String appId, String packageName) {
        for (RequestEvent event : events) {
            // TextUtils.equals treats two nulls as equal, so a channel with a null app id matches
            // a lookup for null.
            if (android.text.TextUtils.equals(appId, event.appId) && android.text.TextUtils.equals(packageName, event.packageName)) {
                return event;
            }
        }
        return null;
    }

    public void resetClients(String tag) {
        synchronized (this) {
            // Removes every channel with the tag; listeners are notified even when none matched.
            events.removeAll(getEventsByTag(tag));
        }
        notifyChanged();
    }

    public synchronized int getClientCount() {
        return events.size();
    }
}
