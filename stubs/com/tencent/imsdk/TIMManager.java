// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMManager: init, login and logout, the message listeners and the conversations of the logged-in user.
package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the logged-in user, the message listeners and a cache of conversation objects in one
 * process-wide instance, with no network; login, logout and setOfflinePushToken answer their
 * callbacks through LocalImServer.post. Login fails with a code unless init ran first and the
 * identifier and signature are non-empty. A successful login clears the cached conversations,
 * calls onSuccess, then passes the refresh listener the conversation list.
 */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    private TIMSdkConfig sdkConfig;
    TIMUserConfig userConfig = new TIMUserConfig();
    private String loginUser = "";
    final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new HashMap<>();
    TIMOfflinePushToken pushToken;
    TIMOfflinePushSettings pushSettings;

    public static TIMManager getInstance() {
        return instance;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        if (context == null || config == null) {
            return false;
        }
        LocalImServer.get().setStorage(context.getApplicationContext());
        sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config == null ? new TIMUserConfig() : config;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void login(String identifier, String userSig, final TIMCallBack cb) {
        final int code;
        if (sdkConfig == null) {
            code = LocalImServer.ERR_NOT_INIT;
        } else if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            code = LocalImServer.ERR_PARAM;
        } else {
            code = 0;
            synchronized (this) {
                loginUser = identifier;
                conversations.clear();
            }
            LocalImServer.get().profileOrNew(identifier);
        }
        LocalImServer.post(() -> {
            if (code != 0) {
                cb.onError(code, LocalImServer.describe(code));
                return;
            }
            cb.onSuccess();
            TIMRefreshListener refresh = userConfig.refreshListener;
            if (refresh != null) {
                refresh.onRefresh();
                refresh.onRefreshConversation(getConversationList());
            }
        });
    }

    public void logout(final TIMCallBack cb) {
        synchronized (this) {
            loginUser = "";
            conversations.clear();
        }
        if (cb != null) {
            LocalImServer.post(cb::onSuccess);
        }
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    /** The conversations of the logged-in user that hold a message or a draft. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        for (Object[] c : LocalImServer.get().conversationsOf(getLoginUser())) {
            list.add(getConversation((TIMConversationType) c[0], (String) c[1]));
        }
        return list;
    }

    /** Takes the conversation off the list until a new message comes; its messages stay. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        return LocalImServer.get().hideConversation(getLoginUser(), type, peer, false);
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return LocalImServer.get().hideConversation(getLoginUser(), type, peer, true);
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack cb) {
        pushToken = token;
        if (cb != null) {
            LocalImServer.post(cb::onSuccess);
        }
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        pushSettings = settings;
    }
}
