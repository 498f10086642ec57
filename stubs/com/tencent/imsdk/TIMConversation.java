// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMConversation: a C2C, group or system conversation of the logged-in user: send, history, read marks, drafts.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.List;

public class TIMConversation {
    final TIMConversationType type;
    final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public String getGroupName() {
        return LocalImServer.get().groupName(type, peer);
    }

    private static String me() {
        return TIMManager.getInstance().getLoginUser();
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        LocalImServer.get().send(me(), type, peer, msg, cb);
    }

    /** Sent to whoever of the peers is online now and kept nowhere (typing notices). */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        LocalImServer.get().sendOnline(me(), type, peer, msg, cb);
    }

    /** The count messages before last (or the newest ones when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        LocalImServer.get().history(me(), type, peer, count, last, cb);
    }

    public TIMMessage getLastMsg() {
        List<TIMMessage> list = LocalImServer.get().history(me(), type, peer, 1, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Marks msg and all before it read; null marks the whole conversation read. */
    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        LocalImServer.get().setRead(me(), type, peer, msg, cb);
    }

    public void revokeMessage(TIMMessage msg, TIMCallBack cb) {
        LocalImServer.get().revoke(me(), type, peer, msg, cb);
    }

    /** Keeps msg in this conversation of the logged-in user only, as sent by sender; 0 when kept. */
    public int saveMessage(TIMMessage msg, String sender, boolean isReaded) {
        return LocalImServer.get().saveLocal(me(), type, peer, msg, sender, isReaded);
    }

    /** Clears the logged-in user's messages of this conversation; the conversation stays. */
    public void deleteLocalMessage(TIMCallBack cb) {
        LocalImServer.get().clearMessages(me(), type, peer, cb);
    }

    public void setDraft(TIMMessageDraft draft) {
        LocalImServer.get().setDraft(me(), type, peer, draft);
    }

    public boolean hasDraft() {
        return getDraft() != null;
    }

    public TIMMessageDraft getDraft() {
        return LocalImServer.get().draft(me(), type, peer);
    }

    public long getUnreadMessageNum() {
        return LocalImServer.get().unread(me(), type, peer);
    }
}
