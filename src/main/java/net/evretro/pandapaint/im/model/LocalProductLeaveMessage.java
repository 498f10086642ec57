/*
 * Carries a product leave-message card as JSON in a custom IM element and draws it with a cover
 * image, title, price and a button. Both constructors end in parseData, so localLeaveMessageData
 * is filled from the element bytes either way. The message reports itself as a placeholder and has
 * an empty summary. bindContent shows the card only while the data's isShowMessage flag is set.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.io.IOException;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.model.LocalLeaveMessageData;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.MaskRImageView;

/**
 * 作品留言，消息内容类
 */

public class LocalProductLeaveMessage extends ChatMessageItem{
    /**
     * Null when parsing failed, in which case bindContent draws nothing after the reset.
     */
    public LocalLeaveMessageData localLeaveMessageData;

    /**
     * The decoded value is the charset name passed to the String constructor, whose
     * unsupported-charset error is the IOException caught here. That error is logged and the field
     * keeps its previous value.
     */
    private void parseData(byte[] data){
        try {
            String dataString = new String(data, StringDecoder.decode(""));
            Gson gson = new Gson();
            localLeaveMessageData = gson.fromJson(dataString, LocalLeaveMessageData.class);
        }catch (IOException e){
            Log.e(StringDecoder.decode(""),StringDecoder.decode(""));
        }
    }
    public LocalProductLeaveMessage(TIMMessage message){
        this.message = message;
        // Expects the custom element at index 0; any other element type there fails the cast.
        TIMCustomElem customElem = (TIMCustomElem) message.getElement(0);
        parseData(customElem.getData());
    }

    /**
     * Serializes the data and then parses the same bytes back, so the field holds a Gson
     * round-trip copy instead of the caller's object. The desc is left empty.
     */
    public LocalProductLeaveMessage(LocalLeaveMessageData localLeaveMessageData){
        message =new TIMMessage();
        Gson gson = new Gson();
        String dataString = gson.toJson(localLeaveMessageData);

        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(dataString.getBytes());
        customElem.setDesc("");
        customElem.setExt(StringDecoder.decode("").getBytes());

        message.addElement(customElem);
        parseData(customElem.getData());
    }

    @Override
    public boolean isPlaceholder() {
        return true;
    }

    @Override
    public SpannableStringBuilder buildSummary(float fontHeight, boolean shortVer) {
        return new SpannableStringBuilder("");

    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, Context context, View.OnClickListener onClickListener) {
        //防止复用
        resetContent(holder);

        if (bindRevokedState(holder)) {
            return;
        }
        if (localLeaveMessageData != null){
            LayoutInflater inflater =LayoutInflater.from(context);
            RelativeLayout localContentLayout =bindContentLayout(holder);
            // Inflated with attachToRoot false, so layout params come from the parent while the
            // view is added explicitly below, after it is filled.
            View productLeaveView = inflater.inflate(R.layout.msg_item_product_leave,localContentLayout,false);
            MaskRImageView headImageView = productLeaveView.findViewById(R.id.head_imageView);
            TextView productNameTv = productLeaveView.findViewById(R.id.product_name_tv);
            TextView productPriceTv = productLeaveView.findViewById(R.id.product_price_tv);
            TextView buyTv = productLeaveView.findViewById(R.id.buy_tv);

            //设置背景
            productLeaveView.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(8.0F),
                    ThemeUtils.resolveAttrFromContext(context,R.attr.item_clor).data));
            buyTv.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(6.0F)
                    ,ThemeUtils.resolveAttrFromContext(context,R.attr.colorAccent).data));

            buyTv.setText(ResourceHelper.getString(R.string.book_send_to_drawer));
            try {
                RequestOptions options = new RequestOptions().error(R.drawable.ic_img_load_error);
                options.transform(new RoundedCornersTransformation(5));
                GlideUtil.getGlideFromContext(context)
                        .load(localLeaveMessageData.getCoverUrl()).apply(options)
                        .into(headImageView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            productNameTv.setText(localLeaveMessageData.getTitle());
            // A range is shown only when both prices are non-empty and max parses larger. Min "10"
            // with max "25" shows both; "10" and "10", or an empty max, shows min alone.
            if (!localLeaveMessageData.getMaxPrice().isEmpty()
                    && !localLeaveMessageData.getMinPrice().isEmpty()
                    && (Float.valueOf(localLeaveMessageData.getMaxPrice())>
                    Float.valueOf(localLeaveMessageData.getMinPrice()))){
                productPriceTv.setText(StringDecoder.decode("")+localLeaveMessageData.getMinPrice() + StringDecoder.decode("")
                        +localLeaveMessageData.getMaxPrice());
            }else {
                productPriceTv.setText(StringDecoder.decode("")+localLeaveMessageData.getMinPrice() );
            }
            // The tag is the whole data object, so the click listener that receives this view can
            // read it back.
            productLeaveView.setTag(localLeaveMessageData);

            productLeaveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(contentClickListener != null){
                        contentClickListener.onClick(v);
                    }
                }
            });

            RelativeLayout contentLayout = bindContentLayout(holder);
            contentLayout.addView(productLeaveView);
            bindSendStatus(holder,onClickListener);
            // Hides the entire content area, send status included, when isShowMessage is false.
            int visibility = localLeaveMessageData.isShowMessage()? View.VISIBLE:View.GONE;
            contentLayout.setVisibility(visibility);
        }
    }
}
