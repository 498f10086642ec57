// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMMessage: a message of elements; once sent it has a sender, a conversation, a time and ids.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    String sender;
    TIMConversationType convType;
    /** The conversation peer as the sender sees it: the receiver for C2C, the group id, the user for System. */
    String receiver;
    /** The key of the thread it is kept in (LocalImServer). */
    String thread;
    long seq;
    long uniqueId;
    long time = System.currentTimeMillis() / 1000;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    public TIMMessage() {
    }

    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    /** The conversation this message is in, as the logged-in user sees it; null while unsent. */
    public TIMConversation getConversation() {
        if (convType == null) {
            return null;
        }
        return TIMManager.getInstance().getConversation(convType, peerFor(TIMManager.getInstance().getLoginUser()));
    }

    String peerFor(String viewer) {
        if (convType == TIMConversationType.C2C) {
            return receiver.equals(viewer) ? sender : receiver;
        }
        return convType == TIMConversationType.System ? LocalImServer.SYSTEM_PEER : receiver;
    }

    public String getSender() {
        return sender == null ? TIMManager.getInstance().getLoginUser() : sender;
    }

    public String getSenderNickname() {
        TIMUserProfile profile = LocalImServer.get().profile(getSender());
        return profile == null ? "" : profile.getNickName();
    }

    public boolean isSelf() {
        return sender == null || sender.equals(TIMManager.getInstance().getLoginUser());
    }

    public boolean isRead() {
        return isSelf() || LocalImServer.get().isRead(TIMManager.getInstance().getLoginUser(), this);
    }

    /** How the logged-in user is notified of this message: always, as nothing here changes it. */
    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    public TIMMessageStatus status() {
        if (LocalImServer.get().isDeleted(TIMManager.getInstance().getLoginUser(), this)) {
            return TIMMessageStatus.HasDeleted;
        }
        return status;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return time;
    }

    public String getMsgId() {
        return String.valueOf(uniqueId);
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    public boolean checkEquals(TIMMessageLocator locator) {
        return locator != null && uniqueId != 0 && locator.uniqueId == uniqueId;
    }
}
