/*
 * Shows a ranked list of gift givers: rank, round avatar, name with an optional alias, VIP badge,
 * certification mark and amount spent. The Glide request options are built once in the constructor
 * and reused for every avatar. The head layout carries its bean as its tag and is wired through
 * the inherited bindClick.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.net.bean.WalletGiftBean;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.VipUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class WalletGiftItemAdapter extends BaseAdapter<WalletGiftBean.DataBean, WalletGiftItemAdapter.ViewHolder> {

    private RequestOptions requestOptions;

    public WalletGiftItemAdapter(Context context) {
        super(context, R.layout.item_wallet_gift);

        // Built once here instead of on each bind, since the options are identical for every row.
        requestOptions = ((RequestOptions) new RequestOptions()
                .placeholder(R.drawable.small_default_head)
                .error(R.drawable.small_default_head)
                .fitCenter())
                .transform(new CircleCrop());
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        WalletGiftBean.DataBean dataBean = items.get(position);
        if (dataBean == null) return;
        try {
            GlideUtil.getGlideFromContext(context)
                    .load(dataBean.getAvatar())
                    .apply(requestOptions)
                    .into(holder.avatarImage);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        // Rank is the 1-based position, so the list must already be in ranking order; position 0
        // shows 1. The string prefix keeps setText from treating the int as a string resource id.
        holder.rankText.setText("" + (position + 1));

        // The alias AliasMapManager holds for this user id is appended between two decoded markers
        // only when both the real name and the alias are non-empty. An empty real name blanks the
        // name even if an alias exists.
        String nick = dataBean.getRealName();
        String alias = AliasMapManager.getInstance().getAlias(dataBean.getId());
        if (!TextUtils.isEmpty(nick)) {
            if (!TextUtils.isEmpty(alias)) {
                nick += StringDecoder.decode("WA==") + alias + StringDecoder.decode("WQ==");
            }
        } else {
            nick = "";
        }

        holder.nameText.setText(nick);
        VipUtils.setVipCompoundDrawable(holder.nameText, dataBean.getVipId());
        holder.headLayout.setTag(dataBean);
        bindClick(holder.headLayout);


        // A certificationSig of 1 shows the mark in selected state and any larger value shows it
        // unselected; zero or below hides it.
        if (dataBean.getCertificationSig() > 0) {
            holder.vipView.setVisibility(View.VISIBLE);
            holder.vipView.setSelected(dataBean.getCertificationSig() == 1);
        } else {
            holder.vipView.setVisibility(View.GONE);
        }
        holder.giftCountText.setText("" + dataBean.getCostMoney());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView avatarImage;
        public RelativeLayout headLayout;
        public View vipView;
        public TextView nameText, rankText, giftCountText, levelText;

        public ViewHolder(View view) {
            super(view);

            rootView = view;
            avatarImage = (ImageView) view.findViewById(R.id.dynamic_userIcon);
            headLayout = (RelativeLayout) view.findViewById(R.id.include_head);
            vipView = view.findViewById(R.id.user_vip);
            levelText = (TextView) view.findViewById(R.id.tv_level);
            nameText = (TextView) view.findViewById(R.id.textView_name);
            giftCountText = (TextView) view.findViewById(R.id.tv_gift_count);
            rankText = (TextView) view.findViewById(R.id.tv_no);
        }
    }
}
