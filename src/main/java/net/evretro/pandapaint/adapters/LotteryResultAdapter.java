/*
 * Shows lottery winners as rows in the comment layout, each with nickname, time, content, a
 * circular avatar, a certification badge and a VIP marker. The row list, context and bindClick are
 * inherited from BaseAdapter. ButterKnife fills the holder's fields when the holder is created.
 * Each bind then sets every view from the bean at that position, so recycled rows carry nothing
 * over.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.request.RequestOptions;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.net.bean.LotteryBean;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.AtTextView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;

//抽奖命中名单列表的adapter
public class LotteryResultAdapter extends BaseAdapter<LotteryBean.DataBean, LotteryResultAdapter.ViewHolder> {


    /**
     * Reuses the comment row layout for each winner.
     */
    public LotteryResultAdapter(Context context) {
        super(context, R.layout.item_comment);
    }

    @Override
    protected ViewHolder createViewHolder(View itemView) {
        // The views are bound by ButterKnife inside the holder's constructor.
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        LotteryBean.DataBean bean = items.get(i);
        viewHolder.textViewName.setText(bean.getNick());
        viewHolder.textViewTime.setText(bean.getCreateTime());

        String contentText = bean.getContent();
        // Content that contains the marker string is rendered as gift text. All other content,
        // including null, goes through setAtText.
        if (contentText != null &&  contentText.contains(StringDecoder.decode(""))) {
            viewHolder.textViewContent.setGiftText(contentText);
        } else {
            viewHolder.textViewContent.setAtText(contentText);
        }

        // load user-icon
        try {
            // The options are rebuilt on each bind. The default head image serves as both the
            // placeholder and the error image, and CircleCrop makes the avatar round.
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.small_default_head)
                    .error(R.drawable.small_default_head)
                    .transform(new CircleCrop());
            GlideUtil.getGlideFromContext(context)
                    .load(bean.getAvatar())
                    .apply(requestOptions)
                    .into(viewHolder.dynamicUserIcon);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

        // certificationsig
        if(bean.getCertificationSig() > 0) {
            // Any positive value shows the badge, but only a value of 1 marks it selected. For
            // example, 2 shows the badge unselected.
            viewHolder.userVip.setVisibility(View.VISIBLE);
            viewHolder.userVip.setSelected(bean.getCertificationSig() == 1);
        } else {
            // The badge is hidden explicitly so that a recycled row does not keep it.
            viewHolder.userVip.setVisibility(View.GONE);
        }

        // user-head
        viewHolder.comment_head.setTag(bean);
        // The bean in the tag lets the shared click handler find which winner's head was tapped.
        bindClick(viewHolder.comment_head);

        VipUtils.setVipCompoundDrawable(viewHolder.textViewName, bean.getVipId());
    }



    /**
     * The fields are package-private so that the generated ViewBinding can assign them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.comment_head)
        View comment_head;
        @BindView(R.id.dynamic_userIcon)
        MaskImageView dynamicUserIcon;
        @BindView(R.id.user_vip)
        MaskImageView userVip;
        @BindView(R.id.textView_name)
        TextView textViewName;
        @BindView(R.id.textView_time)
        TextView textViewTime;
        @BindView(R.id.textView_content)
        AtTextView textViewContent;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
