/*
 * Receives the SDK's send result for one SendMessageTask. Either way it clears the item's
 * in-progress flag, posts a LevelHolder(4) event and tells the task's ResultListener, if one was
 * given. Success also deletes a file message's local file and usually signals a refresh. Failure
 * reports the message captured at send time to the chat view.
 */
package net.evretro.pandapaint.chat.conversation;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.vondear.rxtools.RxFileTool;

import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.model.CustomMessage;
import net.evretro.pandapaint.im.sdk.listener.GroupSysMessageListener;

import net.evretro.pandapaint.event.LevelHolder;

import org.greenrobot.eventbus.EventBus;

class SendMessageCallback implements TIMValueCallBack<TIMMessage> {
    final TIMMessage message;
    final SendMessageTask task;

    SendMessageCallback(SendMessageTask task, TIMMessage message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void onSuccess(TIMMessage TIMMessage) {
        boolean refresh = true;
        ChatMessageItem item = task.item;
        if (item instanceof net.evretro.pandapaint.im.model.FileMessage) {
            RxFileTool.deleteFileOrDir(((net.evretro.pandapaint.im.model.FileMessage)item).getFilePath());
        }
        item.inProgress = false;
        if (item instanceof CustomMessage) {
            // custom messages of type TIP do not trigger a refresh
            switch (((CustomMessage)item).getType()) {
                case TIP:
                    refresh = false;
                    break;
                default:
                    refresh = true;
            }
        }
        if (refresh) {
            // The null notification makes observing chat views redraw, through
            // ChatConversation.update.
            GroupSysMessageListener.getInstance().notifyNewMessage(null);
        }
        EventBus.getDefault().post(new LevelHolder(4));
        if (task.listener != null) {
            task.listener.onSuccess();
        }
    }

    @Override
    public void onError(int code, String desc) {
        task.item.inProgress = false;
        task.chat.listener.onSendMessageFail(code, desc, message);
        EventBus.getDefault().post(new LevelHolder(4));
        if (task.listener != null) {
            task.listener.onError(code, desc);
        }
    }
}
