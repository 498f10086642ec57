/*
 * Wraps a control message carried in a custom IM element whose bytes are UTF-8 JSON holding a Type
 * ordinal, a text and a data string. The first constructor decodes a received message and falls
 * back to INVALID on anything it cannot read. The second constructor encodes new values and builds
 * the outgoing message around them. The chat list renders the message through buildSummary and
 * bindContent, which show only the TIP text.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.nio.charset.StandardCharsets;

import net.evretro.pandapaint.im.adapter.ChatAdapter;

/**
 * 自定义控制消息（正在输入、停止输入、提示、房间状态与控制）：数据为 JSON，类型见 {@link Type}。
 * 只有 TIP 在聊天中显示；其余只用于通知对方。
 */
public class CustomMessage extends ChatMessageItem {

    public enum Type {
        INVALID, TYPING, STOP_TYPING, TIP, STATUS, CONTROL
    }

    /**
     * Gson mirror of the JSON body. The type field is the enum ordinal, so reordering or inserting
     * Type constants changes what old messages decode to.
     */
    private static class Payload {
        int type;
        String text;
        String data;
    }

    /**
     * Stays INVALID unless decoding succeeds; text and data then remain null.
     */
    private Type type = Type.INVALID;
    private String text;
    private String data;

    public CustomMessage(TIMMessage msg) {
        message = msg;
        TIMCustomElem elem = getCustomElem(msg);
        if (elem == null) {
            return;
        }
        try {
            Payload payload = new Gson().fromJson(new String(elem.getData(), StandardCharsets.UTF_8), Payload.class);
            // Ordinal 0 (INVALID) and out-of-range values are rejected. For example, 3 maps to
            // TIP, while 0 or 6 leave the message INVALID. A JSON null body yields a null payload
            // and is also left INVALID.
            if (payload != null && payload.type > 0 && payload.type < Type.values().length) {
                type = Type.values()[payload.type];
                text = payload.text;
                data = payload.data;
            }
        } catch (JsonParseException e) {
            // Malformed JSON is handled the same way as an unknown type.
            type = Type.INVALID;
        }
    }

    public CustomMessage(Type type, String text, String data) {
        this.type = type;
        this.text = text;
        this.data = data;
        Payload payload = new Payload();
        payload.type = type.ordinal();
        payload.text = text;
        payload.data = data;
        TIMCustomElem elem = new TIMCustomElem();
        // Written in the same UTF-8 JSON layout that the decoding constructor reads, so a message
        // built here decodes back to the same type, text and data.
        elem.setData(new Gson().toJson(payload).getBytes(StandardCharsets.UTF_8));
        elem.setExt(MessageFactory.customTag02.getBytes());
        message = new TIMMessage();
        message.addElement(elem);
    }

    public Type getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    @Override
    public SpannableStringBuilder buildSummary(float textSize, boolean needNickname) {
        // Non-TIP messages and a TIP without text give an empty summary.
        return new SpannableStringBuilder(type == Type.TIP && text != null ? text : "");
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, Context context, View.OnClickListener onClickListener) {
        // Every bubble and warning panel is hidden because a recycled holder can still show them
        // from its previous item. Only the centred system text is used.
        holder.leftPanelLayout.setVisibility(View.GONE);
        holder.rightPanelLayout.setVisibility(View.GONE);
        holder.leaveMessageView.setVisibility(View.GONE);
        holder.riskWarnView.setVisibility(View.GONE);
        holder.systemMessageText.setVisibility(type == Type.TIP ? View.VISIBLE : View.GONE);
        holder.systemMessageText.setText(buildSummary(1, false));
    }
}
