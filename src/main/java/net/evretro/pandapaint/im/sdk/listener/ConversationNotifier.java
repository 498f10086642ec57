/*
 * Relays the IM SDK's refresh callbacks to java.util.Observable observers through one lazily
 * created shared instance. applyConfig has to be applied to the user config handed to the SDK for
 * the callbacks to arrive here. onRefresh notifies observers without an argument, and
 * onRefreshConversation passes the changed conversation list.
 */
package net.evretro.pandapaint.im.sdk.listener;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMUserConfig;

import java.util.List;
import java.util.Observable;

/**
 * 会话刷新通知：IM 同步完会话（登录后）或会话变化时通知观察者。
 */
public class ConversationNotifier extends Observable implements TIMRefreshListener {
    /**
     * Declared volatile so the double-checked creation in getInstance publishes a fully built
     * object to other threads.
     */
    private static volatile ConversationNotifier instance;

    private ConversationNotifier() {
    }

    public static ConversationNotifier getInstance() {
        if (instance == null) {
            synchronized (ConversationNotifier.class) {
                if (instance == null) {
                    instance = new ConversationNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * 把本监听器设为用户配置的会话刷新监听器
     */
    public TIMUserConfig applyConfig(TIMUserConfig config) {
        return config.setRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // setChanged must come first, because Observable skips notifyObservers otherwise.
        setChanged();
        notifyObservers();
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        setChanged();
        notifyObservers(conversations);
    }
}
