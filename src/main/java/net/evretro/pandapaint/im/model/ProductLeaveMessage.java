/*
 * Draws the same product card as the local variant, from a LeaveMessageData stored as JSON in a
 * custom IM element. An outgoing message is built by converting a LocalLeaveMessageData, which
 * keeps only the fields copied in toLeaveMessageData. The summary is the revoke text or the
 * product-leave string, which is also stored as the element desc. The button reads "detail" for
 * the logged-in user's own product and "buy" otherwise. The card is tagged with the product id.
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
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.model.LeaveMessageData;
import net.evretro.pandapaint.model.LocalLeaveMessageData;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.MaskRImageView;

/**
 * 作品留言，消息内容类
 */

public class ProductLeaveMessage extends ChatMessageItem{
    /**
     * Null after a parse failure, in which case bindContent draws nothing.
     */
    public LeaveMessageData leaveMessageData;
    /**
     * The decoded value is the charset name for the String constructor. Its unsupported-charset
     * error is the IOException caught and logged here.
     */
    private void parseData(byte[] data){
        try {
            String dataString = new String(data, StringDecoder.decode(""));
            Gson gson = new Gson();
            leaveMessageData = gson.fromJson(dataString, LeaveMessageData.class);
        }catch (IOException e){
            Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }
    public ProductLeaveMessage(TIMMessage message){
        this.message = message;
        TIMCustomElem customElem = (TIMCustomElem) message.getElement(0);
        parseData(customElem.getData());
    }
    /**
     * Copies six fields: cover URL, both prices, product id, title and user id. The show-message
     * flag the local variant checks is not carried over.
     */
    private LeaveMessageData toLeaveMessageData(LocalLeaveMessageData localLeaveMessageData){
        LeaveMessageData leaveMessageData =new LeaveMessageData();
        leaveMessageData.setCoverUrl(localLeaveMessageData.getCoverUrl());
        leaveMessageData.setMaxPrice(localLeaveMessageData.getMaxPrice());
        leaveMessageData.setMinPrice(localLeaveMessageData.getMinPrice());
        leaveMessageData.setProductId(localLeaveMessageData.getProductId());
        leaveMessageData.setTitle(localLeaveMessageData.getTitle());
        leaveMessageData.setUserId(localLeaveMessageData.getUserId());
        return leaveMessageData;
    }

    /**
     * The element desc is the product-leave summary string. The data is re-parsed from the
     * serialized bytes, so the field holds the round-trip copy.
     */
    public ProductLeaveMessage(LocalLeaveMessageData localLeaveMessageData){
        message =new TIMMessage();
        Gson gson = new Gson();
        String dataString = gson.toJson(toLeaveMessageData(localLeaveMessageData));

        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(dataString.getBytes());
        customElem.setDesc(ResourceHelper.getString(R.string.summary_product_leave));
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
        // A revoke notice takes priority. fontHeight and shortVer are unused.
        String content = getRevokeText();
        if (content != null){
            return new SpannableStringBuilder(content);
        }
        return new SpannableStringBuilder(ResourceHelper.getString(R.string.summary_product_leave));

    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, Context context, View.OnClickListener onClickListener) {
        //防止复用
        resetContent(holder);

        if (bindRevokedState(holder)) {
            return;
        }
        if (leaveMessageData != null){
            LayoutInflater inflater =LayoutInflater.from(context);
            View productLeaveView = inflater.inflate(R.layout.msg_item_product_leave,bindContentLayout(holder),false);
            MaskRImageView headImageView = productLeaveView.findViewById(R.id.head_imageView);
            TextView productNameTv = productLeaveView.findViewById(R.id.product_name_tv);
            TextView productPriceTv = productLeaveView.findViewById(R.id.product_price_tv);
            TextView buyTv = productLeaveView.findViewById(R.id.buy_tv);

            //设置背景
            productLeaveView.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(8.0F),
                    ThemeUtils.resolveAttrFromContext(context,R.attr.item_clor).data));
            buyTv.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(6.0F)
            ,ThemeUtils.resolveAttrFromContext(context,R.attr.colorAccent).data));

            //本人的作品显示查看详情，否则显示购买
            BaseUser loginUser = AppState.loginUser;
            // With no logged-in user the buy label is shown.
            if (loginUser != null && loginUser.getId()== leaveMessageData.getUserId()){
                buyTv.setText(ResourceHelper.getString(R.string.book_goto_detail));
            }else {
                buyTv.setText(ResourceHelper.getString(R.string.book_buy));
            }

            try {
                RequestOptions options = new RequestOptions().error(R.drawable.ic_img_load_error);
                options.transform(new RoundedCornersTransformation(5));
                GlideUtil.getGlideFromContext(context)
                        .load(leaveMessageData.getCoverUrl())
                        .apply(options)
                        .into(headImageView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            productNameTv.setText(leaveMessageData.getTitle());
            // Example: min "5" with max "9" shows a range; an empty max shows min alone.
            if (!leaveMessageData.getMaxPrice().isEmpty()
                    && !leaveMessageData.getMinPrice().isEmpty()
                    && (Float.valueOf(leaveMessageData.getMaxPrice())>
                    Float.valueOf(leaveMessageData.getMinPrice()))){
                productPriceTv.setText(StringDecoder.decode("")+leaveMessageData.getMinPrice() + StringDecoder.decode("")
                +leaveMessageData.getMaxPrice());
            }else {
                productPriceTv.setText(StringDecoder.decode("")+leaveMessageData.getMinPrice() );
            }
            // Only the product id is tagged, unlike the local variant, which tags the whole data
            // object.
            productLeaveView.setTag(leaveMessageData.getProductId());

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
            // No visibility toggle here: once the data has parsed, the card is always shown.
            bindSendStatus(holder,onClickListener);
        }
    }
   }
