/*
 * Sends one message once login is settled. If ChatConversation.canSendMessage allows it, the item
 * is marked in progress, handed to the SDK with a SendMessageCallback, announced to observers as
 * changed, and a LevelHolder(4) event is posted. When the check fails nothing is sent and the
 * ResultListener is never called.
 */
package net.evretro.pandapaint.chat.conversation;

import com.tencent.imsdk.TIMMessage;

import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.session.listener.ResultListener;
import net.evretro.pandapaint.im.sdk.listener.GroupSysMessageListener;

import net.evretro.pandapaint.event.LevelHolder;

import org.greenrobot.eventbus.EventBus;

class SendMessageTask implements Runnable {
    final ChatConversation chat;
    final ChatMessageItem item;
    final ResultListener listener;

    SendMessageTask(ChatConversation chat, ChatMessageItem message, ResultListener listener) {
        this.chat = chat;
        this.item = message;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (chat.canSendMessage(item)) {
            TIMMessage TIMMessage = item.getMessage();
            // Set before sending so the model change announced below shows the item in progress.
            item.inProgress = true;
            chat.conversation.sendMessage(TIMMessage, new SendMessageCallback(this, TIMMessage));
            GroupSysMessageListener.getInstance().notifyModelChanged(item);
            EventBus.getDefault().post(new LevelHolder(4));
        }
    }
}
