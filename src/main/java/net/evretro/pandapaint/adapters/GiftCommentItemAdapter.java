/*
 * Renders gift comments held in a shared GiftResult. Each row shows the time and a sentence naming
 * the gift, with the gift's small picture set as an image span inside that sentence. Any words
 * sent with the gift are appended after it. The row also shows the sender's round avatar,
 * certification badge, nick and VIP decoration. The list grows through addGifts or is replaced
 * through setGiftResult, and neither method notifies the RecyclerView. Call setContext before rows
 * are created, because inflation, Glide and opening the user center all use that context. Tapping
 * an avatar opens the user center of the BaseUser stored in the avatar's tag.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.model.GiftItem;
import net.evretro.pandapaint.model.result.GiftResult;
import net.evretro.pandapaint.model.result.GiftsTable;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.VipUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.RemoteImageSpan;

public class GiftCommentItemAdapter extends RecyclerView.Adapter<GiftCommentItemAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Starts as an empty result so addGifts can append before any setGiftResult; setGiftResult may
     * put null here, which getItemCount treats as zero rows.
     */
    private GiftResult giftResult = new GiftResult();

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 添加礼物。
     */
    public void addGifts(List<GiftItem> gifts) {
        // Duplicates are kept, and no observer is notified here, so new rows appear only after the
        // caller refreshes the adapter.
        giftResult.getGifts().addAll(gifts);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GiftItem giftItem = giftResult.getGifts().get(position);
        // A null entry returns before any view is touched, so the row keeps whatever it last
        // displayed.
        if (giftItem == null) {
            return;
        }

        holder.timeText.setText(giftItem.getCreateTime());
        String formatString = ResourceHelper.getString(R.string.give_gift_comment);
        // The gift's name and picture come from the dictionary keyed by gift id; null when the id
        // has no entry.
        GiftsTable.GiftItem giftInfo = Dictionary.DictionaryStore.getGiftItem(giftItem.getGiftId());
        SpannableStringBuilder builder;
        if (giftInfo != null) {
            formatString = String.format(formatString, giftInfo.getName());

            // 插入图片
            int startIndex = formatString.indexOf(StringDecoder.decode("Kw=="));
            int endIndex = formatString.indexOf(StringDecoder.decode("LQ==")) + 1;
            builder = new SpannableStringBuilder(formatString);
            RemoteImageSpan imageSpan = new RemoteImageSpan(context, giftInfo.getPicSmallUrl(), holder.contentText);
            builder.setSpan(imageSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Without dictionary info the sentence is formatted with an empty name and gets no
            // image span.
            formatString = String.format(formatString, "");
            builder = new SpannableStringBuilder(formatString);
        }
        // TextUtils.isEmpty covers both null and "", so words are appended only when there is
        // text.
        if (!TextUtils.isEmpty(giftItem.getWords())) {
            String words = String.format(ResourceHelper.getString(R.string.gift_words), giftItem.getWords());
            builder.append(words);
        }
        holder.contentText.setText(builder);
        BaseUser userInfo = giftItem.getUser();
        if (userInfo != null) {
            try {
                // 设置圆形
                RequestOptions option = new RequestOptions()
                        .fitCenter()
                        .placeholder(R.drawable.small_default_head)
                        .error(R.drawable.small_default_head)
                        .transform(new CircleCrop());
                // If getGlideFromContext throws, the exception is only printed and the rest of the
                // row still binds.
                GlideUtil.getGlideFromContext(context)
                        .load(userInfo.getAvatar())
                        .apply(option)
                        .into(holder.userIcon);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            int certSig = userInfo.getCertificationSig();
            // Any positive value shows the badge, and the selected state tells 1 apart from other
            // positive values, so 2 shows the badge unselected.
            if (certSig > 0) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setSelected(certSig == 1);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            // The user stored under tagsview is what onClick reads, and the listener is set again
            // because the null-user branch removes it.
            holder.userIcon.setTag(R.id.tagsview, userInfo);
            holder.userIcon.setOnClickListener(this);
            holder.nameText.setText(userInfo.getNick());
            VipUtils.setVipCompoundDrawable(holder.nameText, userInfo.getVipId());
        } else {
            // With no listener, a tap on a row without a user never reaches onClick, whose tag
            // would hold no user.
            holder.userIcon.setOnClickListener(null);
            // Clears what a previously bound user left on a recycled row.
            try {
                GlideUtil.getGlideFromContext(context).clear(holder.userIcon);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            holder.userIcon.setImageResource(R.drawable.small_default_head);
            holder.userIcon.setTag(R.id.tagsview, null);
            holder.vipIcon.setVisibility(View.GONE);
            holder.nameText.setText("");
            VipUtils.setVipCompoundDrawable(holder.nameText, 0);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift_comment, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void setGiftResult(GiftResult giftResult) {
        this.giftResult = giftResult;
    }

    @Override
    public int getItemCount() {
        if (giftResult == null || giftResult.getGifts() == null) {
            return 0;
        }
        return giftResult.getGifts().size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dynamic_userIcon) {
            // Only rows bound with a user keep this listener, so the tag here is the BaseUser set
            // in onBindViewHolder.
            BaseUser sender = (BaseUser) v.getTag(R.id.tagsview);
            FansHelper.openUserCenter(context, sender.getId());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView userIcon;
        public ImageView vipIcon;
        public TextView timeText;
        public TextView nameText;
        public TextView contentText;

        public ViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.dynamic_userIcon);
            vipIcon = itemView.findViewById(R.id.user_vip);
            timeText = itemView.findViewById(R.id.textView_time);
            nameText = itemView.findViewById(R.id.textView_name);
            contentText = itemView.findViewById(R.id.textView_content);
            // The listener is attached once at creation, and onBindViewHolder then keeps or
            // removes it for each row.
            userIcon.setOnClickListener(GiftCommentItemAdapter.this);
        }
    }
}
