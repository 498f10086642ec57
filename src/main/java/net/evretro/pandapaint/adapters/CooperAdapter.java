/*
 * Lists TeaUser entries in a RecyclerView, one row each with avatar, certification badge, nickname
 * with VIP decoration and paint count. Each avatar carries its row's user as a tag, and the
 * adapter's onClick reads it back to open that user's center.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.user.TeaUser;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.VipUtils;

public class CooperAdapter extends RecyclerView.Adapter<CooperAdapter.CooperViewHolder>
    implements View.OnClickListener {

  private ArrayList<TeaUser> teaUsers;
  private Context context;

  /**
   * The list is kept as given; a null list yields zero rows.
   */
  public CooperAdapter(Context context, ArrayList<TeaUser> teaUsers) {
    this.teaUsers = teaUsers;
    this.context = context;
  }

  @NonNull
  @Override
  public CooperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(this.context).inflate(R.layout.tea_work_player_item, parent, false);
    CooperViewHolder viewHolder = new CooperViewHolder(view);
    // The click listener is attached once per holder; which user it opens comes from the tag
    // written in each bind.
    viewHolder.avatarView.setOnClickListener(this);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(
      @NonNull CooperAdapter.CooperViewHolder cooperViewHolder, int position) {
    TeaUser user = this.teaUsers.get(position);
    try {
      // A GlideUtil.GlideException is printed and the rest of the row still binds.
      GlideUtil.getGlideFromContext(this.context)
          .load(user.getAvatar())
          .apply(DrawApplication.defaultImageOptions)
          .into(cooperViewHolder.avatarView);
    } catch (GlideUtil.GlideException e) {
      e.printStackTrace();
    }
    if (user.getCertificationSig() > 0) { // 认证用户
      cooperViewHolder.certIcon.setVisibility(View.VISIBLE);
      // Certification value 1 selects the badge; other positive values show it unselected.
      cooperViewHolder.certIcon.setSelected(user.getCertificationSig() == 1);
    } else {
      cooperViewHolder.certIcon.setVisibility(View.GONE);
    }
    cooperViewHolder.nickText.setText(
        TextUtils.isEmpty(user.getNick()) ? "" : user.getNick());
    VipUtils.setVipCompoundDrawable(cooperViewHolder.nickText, user.getVipId());
    // The paint count is followed by a decoded suffix string.
    cooperViewHolder.paintCountText.setText(
        user.getPaintCount() + StringDecoder.decode("l836"));
    cooperViewHolder.avatarView.setTag(user);
  }

  @Override
  public int getItemCount() {
    return this.teaUsers == null ? 0 : this.teaUsers.size();
  }

  @Override
  public void onClick(View v) {
    // Views without a tag are ignored, such as an avatar before its first bind.
    if (v.getTag() == null) return;
    switch (v.getId()) {
      case R.id.user_head:
        // The tag is cast to TeaUser and used as a BaseUser, so its id picks the user center to
        // open.
        BaseUser user = (TeaUser) v.getTag();
        if (user != null) {
          FansHelper.openUserCenter(this.context, user.getId());
        }
        break;
    }
  }

  public static class CooperViewHolder extends RecyclerView.ViewHolder {

    public ImageView avatarView;
    public ImageView certIcon;
    public TextView nickText;
    public TextView paintCountText;

    public CooperViewHolder(@NonNull View itemView) {
      super(itemView);
      this.avatarView = itemView.findViewById(R.id.user_head);
      this.certIcon = itemView.findViewById(R.id.user_ident);
      this.nickText = itemView.findViewById(R.id.nick);
      this.paintCountText = itemView.findViewById(R.id.line_count_tv);
    }
  }
}
