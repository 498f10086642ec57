/*
 * Bonus (red packet) chat message whose payload is a BonusExtra stored as JSON in a custom
 * element. The received-message constructor reads element 0. The sending constructor serializes an
 * extra, builds the element, then parses its own bytes back so both paths fill bonusExtra the same
 * way. buildSummary composes list text from the sender or receiver name for msgType 1. bindContent
 * either shows the message as a centered system line through showAsText, or inflates a card with
 * the note and its opened or expired status.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.io.IOException;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.net.bean.BonusExtra;

public class BonusMessage extends ChatMessageItem {
    /**
     * Tag for the parse-failure log in parseBonusExtra.
     */
    private static final String TAG = StringDecoder.decode("");

    private BonusExtra bonusExtra;

    static {
        StringDecoder.decode("");
    }

    public BonusMessage(TIMMessage msg) {
        this.message = msg;

        TIMCustomElem customElem = (TIMCustomElem) msg.getElement(0);
        parseBonusExtra(customElem.getData());
    }

    private void parseBonusExtra(byte[] data) {
        try {
            Gson gson = new Gson();
            // Decoded with a charset name from StringDecoder. An unsupported name raises
            // UnsupportedEncodingException, an IOException, so it is caught below and bonusExtra
            // stays null.
            String base64 = new String(data, StringDecoder.decode(""));
            bonusExtra = gson.fromJson(base64, BonusExtra.class);
        } catch (final IOException e) {
            Log.e(TAG, StringDecoder.decode(""));
        }
    }

    public BonusMessage(BonusExtra extra) {
        message = new TIMMessage();

        Gson gson = new Gson();
        String customData = gson.toJson(extra);

        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(customData.getBytes());
        customElem.setDesc(StringDecoder.decode(""));
        customElem.setExt(StringDecoder.decode("").getBytes());
        message.addElement(customElem);

        parseBonusExtra(customElem.getData());
    }

    @Override
    public SpannableStringBuilder buildSummary(float ratio, boolean quote) {
        // 生成消息列表中红包摘要
        String summary = StringDecoder.decode("");
        // An unparsed payload yields the default summary string.
        if (bonusExtra == null) return new SpannableStringBuilder(summary);

        String sender = bonusExtra.senderName;
        String receiver = bonusExtra.receiverName;

        switch (bonusExtra.msgType) {
            case 1:
                // For msgType 1 the text depends on direction. A self-sent message puts the sender
                // name between fixed strings; a received one appends a fixed string to the
                // receiver name. Any other msgType keeps the default summary.
                if (message.isSelf()) {
                    summary = StringDecoder.decode("") + sender + StringDecoder.decode("");
                } else {
                    summary = receiver + StringDecoder.decode("");
                }
                break;
            default:
        }

        return new SpannableStringBuilder(summary);
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, final Context context, View.OnClickListener listener) {
        resetContent(holder);

        if (bindRevokedState(holder)) return;

        if (bonusExtra != null) {
            // Text-type bonus messages render as a system line in place of the card. They return
            // before the card is built and before send status is bound.
            if (showAsText(holder)) return;

            View view = LayoutInflater.from(context).inflate(R.layout.item_bonus, bindContentLayout(holder), false);

            // 红包消息
            TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            tvMsg.setText(bonusExtra.msg);

            // 红包状态（2：已打开，3：已过期）
            TextView tvDetail = (TextView) view.findViewById(R.id.tv_detail);
            // Other status values leave tv_detail with whatever text the layout defines.
            if (bonusExtra.bonusStatus == 2) {
                tvDetail.setText(context.getString(R.string.bonus_opened));
            } else if (bonusExtra.bonusStatus == 3) {
                tvDetail.setText(context.getString(R.string.bonus_status_expired));
            }

            RelativeLayout content = bindContentLayout(holder);
            content.addView(view);
            // contentClickListener is inherited, so tap handling for the card lives in the parent
            // class.
            content.setOnClickListener(contentClickListener);
            bindSendStatus(holder, listener);
        }
    }

    public BonusExtra getBonusExtra() {
        return bonusExtra;
    }

    boolean showAsText(ChatAdapter.ViewHolder holder) {
        // Dereferences bonusExtra, so callers must check it for null first, as bindContent does.
        boolean isTextMsg = BonusExtra.isTextMsg(bonusExtra.msgType);
        if (isTextMsg) {
            holder.leftPanelLayout.setVisibility(View.GONE);
            holder.rightPanelLayout.setVisibility(View.GONE);
            holder.systemMessageText.setVisibility(View.VISIBLE);
            // Both bubbles are hidden and the summary text fills the system line; this class's
            // buildSummary ignores the ratio and quote arguments.
            holder.systemMessageText.setText(buildSummary(1, false));
        }
        return isTextMsg;
    }

}
