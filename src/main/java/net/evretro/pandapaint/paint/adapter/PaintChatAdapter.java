/*
 * Keeps chat messages in an in-memory list and binds each one to a shared row layout by handing
 * the holder to the message's own bindPaintContent. The adapter supplies the accent colour, the
 * click listener and an author id, which it finds by matching the sender against the nickname
 * records. insertMessage, addMessage and removeMessage change the list without notifying the
 * adapter, while setAccentColor and setRecords trigger a full refresh.
 */
package net.evretro.pandapaint.paint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.paint.PaintChatView;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.ThemeDrawables;

public class PaintChatAdapter extends RecyclerView.Adapter<PaintChatAdapter.PaintChatViewHolder> {

 private Context context;
 /**
  * Starts empty and non-null, so the null checks elsewhere never fire unless code elsewhere
  * changes this field.
  */
 private List<ChatMessageItem> messages = new ArrayList<>();
 private View.OnClickListener clickListener;
 private int accentColor;
 private ArrayList<PaintChatView.NickEntry> records;

 public ChatMessageItem getMessage(int position) {
  return messages.get(position);
 }

 /**
  * loadPosition must be between 0 and the current size, or ArrayList.add throws
  * IndexOutOfBoundsException. The caller must notify the adapter.
  */
 public void insertMessage(int loadPosition, ChatMessageItem msg) {
  messages.add(loadPosition, msg);
 }

 /**
  * Removes the first element equal to msgItem; a null message is ignored and no notification is
  * sent.
  */
 public void removeMessage(ChatMessageItem msgItem) {
  if (messages != null && null != msgItem) {
   messages.remove(msgItem);
  }
 }

 public PaintChatAdapter(Context context) {
  this.context = context;
 }

 public void addMessage(ChatMessageItem message) {
  messages.add(message);
 }

 public void setAccentColor(int accentColor) {
  this.accentColor = accentColor;
  notifyDataSetChanged();
 }

 public void setRecords(ArrayList<PaintChatView.NickEntry> records) {
  this.records = records;
  notifyDataSetChanged();
 }

 /**
  * Not applied in onCreateViewHolder; it is passed to each message's bindPaintContent on every
  * bind.
  */
 public void setClickListener(View.OnClickListener clickListener) {
  this.clickListener = clickListener;
 }

 @Override
 public void onBindViewHolder(@NonNull PaintChatViewHolder holder, int position) {
  // The message is stored on the error view so a click handler on it can recover which message
  // failed.
  holder.sendErrorView.setTag(messages.get(position));

  // Linear scan for the first record whose nickName equals the sender. With no records, or no
  // match, the author id passed on is an empty string.
  if (records != null) {
   String authorId = "";
   for (PaintChatView.NickEntry entry : records) {
    if (entry.nickName.equals(messages.get(position).getSender())) {
     authorId = entry.userId;
     break;
    }
   }
   messages.get(position).bindPaintContent(holder, context, clickListener, accentColor, authorId);
  } else {
   messages.get(position).bindPaintContent(holder, context, clickListener, accentColor, "");
  }
 }

 @NonNull
 @Override
 public PaintChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
  View itemView = LayoutInflater.from(context).inflate(R.layout.piant_chat_item, parent, false);
  PaintChatViewHolder holder = new PaintChatViewHolder(itemView);
  return holder;
 }

 @Override
 public int getItemCount() {
  return messages == null ? 0 : messages.size();
 }

 public class PaintChatViewHolder extends RecyclerView.ViewHolder {
  public PaintChatViewHolder(View itemView) {
   super(itemView);
   textView = itemView.findViewById(R.id.text);
   voiceLayout = itemView.findViewById(R.id.voice_layout);
   voiceBg = itemView.findViewById(R.id.voice_bg);
   // The voice bubble background uses radius 3 and the theme accent colour, built once per holder.
   voiceBg.setBackground(
           ThemeDrawables.createRoundedStateDrawable(
                   PaintChatAdapter.this.context,
                   3,
                   ThemeUtils.resolveAttrFromContext(
                           PaintChatAdapter.this.context,
                           R.attr.colorAccent
                   ).data
           )
   );
   voiceIcon = itemView.findViewById(R.id.voice_iv);
   voiceLength = itemView.findViewById(R.id.voice_len);
   sendingView = itemView.findViewById(R.id.sending);
   sendErrorView = itemView.findViewById(R.id.sendError);
  }

  public TextView textView;
  public View voiceLayout;
  public View voiceBg;
  public ImageView voiceIcon;
  public TextView voiceLength;
  public View sendingView;
  public View sendErrorView;
 }
}
