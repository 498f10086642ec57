/*
 * Shows a multi-room share as a chat card, with MultiRoomShareData stored as JSON in the first
 * custom element. As with the commodity card, one constructor wraps a received message and the
 * other builds an outgoing one, then parses back. On tap the card sends an app-wide broadcast
 * carrying the room data instead of opening a screen. It inflates the same share layout but sets
 * none of its title, image or description views.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.io.IOException;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.model.MultiRoomShareData;
import net.evretro.pandapaint.utils.ResourceHelper;

public class ShareRoomMessageItem extends ChatMessageItem {

    /**
     * Stays null if parsing fails, and bindContent then adds nothing.
     */
    private MultiRoomShareData roomData;

    /**
     * Expects element 0 to be a custom element; any other element type makes the cast throw
     * ClassCastException.
     */
    public ShareRoomMessageItem(TIMMessage message) {
        this.message = message;
        parseData(((TIMCustomElem) message.getElement(0)).getData());
    }

    /**
     * The charset-named String constructor can throw UnsupportedEncodingException; it is logged
     * and roomData stays null.
     */
    private void parseData(byte[] data) {
        try {
            roomData = new Gson().fromJson(new String(data, net.evretro.pandapaint.StringDecoder.decode("")), MultiRoomShareData.class);
        } catch (IOException e) {
            Log.e(net.evretro.pandapaint.StringDecoder.decode(""), net.evretro.pandapaint.StringDecoder.decode(""));
        }

    }

    /**
     * Serializes with the platform default charset and parses the stored bytes back, so roomData
     * matches what will be sent.
     */
    public ShareRoomMessageItem(MultiRoomShareData data) {
        message = new TIMMessage();
        String jsonString = new Gson().toJson(data);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(jsonString.getBytes());
        elem.setDesc(ResourceHelper.getString(R.string.summary_room_share));
        elem.setExt(net.evretro.pandapaint.StringDecoder.decode("").getBytes());
        message.addElement(elem);
        parseData(elem.getData());
    }

    @Override
    public SpannableStringBuilder buildSummary(float textSize, boolean boo) {
        return new SpannableStringBuilder(ResourceHelper.getString(R.string.summary_room_share));
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, final Context context, View.OnClickListener onClickListener) {
        // The recycled holder is cleared first, and a revoked message stops after showing its
        // revoke text.
        resetContent(holder);
        if (bindRevokedState(holder)) {
            return;
        }

        if (null != roomData) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View contentView = layoutInflater.inflate(R.layout.msg_item_share_room, bindContentLayout(holder), false);
            RelativeLayout contentLayout = bindContentLayout(holder);
            contentLayout.addView(contentView);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // roomData is put into the intent as an extra, and the broadcast goes out
                    // through the application context whatever Context was passed in.
                    Intent intent = new Intent(net.evretro.pandapaint.StringDecoder.decode(""));
                    intent.putExtra(net.evretro.pandapaint.StringDecoder.decode(""), roomData);
                    DrawApplication.getInstance().sendBroadcast(intent);
                }
            });
            // Send status is bound only when the room data parsed.
            bindSendStatus(holder, onClickListener);
        }
    }
}
