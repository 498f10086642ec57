/*
 * Represents a chat message that shares a group, either wrapping a received message or building an
 * outgoing one from a GroupShareExtra that Gson turns into JSON inside a custom element. Both
 * constructors end in parseShareData, which reads that element's bytes back into the
 * GroupShareData kept in shareData. The summary is always the same string resource. bindContent
 * draws a card with the group name, and tapping it inside an Activity opens the add-group dialog
 * with the parsed data.
 */
package net.evretro.pandapaint.im.model;

import android.app.Activity;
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
import net.evretro.pandapaint.imhelper.GroupHelper;
import net.evretro.pandapaint.model.GroupShareData;
import net.evretro.pandapaint.net.bean.GroupShareExtra;
import net.evretro.pandapaint.utils.ResourceHelper;

public class GroupShareItem extends ChatMessageItem {
    /**
     * Stays null if parsing throws, and bindContent then draws nothing.
     */
    private GroupShareData shareData;

    public GroupShareItem(TIMMessage message){
        this.message = message;
        // Assumes element 0 is a TIMCustomElem; any other first element makes this cast throw
        // ClassCastException.
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);

        parseShareData(elem.getData());
    }

    public GroupShareItem(GroupShareExtra groupShareEx){
        this.message = new TIMMessage();

        // The extra is stored as JSON bytes, so the same parse path used for received messages
        // fills shareData.
        String data = new Gson().toJson(groupShareEx);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes());
        // The description is the same text that buildSummary returns.
        elem.setDesc(ResourceHelper.getString(R.string.summary_group_share));
        elem.setExt(StringDecoder.decode("").getBytes());

        message.addElement(elem);

        parseShareData(elem.getData());
    }

    private void parseShareData(byte[] data){
        try {
            Gson gson = new Gson();
            // The charset name comes from a decoded string; an unsupported name throws
            // UnsupportedEncodingException, an IOException, which is logged and leaves shareData
            // unset.
            String json = new String(data, StringDecoder.decode(""));
            shareData = gson.fromJson(json, GroupShareData.class);
        }catch (IOException e){
            Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    @Override
    public SpannableStringBuilder buildSummary(float scale, boolean useEmojiLabel) {
        return new SpannableStringBuilder(ResourceHelper.getString(R.string.summary_group_share));
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, final Context context, View.OnClickListener onClickListener) {
        resetContent(holder);
        if (bindRevokedState(holder)) return;
        if (shareData == null) return;

        // Inflated with attachToRoot false and added on the next lines, so it takes the content
        // layout's params without being added twice.
        View view = LayoutInflater.from(context).inflate(R.layout.msg_item_share_group, bindContentLayout(holder), false);

        RelativeLayout contentLayout = bindContentLayout(holder);
        contentLayout.addView(view);

        // The listener covers the whole content layout. The dialog needs an Activity, so taps from
        // any other Context type do nothing.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (context instanceof Activity) {
                    GroupHelper.showAddGroupDialog((Activity) context, shareData, null);
                }
            }
        });

        TextView tv = (TextView) view.findViewById(R.id.share_group_name);
        tv.setText(shareData.getGroupName());

        bindSendStatus(holder, onClickListener);

    }
}
