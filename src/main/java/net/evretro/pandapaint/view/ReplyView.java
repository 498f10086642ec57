/*
 * Shows the child replies of one comment as rows added to this layout, one inflated row per child.
 * Each row starts with clickable nicknames built by ReplyItemFactory, then the reply text drawn by
 * AtTextView. ReplyClickSpan handles the taps: action 1 opens a user's page, and action 2 opens
 * MoreReplyActivity using the stored comment and the ids from setId.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.MoreReplyActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.Comment;
import net.evretro.pandapaint.model.CommentBase;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.theme.ThemeUtils;

public class ReplyView extends LinearLayout {
    private String TAG = ReplyView.class.getName();

    Comment comment;

    ReplyItemFactory controller = new ReplyItemFactory();

    /**
     * Both stay -1 until setId is called; they are read only when an action 2 span is tapped.
     */
    private int mWorkId = -1;
    private int mWorkUserId = -1;

    public ReplyView(Context context) {
        super(context);
    }


    public void setId(int workId,int workUserId) {
        this.mWorkId = workId;
        this.mWorkUserId = workUserId;
    }


    /**
     * Keeps the comment for later span clicks and appends one row per child; rows are added after
     * any children the layout already holds.
     */
    public void setReplyView(Comment comment) {

        this.comment = comment;

        for(CommentBase cb:comment.getChildren()) {
            View view = controller.createItemView(cb);
            addView(view);
        }
    }


    public ReplyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Action 1 opens a user's page for the id given to setUserId; action 2 opens the full reply
     * list; any other value does nothing on click.
     */
    private class ReplyClickSpan extends ClickableSpan {
        Context context;
        //1：用户跳转 2：更多回复
        private int action = 0;
        private int userId = 0;

        public ReplyClickSpan(Context context,int action) {
            this.context = context;
            this.action = action;
        }

        public void setUserId(int id) {
            userId = id;
        }

        @Override
        public void onClick(View view) {
            if(action==1) {
                FansHelper.openUserCenter(context,userId);
            }else if(action==2) {
                Intent intent = new Intent(context, MoreReplyActivity.class);
                // The extras come from the comment passed to setReplyView and the ids from setId,
                // so both must be set before such a span is tapped.
                intent.putExtra(StringDecoder.decode(""), comment.getTargetValue());
                intent.putExtra(StringDecoder.decode(""), comment.getId());
                intent.putExtra(StringDecoder.decode(""), mWorkId);
                intent.putExtra(StringDecoder.decode(""), mWorkUserId);
                context.startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The colour is resolved from the theme at each draw. Actions 0 and 1 drop the
            // underline and use this colour, while action 2 keeps the ClickableSpan default of
            // link colour and underline.
            TypedValue value = ThemeUtils.resolveAttrFromContext(getContext(), R.attr.at_txt_color);
            int textColor = value.data;
            if(action == 0) {
                ds.setUnderlineText(false);
                ds.setColor(textColor);
            }else if(action == 1) {
                ds.setUnderlineText(false);
                ds.setColor(textColor);
            }
        }
    }

    /**
     * itemView and contentView are overwritten on every call, so they refer only to the most
     * recent row.
     */
    public class ReplyItemFactory {

        public View itemView;
        public AtTextView contentView;

        public View createItemView(CommentBase commentBase) {
            // Inflated without a parent, so the layout params of the XML root are not applied.
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_reply,null);
            contentView = itemView.findViewById(R.id.tv_content);
            contentView.setLineSpacing(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(2.0F),1.0F);
            BaseUser replyedUser = commentBase.getRepliedUser();
            SpannableStringBuilder finalString = new SpannableStringBuilder();
            SpannableStringBuilder user = null;
            // When the reply names someone other than the logged-in user, only the nickname is
            // shown here; otherwise a decoded suffix is added. AppState.loginUser is read only
            // when a replied user exists.
            if(replyedUser!=null && replyedUser.getId()!=AppState.loginUser.getId()) {
                user = new SpannableStringBuilder(commentBase.getUser().getNick());
            }else {
                user = new SpannableStringBuilder(commentBase.getUser().getNick()+ StringDecoder.decode(""));
            }
            ReplyClickSpan userSpan = new ReplyClickSpan(getContext(),1);
            userSpan.setUserId(commentBase.getUser().getId());
            // The span covers the whole nickname, including any suffix, and tapping it opens the
            // author's page.
            user.setSpan(userSpan,0,user.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            finalString.append(user);

            // 回复的是别人时，追加被回复者的昵称
            if(replyedUser!=null && replyedUser.getId()!=AppState.loginUser.getId()) {
                // Appends a decoded separator, then the replied user's nickname with its own span
                // to that user's page.
                SpannableStringBuilder colon = new SpannableStringBuilder(StringDecoder.decode(""));
                finalString.append(colon);
                ReplyClickSpan replyedSpan = new ReplyClickSpan(getContext(),1);
                replyedSpan.setUserId(commentBase.getRepliedUser().getId());
                user = new SpannableStringBuilder(replyedUser.getNick() + StringDecoder.decode(""));
                user.setSpan(replyedSpan,0,user.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                finalString.append(user);
            }
            // The nickname prefix is passed to AtTextView together with the reply content, which
            // renders them as one text.
            contentView.setAtText(commentBase.getContent(),true,finalString);
            return itemView;
        }
    }

}
