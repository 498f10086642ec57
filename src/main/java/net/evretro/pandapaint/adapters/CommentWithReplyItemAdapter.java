/*
 * Feeds a RecyclerView whose first row is a header showing the comment total and the current sort
 * order. Every later row shows one top-level comment with its author, content, praise count and a
 * preview of its replies. Adapter positions are one ahead of the comments list, so row 1 shows
 * comments.get(0). Clicks from all rows go to this adapter's onClick, which dispatches on the
 * clicked view's id: the sort dialog, an EventBus post, the author's user center or
 * MoreReplyActivity. addReply and removeReply edit the in-memory comment tree but call no notify
 * method, so the caller must refresh the list.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import net.evretro.pandapaint.event.CommentTextTag;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.MoreReplyActivity;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.Comment;
import net.evretro.pandapaint.model.CommentBase;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.utils.LevelUtils;
import net.evretro.pandapaint.view.AtTextView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.ReplyView;

/** 带回复的评论适配器 */
public class CommentWithReplyItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    /**
     * Receives the order chosen in the sort dialog; the adapter updates its own orderType just
     * before calling it, so the header label matches on the next bind.
     */
    public interface OrderChangeListener {

        /**
         * 排序改变时候的监听
         *
         * @param orderType 1：时间，2:热度，3：时间倒序
         */
        void onOrderChanged(int orderType);
    }

    /**
     * Used for Glide loads, icon tinting, the sort dialog and starting activities.
     */
    private Context context;
    /**
     * Null until setComments is called, which getItemCount treats as an empty list.
     */
    private List<Comment> comments;
    private OrderChangeListener orderListener;
    /**
     * Set directly on the praise button, so praise taps skip onClick and reach the caller with the
     * Comment as the view's tag.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Reply indent values passed to ReplyView.setId and forwarded to MoreReplyActivity; -1 until
     * setReplyPadding is called.
     */
    private int replyPaddingLeft = -1;
    private int replyPaddingTop = -1;
    /**
     * Shown in the header and kept apart from comments.size(), so it changes only through
     * setCommentCount.
     */
    private int commentCount = 0;
    /**
     * 1 is time, 2 is hot, 3 is time descending; it picks the header label and is handed to the
     * sort dialog as the current choice.
     */
    private int orderType;

    public CommentWithReplyItemAdapter(Context context) {
        this.context = context;
        // Starts from the stored preference, or 1 (time order) when nothing is stored.
        orderType =
                PrefsHelper.getInt2(StringDecoder.decode(""), 1);
    }

    /**
     * Attaches the reply under the comment whose id equals its main floor id, creates the children
     * list on first use and raises repliedCount. It stops at the first match and changes nothing
     * when no comment matches.
     */
    public void addReply(CommentBase replyInfo) {
        for (Comment comment : comments) {
            if (comment.getId() == replyInfo.getMainFloorId()) {
                if (comment.getChildren() == null) {
                    comment.setChildren(new ArrayList<CommentBase>());
                }
                comment.getChildren().add(replyInfo);
                comment.setRepliedCount(comment.getRepliedCount() + 1);
                break;
            }
        }
    }

    public void addComments(List<Comment> commentList) {
        comments.addAll(commentList);
    }

    /**
     * The comment whose id equals commentId has its repliedCount lowered by one, and the first
     * child anywhere whose id matches reply is removed. Returning right after remove stops the
     * for-each from going on over the changed list. Example: with A(id 5, children [r9]) then B,
     * removeReply(5, r9) lowers A's count and removes r9 before B is reached.
     */
    public void removeReply(int commentId, CommentBase reply) {
        for (Comment comment : comments) {
            if (comment.getId() == commentId) {
                comment.setRepliedCount(comment.getRepliedCount() - 1);
            }
            // 没有回复的评论跳过
            if (comment.getChildren() == null) {
                continue;
            }
            for (CommentBase child : comment.getChildren()) {
                if (child.getId() == reply.getId()) {
                    comment.getChildren().remove(child);
                    return;
                }
            }
        }
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setReplyPadding(int leftPadding, int topPadding) {
        this.replyPaddingLeft = leftPadding;
        this.replyPaddingTop = topPadding;
    }

    public void setOrderListener(OrderChangeListener orderListener) {
        this.orderListener = orderListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // No comments means no rows at all, header included; otherwise the header adds one row, so
        // 3 comments give 4 rows.
        if (this.comments == null || this.comments.size() == 0) {
            return 0;
        }
        return comments.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.itemView.setOnClickListener(this);
            // Another orderType value leaves the label the recycled view showed before.
            if (orderType == 1) {
                titleHolder.orderTypeText.setText(R.string.order_by_time);
            } else if (orderType == 3) {
                titleHolder.orderTypeText.setText(R.string.order_by_time_desc);
            } else if (orderType == 2) {
                titleHolder.orderTypeText.setText(R.string.order_by_hot);
            }
            // The comment_count format string is filled with commentCount, not with the loaded
            // list size.
            titleHolder.commentCountText.setText(
                    String.format(ResourceHelper.getString(R.string.comment_count), commentCount));
        } else if (holder instanceof ViewHolder) {
            // Position 0 is the header, so row n maps to comments index n - 1.
            Comment comment = comments.get(position - 1);
            if (comment == null) {
                return;
            }

            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.timeText.setText(comment.getCreateTime());
            // Target type 3 content is shown through setGiftText; every other type goes through
            // setAtText.
            if (comment.getTargetType() == 3) {
                viewHolder.contentText.setGiftText(comment.getContent());
            } else {
                viewHolder.contentText.setAtText(comment.getContent());
            }

            // 评论内容
            viewHolder.contentClickLayout.setOnClickListener(this);
            // The content layout carries the Comment as its default tag and the AtTextView under
            // R.id.layout_tag; onClick reads both back.
            viewHolder.contentClickLayout.setTag(comment);
            viewHolder.contentClickLayout.setTag(R.id.layout_tag, viewHolder.contentText);

            viewHolder.praiseText.setTag(comment);
            viewHolder.praiseText.setOnClickListener(itemClickListener);

            viewHolder.praiseText.setSelected(comment.getIsPraised());
            // A praise count of zero or less shows an empty label instead of a number.
            if (comment.getPraiseCount() > 0) {
                viewHolder.praiseText.setText(String.valueOf(comment.getPraiseCount()));
            } else {
                viewHolder.praiseText.setText("");
            }

            // 置顶icon
            if (comment.getTopSeq() > 0) {
                viewHolder.topIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topIcon.setVisibility(View.GONE);
            }

            // 设置用户信息
            BaseUser user = comment.getUser();
            if (user != null) {
                viewHolder.nameText.setText(user.getNick());
                // A GlideUtil.GlideException from either load is printed, and the badge, tag and
                // VIP setup below still run.
                try {
                    // 设置用户头像
                    RequestOptions options =
                            new RequestOptions()
                                    .fitCenter()
                                    .placeholder(R.drawable.small_default_head)
                                    .error(R.drawable.small_default_head)
                                    .transform(new CircleCrop());
                    GlideUtil.getGlideFromContext(context)
                            .load(user.getAvatar())
                            .apply(options)
                            .into(viewHolder.userIcon);

                    // 设置用的等级图标
                    options = new RequestOptions().fitCenter().error(R.mipmap.ic_level_0).diskCacheStrategy(DiskCacheStrategy.NONE);
                    // The level icon bypasses the disk cache, and a failed load falls back to the
                    // level 0 icon.
                    GlideUtil.getGlideFromContext(context)
                            .load(LevelUtils.getLevelIcon(user.getLevel()))
                            .apply(options)
                            .into(viewHolder.levelIcon);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }

                if (user.getCertificationSig() > 0) {// 认证用户
                    viewHolder.vipIcon.setVisibility(View.VISIBLE);
                    // Certification value 1 puts the badge in its selected state; other positive
                    // values show it unselected.
                    viewHolder.vipIcon.setSelected(user.getCertificationSig() == 1);
                } else {
                    viewHolder.vipIcon.setVisibility(View.GONE);
                }

                // onClick reads this tag back to find the author's user id.
                viewHolder.userIcon.setTag(R.id.dynamic_userIcon, comment);
                viewHolder.userIcon.setOnClickListener(this);

                // 设置Vip
                VipUtils.setVipCompoundDrawable(viewHolder.nameText, user.getVipId());
            } else {
                // With no user, the avatar click is cleared so a recycled holder cannot open an
                // earlier row's user.
                viewHolder.userIcon.setOnClickListener(null);
            }

            // Reply views and padding are reset on every bind because the holder may have shown
            // another comment's replies.
            viewHolder.replyView.removeAllViews();
            viewHolder.replyView.setId(-1, -1);
            if (comment.getChildren() != null && comment.getChildren().size() > 0) {
                viewHolder.replyLayout.setVisibility(View.VISIBLE);
                // The fl_reply case in onClick reads this Comment to build the MoreReplyActivity
                // intent.
                viewHolder.replyLayout.setTag(comment);
                viewHolder.replyLayout.setOnClickListener(this);
                viewHolder.replyView.setReplyView(comment);
                // Padding is applied after setReplyView fills the replies.
                viewHolder.replyView.setId(replyPaddingLeft, replyPaddingTop);
            } else {
                viewHolder.replyLayout.setVisibility(View.GONE);
            }

            // The reply count label appears only when getIsHide is true and is filled with
            // repliedCount.
            if (comment.getIsHide()) {
                viewHolder.replyCountText.setText(
                        String.format(ResourceHelper.getString(R.string.reply_count), comment.getRepliedCount()));
                viewHolder.replyCountText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.replyCountText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids match views from both holders: the header's order layout, plus content, avatar and
        // reply area from comment rows.
        switch (view.getId()) {
            case R.id.changeOrderLayout:
                DialogUtils.showCommentOrderDialog(
                        context,
                        orderType,
                        view,
                        new DialogUtils.CommentOrderListener() {
                            @Override
                            public void onTimeDescClick() {
                                orderType = 3;
                                // orderListener is called with no null check, so it must be set
                                // before the header can be tapped.
                                orderListener.onOrderChanged(3);
                            }

                            @Override
                            public void onHotClick() {
                                orderType = 2;
                                orderListener.onOrderChanged(2);
                            }

                            @Override
                            public void onTimeClick() {
                                orderType = 1;
                                orderListener.onOrderChanged(1);
                            }
                        });
                break;
            case R.id.comment_content_layout:
                // Reads the two tags set in onBindViewHolder and posts the comment with its
                // displayed text, so subscribers get the rendered content.
                AtTextView contentTextView = (AtTextView) view.getTag(R.id.layout_tag);
                Comment selectedComment = (Comment) view.getTag();
                CommentTextTag commentTextTag =
                        new CommentTextTag(selectedComment, contentTextView.getText().toString());
                EventBus.getDefault().post(commentTextTag);
                break;
            case R.id.dynamic_userIcon: // 用户头像点击
                // This tag is set only when the comment has a user, and only then is the listener
                // attached.
                CommentBase comment = (Comment) view.getTag(R.id.dynamic_userIcon);
                FansHelper.openUserCenter(context, comment.getUserId());
                break;
            case R.id.fl_reply: // 点击更多评论
                Comment c = (Comment) view.getTag();
                // The extras carry the target value, the comment id and both reply paddings, so
                // the reply screen lays out replies with the same indent.
                if (c != null) {
                    Intent viewIntent = new Intent(context, MoreReplyActivity.class);
                    viewIntent.putExtra(
                            StringDecoder.decode(""), c.getTargetValue());
                    viewIntent.putExtra(StringDecoder.decode(""), c.getId());
                    viewIntent.putExtra(StringDecoder.decode(""), replyPaddingLeft);
                    viewIntent.putExtra(StringDecoder.decode(""), replyPaddingTop);
                    context.startActivity(viewIntent);
                }
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 comes from getItemViewType for position 0 only.
        if (viewType == 1) { // 标题
            View titleView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.comment_order_button, parent, false);
            return new TitleHolder(titleView);
        }

        // 内容
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_comment_with_reply, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) { // 标题
            return 1;
        }

        // viewType为1-Title 2-NormalComment
        return 2;
    }

    /**
     * Holds the header row; its order layout sends taps to the changeOrderLayout case of the
     * adapter's onClick.
     */
    public class TitleHolder extends RecyclerView.ViewHolder {
        public TextView commentCountText;

        public View orderLayout;

        public TextView orderTypeText;

        public TitleHolder(View view) {
            super(view);

            commentCountText = view.findViewById(R.id.textView_comments);
            orderLayout = view.findViewById(R.id.changeOrderLayout);
            orderTypeText = view.findViewById(R.id.tv_changeOrderType);

            orderLayout.setOnClickListener(CommentWithReplyItemAdapter.this);
        }
    }

    /**
     * Inner class, because binding the top icon needs the adapter's context.
     */
    public class ViewHolder extends WorkDetailViewHolder {

        public ReplyView replyView;
        public ImageView userIcon;
        public ImageView vipIcon;
        public ImageView topIcon;

        public TextView timeText;
        public TextView nameText;
        public AtTextView contentText;
        public TextView praiseText;
        public TextView replyCountText;

        public ViewGroup contentLayout;
        public View contentClickLayout;

        public FrameLayout replyLayout;

        public AppCompatImageView levelIcon;

        public ViewHolder(View view) {
            super(view);

            replyView = view.findViewById(R.id.reply_view);
            userIcon = view.findViewById(R.id.dynamic_userIcon);
            vipIcon = view.findViewById(R.id.user_vip);
            topIcon = view.findViewById(R.id.img_top);
            // The top icon is tinted with the theme's colorAccent once per holder rather than on
            // every bind.
            Drawable topDrawable =
                    ThemeUtils.createTintedDrawable(
                            context,
                            R.drawable.ic_top,
                            ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
            topIcon.setImageDrawable(topDrawable);
            timeText = view.findViewById(R.id.textView_time);
            nameText = view.findViewById(R.id.textView_name);
            contentText = view.findViewById(R.id.textView_content);
            praiseText = view.findViewById(R.id.textView_com_praise);

            contentLayout = view.findViewById(R.id.item_comment_content);
            contentClickLayout = view.findViewById(R.id.comment_content_layout);

            replyCountText = view.findViewById(R.id.tv_count);
            replyLayout = view.findViewById(R.id.fl_reply);

            levelIcon = view.findViewById(R.id.member_real_level);
        }
    }
}
