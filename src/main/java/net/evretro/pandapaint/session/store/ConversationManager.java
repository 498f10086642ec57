/*
 * Holds one conversation list loader and a static message list shared by every instance. open must
 * be called before close, because close calls into the loader that open creates. close drops the
 * singleton, so the next getInstance returns a new manager. The static messages list is emptied
 * only by the next open.
 */
package net.evretro.pandapaint.session.store;

import java.util.LinkedList;
import java.util.List;

import net.evretro.pandapaint.im.model.BaseMessage;
import net.evretro.pandapaint.chat.conversation.ConversationListLoader;
import net.evretro.pandapaint.chat.listener.ConversationListener;

public class ConversationManager {
    public boolean isClosed = false;

    public ConversationListLoader session;

    public static List<BaseMessage> messages = new LinkedList<>();

    private static ConversationManager instance = null;

    private ConversationManager() {
    }

    public static ConversationManager getInstance() {
        if (instance == null) {
            synchronized (ConversationManager.class) {
                if (instance == null) {
                    instance = new ConversationManager();
                }
            }
        }
        return instance;
    }

    public void open(ConversationListener listener) {
        messages.clear();
        session  =new ConversationListLoader(listener);
        isClosed = false;
    }

    public void close() {
        session.unregisterObservers();
        instance = null;
    }
}
