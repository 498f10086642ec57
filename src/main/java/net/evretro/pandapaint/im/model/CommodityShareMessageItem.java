/*
 * Displays a commodity share as a chat card whose data travels as JSON in the message's first
 * custom element. One constructor wraps a received message. The other builds an outgoing message
 * from CommodityShareData, serializing it and parsing it back so both paths hold the same parsed
 * field. bindContent inflates the share card, loads the product image with Glide, fills the title
 * and description, and opens the product URL in WebViewActivity on tap.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.io.IOException;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.model.CommodityShareData;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;

public class CommodityShareMessageItem extends ChatMessageItem {

    /**
     * Stays null if parsing fails, and bindContent then adds no card and no send status.
     */
    private CommodityShareData commodityData;

    /**
     * Expects element 0 to be a custom element; any other element type makes the cast throw
     * ClassCastException.
     */
    public CommodityShareMessageItem(TIMMessage message) {
        this.message = message;
        parseData(((TIMCustomElem) message.getElement(0)).getData());
    }

    /**
     * The bytes are turned into a String with a named charset, whose constructor declares
     * UnsupportedEncodingException, an IOException. That failure is logged and leaves
     * commodityData null.
     */
    private void parseData(byte[] data) {
        try {
            commodityData = new Gson().fromJson(new String(data, net.evretro.pandapaint.StringDecoder.decode("")), CommodityShareData.class);
        } catch (IOException e) {
            Log.e(net.evretro.pandapaint.StringDecoder.decode(""), net.evretro.pandapaint.StringDecoder.decode(""));
        }

    }

    /**
     * Serializes the data with Gson and encodes the JSON with the platform default charset. The
     * description and extension bytes are set before the element is added. Parsing the stored
     * bytes back keeps commodityData consistent with what will be sent.
     */
    public CommodityShareMessageItem(CommodityShareData data) {
        message = new TIMMessage();
        String jsonString = new Gson().toJson(data);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(jsonString.getBytes());
        elem.setDesc(ResourceHelper.getString(R.string.commodity_share));
        elem.setExt(net.evretro.pandapaint.StringDecoder.decode("").getBytes());
        message.addElement(elem);
        parseData(elem.getData());
    }

    @Override
    public SpannableStringBuilder buildSummary(float textSize, boolean boo) {
        return new SpannableStringBuilder(ResourceHelper.getString(R.string.commodity_share));
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, final Context context, View.OnClickListener onClickListener) {
        // The recycled holder is cleared first. A revoked message shows only its system text and
        // binds nothing else.
        resetContent(holder);
        if (bindRevokedState(holder)) {
            return;
        }

        if (null != commodityData) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The layout is inflated with attachToRoot false so it picks up the parent's layout
            // params, and is then added explicitly.
            View contentView = layoutInflater.inflate(R.layout.msg_item_share_room, bindContentLayout(holder), false);
            RelativeLayout contentLayout = bindContentLayout(holder);
            contentLayout.addView(contentView);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (commodityData != null)
                        //跳转到商品详情
                        WebViewActivity.launch(context, "", commodityData.getUrl());
                }
            });

            final ImageView imgView = (ImageView) contentView.findViewById(R.id.share_icon);
            final TextView titleTv = (TextView) contentView.findViewById(R.id.share_title);
            final TextView desTv = (TextView) contentView.findViewById(R.id.share_des);
            if (null != commodityData) {
                // centerInside scales the image down to fit the icon without cropping.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerInside();
                try {
                    GlideUtil.getGlideFromContext(context).load(commodityData.getImgUrl()).apply(options).into(imgView);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }
                titleTv.setText(commodityData.getCommodityName());
                desTv.setText(commodityData.getShareDes());
            }
            // Send status is bound only on this branch, that is, only when the data parsed.
            bindSendStatus(holder, onClickListener);
        }
    }
}
