/*
 * Binds one IM conversation, chosen by type and peer, to a chat view. It loads history in pages of
 * 20, marks messages read, keeps drafts, revokes messages and sends them through SendMessageTask.
 * As an observer of GroupSysMessageListener it passes new messages, null refresh signals and
 * revoke locators that belong to this conversation on to the view. registerObservers starts
 * observing and loads the first page, and unregisterObservers stops it. Sending first goes through
 * a login chain when IMManager reports no login.
 */
package net.evretro.pandapaint.chat.conversation;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.DictionaryLoader;
import net.evretro.pandapaint.session.listener.ResultListener;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.im.model.ImageMessage;
import net.evretro.pandapaint.im.model.VoiceMessage;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.sdk.listener.ConversationNotifier;
import net.evretro.pandapaint.im.sdk.listener.GroupSysMessageListener;
import net.evretro.pandapaint.im.ui.ChatActivity;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

public class ChatConversation implements Observer {
    /**
     * View that receives history, new messages, drafts and send failures. It is package-private so
     * SendMessageCallback can report failures through it.
     */
    net.evretro.pandapaint.chat.listener.ChatView listener;
    private boolean loading = false;
    /**
     * SDK conversation looked up once in the constructor. SendMessageTask sends through it
     * directly.
     */
    TIMConversation conversation;

    static {
        StringDecoder.decode("");
    }

    public ChatConversation(Context context, net.evretro.pandapaint.chat.listener.ChatView view, String peer, TIMConversationType type) {
        listener = view;
        conversation = TIMManager.getInstance().getConversation(type, peer);
    }

    /**
     * Checks a message before sending. A message with no elements is refused, and image, voice and
     * file messages need a file to exist at their first element's path. Any other message type
     * with elements passes.
     */
    final boolean canSendMessage(ChatMessageItem message) {
        TIMMessage TIMMessage = message.getMessage();
        if (TIMMessage.getElementCount() > 0) {
            if (message instanceof ImageMessage) {
                TIMImageElem e = (TIMImageElem)TIMMessage.getElement(0);
                String path = e.getPath();
                return checkFileExists(path, TIMMessage);
            }
            if (message instanceof VoiceMessage) {
                TIMSoundElem e = (TIMSoundElem)TIMMessage.getElement(0);
                String path = e.getPath();
                return checkFileExists(path, TIMMessage);
            }
            if (message instanceof net.evretro.pandapaint.im.model.FileMessage) {
                String path = ChatMessageItem.getFileElem(TIMMessage).getPath();
                return checkFileExists(path, TIMMessage);
            }
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * On a missing file, the message is pushed to GroupSysMessageListener observers, the view gets
     * a send failure with code -1 and no description, and an error toast is shown. The false
     * result stops SendMessageTask from sending.
     */
    private boolean checkFileExists(String path, TIMMessage message) {
        if (!new File(path).exists()) {
            GroupSysMessageListener.getInstance().notifyNewMessage(message);
            listener.onSendMessageFail(-1, null, message);
            ToastHelper.showToast(ResourceHelper.getString(R.string.chat_file_not_exist), ToastHelper.ToastType.ERROR);
            return false;
        }
        return true;
    }

    /**
     * True for a message from a System conversation whose first element is a group system element
     * for the group this conversation is bound to. This lets such notices show in that group's
     * chat even though their own conversation differs.
     */
    private boolean isGroupSystemMessage(TIMMessage message) {
        return message != null
                && TIMConversationType.System.equals(message.getConversation().getType())
                && message.getElementCount() > 0
                && message.getElement(0) instanceof TIMGroupSystemElem
                && ((TIMGroupSystemElem) message.getElement(0)).getGroupId().equals(conversation.getPeer());
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * Fetches up to 20 messages before lastMessage, or the newest ones when it is null. The
     * loading flag drops a call made while a fetch is pending, and that call never reaches its
     * callback. Both SDK callbacks clear the flag so the next page can load.
     */
    public void loadHistory(@Nullable TIMMessage lastMessage, final ChatActivity.RefreshCallback callback) {
        if (!this.loading) {
            this.loading = true;
            this.conversation.getMessage(20, lastMessage, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    loading = false;
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onSuccess(List<TIMMessage> objects) {
                    loading = false;
                    // This runs before the null check below, so the view also receives a null or
                    // empty list.
                    listener.showMessage(objects);
                    if (callback != null) {
                        callback.onFinished();
                    }
                    // Marks the conversation read up to the first message in the returned list,
                    // and ignores the result.
                    if (objects != null && !objects.isEmpty()) {
                        conversation.setReadMessage(objects.get(0), new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                            }

                            @Override
                            public void onSuccess() {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sets the read mark with a null message, and ignores both outcomes.
     */
    public void markAsRead() {
        conversation.setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    public void revokeMessage(TIMMessage message) {
        conversation.revokeMessage(message, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // 6223 - 该消息撤回时间超过限制。
                if (6223 == code) {
                    ToastHelper.showToast(ResourceHelper.getString(R.string.revoke_error_exceed_time), ToastHelper.ToastType.ERROR);
                    return;
                }

                // Any other error shows the generic revoke text followed by the SDK's description.
                ToastHelper.showToast(ResourceHelper.getString(R.string.revoke_error) + desc,ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onSuccess() {
                // A null notification reaches update, where isSameConversation(null) is true, so
                // every registered ChatConversation shows it and marks its conversation read.
                GroupSysMessageListener.getInstance().notifyNewMessage(null);
            }
        });
    }

    /**
     * The draft is cleared first, so a null or element-less message leaves no draft. Otherwise
     * every element is copied, in order, into a new draft.
     */
    public void saveDraft(TIMMessage TIMMessage) {
        conversation.setDraft(null);
        if (TIMMessage != null) {
            if (TIMMessage.getElementCount() > 0) {
                TIMMessageDraft draft = new TIMMessageDraft();
                for (int i = 0; i < TIMMessage.getElementCount(); ++i) {
                    draft.addElem(TIMMessage.getElement(i));
                }

                conversation.setDraft(draft);
            }
        }
    }

    /**
     * When IMManager reports no login, the task waits for DictionaryLoader.load and then an IM
     * login, through ImLoginListener and ImLoginCallback. It runs only if both succeed; otherwise
     * it runs at once. resultListener may be null.
     */
    public void sendMessageWithCallback(final ChatMessageItem message, final ResultListener resultListener) {
        final SendMessageTask task = new SendMessageTask(this, message, resultListener);
        if(!IMManager.getInstance().isLoggedIn()){
            DictionaryLoader.getInstance().load(new ImLoginListener(this, task));
        }else{
            task.run();
        }
    }

    public void sendMessage(final ChatMessageItem message) {
        sendMessageWithCallback(message, null);
    }

    /**
     * Only a failure is reported to the view; success does nothing.
     */
    public void sendOnlineMessage(final TIMMessage message) {
        conversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                listener.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage TIMMessage) {
            }
        });
    }

    /**
     * A null message counts as belonging here, which lets null refresh signals through update.
     * Otherwise both peer and type must match, and a message without a conversation does not
     * match.
     */
    public boolean isSameConversation(TIMMessage TIMMessage) {
        return TIMMessage == null
                || (TIMMessage.getConversation() != null
                && TIMMessage.getConversation().getPeer().equals(conversation.getPeer())
                && TIMMessage.getConversation().getType() == conversation.getType());

    }

    /**
     * Call this when the view goes away, or both notifiers keep this object registered.
     */
    public void unregisterObservers() {
        GroupSysMessageListener.getInstance().deleteObserver(this);
        ConversationNotifier.getInstance().deleteObserver(this);
    }

    /**
     * Starts observing both notifiers, loads the newest page without a callback, and restores a
     * saved draft into the view.
     */
    public void registerObservers() {
        GroupSysMessageListener.getInstance().addObserver(this);
        ConversationNotifier.getInstance().addObserver(this);
        loadHistory(null, null);
        if (conversation.hasDraft()) {
            listener.showDraft(conversation.getDraft());
        }

    }

    /**
     * Only GroupSysMessageListener notifications are handled; ConversationNotifier ones are
     * ignored. A null, a TIMMessage or a ChatMessageItem is passed to the view as the raw object,
     * and the conversation is marked read, when it belongs here or is a matching group notice. A
     * TIMMessageLocator goes to the view as a revoke.
     */
    public void update(Observable observable, Object o) {
        if (observable instanceof GroupSysMessageListener) {
            if (o == null || o instanceof TIMMessage || o instanceof ChatMessageItem) {
                TIMMessage message = null;
                if (o instanceof TIMMessage) {
                    message = (TIMMessage)o;
                }
                else if (o != null) {
                    message = ((ChatMessageItem)o).getMessage();
                }
                if (isSameConversation(message) || isGroupSystemMessage(message)) {
                    listener.showMessage(o);
                    markAsRead();
                }
            }
            else if (o instanceof TIMMessageLocator) {
                TIMMessageLocator locator = (TIMMessageLocator)o;
                listener.showRevokeMessage(locator);
            }
        }

    }
}
