/*
 * Shows a list of messages, each with the sender's name, avatar and badge, the time, the body
 * text, an optional cover of the work it concerns and an optional quote of the comment it answers.
 * Binding reads from the message result passed to setMessageResult and uses the context passed to
 * setContext; the context must be set before holders are created, because holder creation and
 * image loading use it. Subclasses set the protected content field and then call onBindViewHolder
 * here, which puts that text into the body view. Taps on the avatar or name open that user's page,
 * and clickListener is stored for subclasses to attach.
 */
package net.evretro.pandapaint.adapters.messageitem;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.CommentMessage;
import net.evretro.pandapaint.model.HHMessage;
import net.evretro.pandapaint.model.result.HHMessageResult;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.view.AtTextView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * 消息基础适配器
 */
public class BaseAdapter extends RecyclerView.Adapter<BaseAdapter.MessageViewHolder> implements View.OnClickListener {

    /**
     * Holds the message list. getItemCount treats a null result or a null list as empty, but
     * addMessages expects both to be present.
     */
    protected HHMessageResult messageResult = null;
    protected Context context = null;
    protected View.OnClickListener clickListener;
    /**
     * Written by subclasses before each bind; this class only reads it.
     */
    protected String content = "";//评论or回复内容
    /**
     * Passed as the last flag to setAtText for the body text; nothing in this class changes it.
     */
    protected boolean atEnabled = false;

    public void setContext(Context context) {
        this.context = context;
    }

    public void addMessages(List<HHMessage> messages) {
        // Appends to the current list without calling any notify method, so the new rows appear
        // only after the adapter is notified.
        messageResult.getMessage().addAll(messages);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        HHMessage message = messageResult.getMessage().get(position);
        BaseUser sendUser = message.getSendUser();
        Work work = message.getWork();
        CommentMessage comment = message.getComment();

        //发送者
        if (sendUser != null) {
            holder.userNameView.setText(sendUser.getNick());
            try {
                // Avatars are fitted, cropped to a circle, and show the default head while loading
                // or on error. A GlideException is only printed, and binding goes on.
                RequestOptions o = ((RequestOptions) new RequestOptions().fitCenter().placeholder(R.drawable.small_default_head)
                        .error(R.drawable.small_default_head)).transform(new CircleCrop());
                GlideUtil.getGlideFromContext(context).load(sendUser.getAvatar()).apply(o).into(holder.avatar);//发送者头像
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }

            // Any certification value above 0 shows the badge, and value 1 also marks it selected:
            // 1 gives a selected badge, 2 gives an unselected one, and 0 hides it.
            if (sendUser.getCertificationSig() > 0) {
                holder.vipBadge.setVisibility(View.VISIBLE);
                holder.vipBadge.setSelected(sendUser.getCertificationSig() == 1);
            }
            else {
                holder.vipBadge.setVisibility(View.GONE);
            }
        }
        //作品
        bindWork(work,holder);
        //被评论or回复内容
        if (comment != null) {
            // The quote shows the comment that this one replied to, not the comment itself.
            comment = comment.getRepliedComment();
        }
        else {
            comment = null;
        }

        bindComment(comment,holder);
        // Type 5 messages never show a quote.
        if (message.getMessageType() != 5) {
            bindComment(comment,holder);
        }
        else {
            holder.repliedText.setVisibility(View.GONE);
        }

        holder.contentText.setAtText(content,true,atEnabled);
        holder.timeView.setText(message.getCreateTime());
        // Tag & ClickEvent
        holder.rootView.setTag(message);
        holder.rootView.setOnClickListener(this);
        holder.avatar.setTag(R.id.dynamic_userIcon, sendUser);
        holder.avatar.setOnClickListener(this);
        holder.userNameView.setTag(R.id.userName, sendUser);
        holder.userNameView.setOnClickListener(this);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false);
        MessageViewHolder holder = new MessageViewHolder(view);
        return holder;
    }

    public void setMessageResult(HHMessageResult messages) {
        this.messageResult = messages;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (this.messageResult == null || this.messageResult.getMessage() == null) {
            return 0;
        }
        return this.messageResult.getMessage().size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cases share one lookup. The tag under the avatar id is tried first, then the
            // one under the name id, so either view resolves to the sender; a null sender opens
            // nothing.
            case R.id.dynamic_userIcon://点击头像
            case R.id.userName: //点击名字
                BaseUser user = (BaseUser) v
                        .getTag(R.id.dynamic_userIcon);
                if (user == null) {
                    user = (BaseUser) v.getTag(R.id.userName);
                }
                if (user != null) {
                    FansHelper.openUserCenter(context, user.getId());
                }
                break;
        }
    }

    private void bindWork(Work work,MessageViewHolder holder){
        if(work != null){
            holder.coverLayout.setVisibility(View.VISIBLE);
            // Target type 2 is an image work, and any other type is shown as its trimmed text. A
            // missing picture or null text hides the whole cover.
            if(work.getTargetType() == 2){//图片
                Picture pic = work.getPic();
                if(pic == null){
                    holder.coverLayout.setVisibility(View.GONE);
                }else {
                    holder.coverImage.setVisibility(View.VISIBLE);
                    holder.coverText.setVisibility(View.GONE);
                    try {
                        String url = pic.getImgPath();
                        // Unless the path already contains a decoded marker string, a decoded
                        // suffix is appended before the image is loaded.
                        if(url.contains(StringDecoder.decode("")))
                            url = pic.getImgPath();
                        else
                            url = pic.getImgPath() + StringDecoder.decode("");
                        GlideUtil.getGlideFromContext(context).load(url).into(holder.coverImage);
                    } catch (GlideUtil.GlideException e) {
                        e.printStackTrace();
                    }
                }
            }else {//文字
                String text = work.getContent();
                if(text != null){
                    holder.coverImage.setVisibility(View.GONE);
                    holder.coverText.setVisibility(View.VISIBLE);
                    holder.coverText.setAtText(text.trim(),false);
                }else {
                    holder.coverLayout.setVisibility(View.GONE);
                }
            }
        }else {
            holder.coverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定被评论or回复内容显示
     */
    private void bindComment(CommentMessage replied,MessageViewHolder holder){

        // Status 2 replaces the quoted text with a fixed text. Target type 3 quotes a gift comment
        // through setGiftText, with the user's nick and id when they are known. Other quotes are
        // prefixed with a key built from the replied user's id and nick plus a separator, and the
        // last setAtText flag is true only in that case.
        if (replied != null) {
            holder.repliedText.setVisibility(View.VISIBLE);
            if (replied.getStatus() == 2) {
                holder.repliedText.setAtText(StringDecoder.decode(""), true);
            } else {
                if (replied.getContent() != null) {
                    if (replied.getTargetType() == 3) { //礼物评论
                        BaseUser repliedUser = replied.getUser();
                        if (repliedUser != null) {
                            holder.repliedText.setGiftText(replied.getContent(), repliedUser.getNick(), repliedUser.getId());
                        } else {
                            holder.repliedText.setGiftText(replied.getContent());
                        }
                    } else {
                        BaseUser repliedUser = replied.getUser();
                        if (repliedUser != null) {
                            String replyText = AppState.buildKey(repliedUser.getId(), repliedUser.getNick()) + StringDecoder.decode("") + replied.getContent();
                            holder.repliedText.setAtText(replyText, true, false, true);
                        } else {
                            holder.repliedText.setAtText(replied.getContent(), true, false, false);
                        }
                    }
                } else {
                    // A quote with no content is hidden rather than shown empty.
                    holder.repliedText.setVisibility(View.GONE);
                }
            }
        } else {
            holder.repliedText.setVisibility(View.GONE);
        }
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView avatar;
        public View vipBadge;
        public TextView userNameView;
        public TextView timeView;
        public AtTextView contentText;
        public AtTextView repliedText;
        public View coverLayout;
        public ImageView coverImage;
        public AtTextView coverText;
        public TextView replyView;


        public MessageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.dynamic_userIcon);
            vipBadge = itemView.findViewById(R.id.user_vip);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            contentText = (AtTextView) itemView.findViewById(R.id.talking);
            repliedText = (AtTextView) itemView.findViewById(R.id.replied_comment);
            // The quote background is recoloured from the theme each time a holder is created,
            // which needs the adapter's context to be set already.
            GradientDrawable sd = (GradientDrawable) repliedText.getBackground();
            sd.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data);
            sd.setStroke(1, ThemeUtils.resolveAttrFromContext(context, R.attr.all_line_gray).data);
            repliedText.setBackgroundDrawable(sd);

            coverLayout = itemView.findViewById(R.id.cover_layout);
            coverImage = (ImageView) itemView.findViewById(R.id.img_cover);
            coverText = (AtTextView) itemView.findViewById(R.id.txt_cover);
            replyView = (TextView) itemView.findViewById(R.id.tv_reply);
        }
    }
}
