/*
 * Shows the members who have joined a room as avatar rows, followed by one extra trailing row that
 * only reveals the share view. The row count is the item count plus one, and the last position is
 * always that trailing row. Each member row hides its flag for online members other than
 * selectedId, and otherwise shows an offline or owner marker. Every row gets the same click
 * listener, and the view tag (the JoinedUserItem, or footerTag for the trailing row) tells the
 * listener which row was tapped. setItems and setSelectedId do not notify, so callers must refresh
 * the adapter after calling them.
 */
package net.evretro.pandapaint.paint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.view.transform.CircleCropTransformation;

public class JoinedUserAdapter extends RecyclerView.Adapter<JoinedUserAdapter.JoinedUserViewHolder> {

 /**
  * Tag placed on the trailing row's view so the shared click listener can tell it apart from
  * member rows, which carry a JoinedUserItem tag.
  */
 public static final String footerTag = StringDecoder.decode("");

 /**
  * Kept by reference and may be null; getItemCount then counts only the trailing row.
  */
 private ArrayList<JoinedUserItem> items;
 private View.OnClickListener listener;
 private Context context;
 private RequestOptions avatarOptions;
 /**
  * A member whose id matches this and who is online gets the owner marker instead of no flag.
  */
 private int selectedId;

 public JoinedUserAdapter(Context context, View.OnClickListener listener) {
  this.context = context;
  this.listener = listener;
  // Applied only to offline members' avatars: the default head is used as both placeholder and
  // error image, with a circular crop. Online avatars use DrawApplication.defaultImageOptions
  // instead.
  this.avatarOptions = new RequestOptions()
          .placeholder(R.drawable.small_default_head)
          .error(R.drawable.small_default_head)
          .fitCenter()
          .transform(new CircleCropTransformation(0.15f));
 }

 @NonNull
 @Override
 public JoinedUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
  View itemView = LayoutInflater.from(context).inflate(R.layout.joined_user_item_layout, parent, false);
  JoinedUserViewHolder holder = new JoinedUserViewHolder(itemView);
  // One listener for every row; it relies on the tag set during binding, so it works on recycled
  // holders too.
  holder.itemView.setOnClickListener(listener);
  return holder;
 }

 public int getSelectedId() {
  return this.selectedId;
 }

 @Override
 public void onBindViewHolder(@NonNull JoinedUserViewHolder holder, int position) {
  // With 3 items the count is 4, so position 3 takes this branch and items.get only ever sees
  // positions 0 to 2.
  if (position == getItemCount() - 1) {
   holder.shareRoomView.setVisibility(View.VISIBLE);
   holder.flagView.setVisibility(View.GONE);
   holder.headView.setVisibility(View.GONE);
   holder.itemView.setTag(footerTag);
  } else {
   holder.shareRoomView.setVisibility(View.GONE);
   holder.flagView.setVisibility(View.VISIBLE);

   holder.headView.setVisibility(View.VISIBLE);
   JoinedUserItem item = items.get(position);
   boolean offlineStyle = true;
   // Three outcomes: online and not selected shows no flag; offline shows the offline marker (even
   // when selected); online and selected shows the owner marker.
   if (item.online && item.memberId != selectedId) {
    offlineStyle = false;
    holder.flagView.setVisibility(View.GONE);
   } else {
    holder.flagView.setVisibility(View.VISIBLE);
    if (!item.online) {
     holder.offlineFlagView.setVisibility(View.VISIBLE);
     holder.ownerFlagView.setVisibility(View.GONE);
    } else {
     offlineStyle = false;
     holder.offlineFlagView.setVisibility(View.GONE);
     holder.ownerFlagView.setVisibility(View.VISIBLE);
    }
   }

   // If no Glide instance can be obtained, the trace is printed and binding continues, so the tag
   // is still set.
   try {
    GlideUtil.getGlideFromContext(context).load(item.avatarUrl).apply(offlineStyle ? avatarOptions : DrawApplication.defaultImageOptions).into(holder.headView);
   } catch (GlideUtil.GlideException e) {
    e.printStackTrace();
   }

   holder.itemView.setTag(item);
  }
 }

 /**
  * Stores the caller's list without notifying the adapter.
  */
 public void setItems(ArrayList<JoinedUserItem> items) {
  this.items = items;
 }

 public void setSelectedId(int selectedId) {
  this.selectedId = selectedId;
 }

 @Override
 public int getItemCount() {
  return (items == null ? 0 : items.size()) + 1 /*底部分享邀请的按钮*/;
 }

 class JoinedUserViewHolder extends RecyclerView.ViewHolder {
  public JoinedUserViewHolder(View itemView) {
   super(itemView);
   headView = itemView.findViewById(R.id.head);
   flagView = itemView.findViewById(R.id.flag);
   ownerFlagView = itemView.findViewById(R.id.owner_flag);
   offlineFlagView = itemView.findViewById(R.id.offline_flag);
   shareRoomView = itemView.findViewById(R.id.share_room);
   // A 3dp rounded background in the theme's item colour, built once per holder rather than on
   // every bind.
   flagView.setBackground(
           ThemeDrawables.createSolidRoundedDrawable(
                   SmartUtil.dp2px(3.0f),
                   ThemeUtils.resolveAttrFromContext(
                           JoinedUserAdapter.this.context,
                           R.attr.item_clor
                   ).data
           )
   );

  }

  public ImageView headView;
  public View flagView;
  public View ownerFlagView;
  public View offlineFlagView;
  public View shareRoomView;
 }

 /**
  * Plain value holder; this adapter reads only memberId, avatarUrl and online.
  */
 public static class JoinedUserItem {
  public JoinedUserItem(int memberId, String nick, String avatarUrl, int layerId, int seatIndex, boolean online, boolean owner) {
   this.memberId = memberId;
   this.nick = nick;
   this.avatarUrl = avatarUrl;
   this.layerId = layerId;
   this.seatIndex = seatIndex;
   this.online = online;
   this.owner = owner;
  }

  public int memberId;
  public String nick;
  public String avatarUrl;
  public int layerId;
  public int seatIndex;
  public boolean online;
  public boolean owner;
 }

}
