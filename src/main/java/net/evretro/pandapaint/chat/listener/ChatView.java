/*
 * Declares the callbacks a chat screen implements: showing one message or a list of them, starting
 * each kind of send, the start, end and cancel steps of voice sending, send failures, drafts and
 * revoked messages.
 */
package net.evretro.pandapaint.chat.listener;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

import net.evretro.pandapaint.im.view.face.Emoji;

public interface ChatView {

    void showMessage(List<TIMMessage> messages);

    void showMessage(Object message);

    void sendImage();

    void sendPhoto();

    void sendText();

    void sendBrush();

    void sendBonus();

    void sendCustomFace(Emoji emoji);

    void sending();

    void startSendVoice();

    void endSendVoice();

    void cancelSendVoice();

    void onSendMessageFail(int code, String desc, TIMMessage msg);

    void showDraft(TIMMessageDraft draft);

    void sendDraft();

    void showRevokeMessage(TIMMessageLocator locator);
}
