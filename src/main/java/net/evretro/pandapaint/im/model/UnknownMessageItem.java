/*
 * Chat item for messages with no dedicated type, showing a fixed decoded text in both the summary
 * and the bubble. The type field, 0 unless set by the second constructor, chooses the decoded
 * text: 1 takes the first branch in both buildSummary and bindContent, and any other value takes
 * the second.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMMessage;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.utils.DensityUtils2;

public class UnknownMessageItem  extends ChatMessageItem {

    /**
     * Set by the constructor; only the value 1 is checked.
     */
    private int type;
    public UnknownMessageItem(TIMMessage message){
        this(message,0);
    }
    public UnknownMessageItem(TIMMessage message,int type){
        this.type = type;
        this.message = message;
    }
    @Override
    public SpannableStringBuilder buildSummary(float scale, boolean useEmojiLabel) {
        // The summary is fixed per type and ignores scale and the label flag.
        if (type == 1)
            return new SpannableStringBuilder(StringDecoder.decode(""));
        else
            return new SpannableStringBuilder(StringDecoder.decode(""));

    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, final Context context, View.OnClickListener onClickListener) {
        resetContent(holder);
        if (bindRevokedState(holder)) return;
        TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.msg_item_text,null);
        if(type ==1)
            textView.setText(StringDecoder.decode(""));
        else
            textView.setText(StringDecoder.decode(""));

        int padding = DensityUtils2.dp2px(13.0F);

        textView.setPadding(padding,padding,padding,padding);
        // Unlike a text message, the bubble background is replaced with the unknown-message
        // drawable.
        bindContentLayout(holder).setBackgroundResource(R.drawable.bg_bubble_unknown_msg);
        bindContentLayout(holder).addView(textView);

        bindSendStatus(holder,onClickListener);
    }
}
