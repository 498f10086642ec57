/*
 * Wraps a shared set of base colors as a chat message. One constructor reads a received message
 * whose first element carries the data as JSON. The other serializes a BaseColorsShareData into a
 * new custom element, then parses those same bytes back, so shareData is filled the same way on
 * both paths. buildSummary gives the conversation-list text, preferring the revoke text.
 * bindContent inflates a card showing the title; tapping it opens BaseColorsImportActivity with
 * the parsed data. If parsing fails, shareData stays null and no card is added.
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
import net.evretro.pandapaint.im.ui.BaseColorsImportActivity;
import net.evretro.pandapaint.model.BaseColorsShareData;
import net.evretro.pandapaint.utils.ResourceHelper;

public class BaseColorsShareMessage extends ChatMessageItem {
    public BaseColorsShareData shareData;

    public BaseColorsShareMessage(TIMMessage message) {
        this.message = message;
        // Assumes element 0 is a TIMCustomElem; a message whose first element has another type
        // makes this cast throw ClassCastException.
        TIMCustomElem customElem = (TIMCustomElem) message.getElement(0);
        parseShareData(customElem.getData());
    }

    private void parseShareData(byte[] data) {
        try {
            Gson gson = new Gson();
            // The bytes are JSON text, decoded with a charset name from StringDecoder. An
            // unsupported name throws UnsupportedEncodingException, which is an IOException, so it
            // lands in the catch below and leaves shareData null.
            String base64 = new String(data, StringDecoder.decode(""));
            shareData = gson.fromJson(base64, BaseColorsShareData.class);
        } catch (final IOException e) {
            Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }


    @Override
    public SpannableStringBuilder buildSummary(float ratio, boolean quote) {
        String revokeSummarry = getRevokeText();
        if (revokeSummarry != null) {
            return new SpannableStringBuilder(revokeSummarry);
        }
        return new SpannableStringBuilder(ResourceHelper.getString(R.string.base_color_share));
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, final Context context, View.OnClickListener listener) {
        resetContent(holder);

        // A revoked message shows only its revoked state, with no card and no send status.
        if (bindRevokedState(holder)) return;

        if (shareData != null) {
            // The view is inflated against the content layout so it gets matching layout params,
            // but with attachToRoot false, so it is added explicitly once the title is set.
            View view = LayoutInflater.from(context).inflate(R.layout.msg_item_share_base_colors, bindContentLayout(holder), false);
            TextView tvShareDes = (TextView) view.findViewById(R.id.share_des);
            tvShareDes.setText(shareData.getTitle());
            RelativeLayout content = bindContentLayout(holder);
            content.addView(view);
            // The listener captures both context and the shareData field, so a tap imports
            // whatever data this item holds at click time.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseColorsImportActivity.start(context, shareData);
                }
            });
            bindSendStatus(holder, listener);
        }
    }

    public BaseColorsShareMessage(BaseColorsShareData data) {
        message = new TIMMessage();

        Gson gson = new Gson();
        String customData = gson.toJson(data);

        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(customData.getBytes());
        customElem.setDesc(data.getTitle());
        customElem.setExt(StringDecoder.decode("").getBytes());
        message.addElement(customElem);

        parseShareData(customElem.getData());
    }
}
