/*
 * Binds a thread of comment replies to RecyclerView rows, with an optional header comment pinned
 * at position 0 above the list. getItemCount and onBindViewHolder both shift positions by one when
 * a header is set, so the header, the list and the count must be set before the adapter is shown.
 * Rows carry their Comment as view tags. Content and praise clicks go to listeners supplied from
 * outside, while avatar and see-work clicks come back to this adapter's own onClick. The context
 * from setContext is used for theming, image loading and opening screens.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.WorkActions;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.Comment;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.LevelUtils;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.AtTextView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class MoreReplyAdapter extends RecyclerView.Adapter<MoreReplyAdapter.ViewHolder> implements View.OnClickListener,
        AtTextView.AtSpanClickListener {
    /**
     * Set through setContext and needed by binding and onClick, while row inflation uses the
     * parent's own context instead.
     */
    private Context context;
    /**
     * When non-null, it takes row 0 and every list item moves down one row.
     */
    private Comment headerComment;
    /**
     * Held by reference. addComment and addComments append to this same list and leave notifying
     * RecyclerView to the caller, so setComments must come first.
     */
    private List<Comment> comments;
    private View.OnClickListener contentClickListener;
    private View.OnClickListener praiseClickListener;

    /**
     * When set, the header row shows the see-work view, which opens this work.
     */
    private Work work;

    public void addComments(List<Comment> newComments) {
        comments.addAll(newComments);
    }

    public void addComment(Comment newComment) {
        comments.add(newComment);
    }

    public void setWork(Work work) {
        this.work = work;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_comment, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Comment comment = null;
        // The first row shows the header comment when one is set
        if (i == 0 && headerComment != null) {
            comment = headerComment;

            // The header gets the theme's item colour, and other rows reset to transparent below,
            // because recycled holders keep whatever background they had.
            viewHolder.itemView.setBackgroundColor(ThemeUtils.resolveAttrFromContext(context,
                    R.attr.item_clor).data);
            if (work != null) {
                viewHolder.seeWorkView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.seeWorkView.setVisibility(View.GONE);
            }
            // Routed to onClick, which matches on R.id.see_work_tv.
            viewHolder.seeWorkView.setOnClickListener(this);
        } else {
            // Index shift: with a header and three comments the count is 4, and row 2 reads
            // comments.get(1).
            if (headerComment == null) {
                comment = comments.get(i);
            } else {
                comment = comments.get(i - 1);
            }
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // Hidden again here so that a holder which once showed the header doesn't keep the
            // see-work view.
            viewHolder.seeWorkView.setVisibility(View.GONE);
        }
        if (comment == null) {
            return;
        }

        viewHolder.timeText.setText(comment.getCreateTime());

        String contents = comment.getContent();

        // Target type 3 goes through setGiftText, and every other type goes through setAtText.
        if (comment.getTargetType() == 3) {
            viewHolder.contentText.setGiftText(contents);
        } else {
            // When the comment replies to someone other than the logged-in user, the text is built
            // from decoded strings around that user's nick, followed by the content. Replies to
            // the logged-in user show the content alone.
            if (comment.getRepliedUser() != null && comment.getRepliedUser().getId() != AppState.loginUser.getId()) {
                viewHolder.contentText.setAtText(StringDecoder.decode("") + comment.getRepliedUser().getNick() +
                        StringDecoder.decode("") + contents);
            } else {
                viewHolder.contentText.setAtText(contents);
            }
        }

        viewHolder.contentLayout.setOnClickListener(contentClickListener);
        // The comment is the default tag and the displayed text is stored under
        // R.id.textView_content, so the shared content listener can tell which comment and which
        // text was clicked. A null text is stored as an empty string.
        viewHolder.contentLayout.setTag(comment);
        viewHolder.contentLayout.setTag(R.id.textView_content,
                viewHolder.contentText.getText() == null ? "" : viewHolder.contentText.getText().toString());

        // The selected state mirrors whether the comment is praised, and the comment tag lets the
        // shared praise listener act on this row.
        viewHolder.praiseText.setSelected(comment.getIsPraised());
        viewHolder.praiseText.setTag(comment);
        viewHolder.praiseText.setOnClickListener(praiseClickListener);

        // A count of zero or less shows no number rather than 0.
        if (comment.getPraiseCount() > 0) {
            viewHolder.praiseText.setText(String.valueOf(comment.getPraiseCount()));
        } else {
            viewHolder.praiseText.setText("");
        }

        BaseUser user = comment.getUser();
        if (user != null) {
            viewHolder.nameText.setText(user.getNick());
            // Glide failures are only logged, so the certification icon and click setup below
            // still run.
            try {
                RequestOptions options = new RequestOptions()
                        .fitCenter()
                        .placeholder(R.drawable.small_default_head)
                        .error(R.drawable.small_default_head)
                        .transform(new CircleCrop());
                GlideUtil.getGlideFromContext(context)
                        .load(user.getAvatar())
                        .apply(options)
                        .into(viewHolder.userIcon);

                // The level icon is loaded with disk caching off, and a failing load shows level
                // 0.
                options = new RequestOptions()
                        .error(R.mipmap.ic_level_0)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                GlideUtil.getGlideFromContext(context)
                        .load(LevelUtils.getLevelIcon(user.getLevel()))
                        .apply(options)
                        .into(viewHolder.levelIcon);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            // Certification above 0 shows the icon, selected only for exactly 1. For example, 2
            // shows it unselected and 0 hides it.
            if (user.getCertificationSig() > 0) {
                viewHolder.vipIcon.setVisibility(View.VISIBLE);
                viewHolder.vipIcon.setSelected(user.getCertificationSig() == 1);
            } else {
                viewHolder.vipIcon.setVisibility(View.GONE);
            }
            // Keyed by the icon's own id, which is the key onClick reads back.
            viewHolder.userIcon.setTag(R.id.dynamic_userIcon, comment);
            viewHolder.userIcon.setOnClickListener(this);

            VipUtils.setVipCompoundDrawable(viewHolder.nameText, user.getVipId());
        } else {
            // Clears the listener left from a recycled row, so a comment without a user opens no
            // profile.
            viewHolder.userIcon.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Header plus list size, with a null list counted as empty.
        int count = 0;
        if (comments != null) {
            count += comments.size();
        }
        if (headerComment != null) {
            count++;
        }
        return count;
    }

    public void setHeaderComment(Comment headerComment) {
        this.headerComment = headerComment;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setContentClickListener(View.OnClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public void setPraiseClickListener(View.OnClickListener praiseClickListener) {
        this.praiseClickListener=praiseClickListener;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id, since the avatars and see-work views of all rows share this one
        // listener.
        int vId = view.getId();
        switch (vId) {
            case R.id.dynamic_userIcon:
                Comment comment = (Comment) view.getTag(R.id.dynamic_userIcon);
                FansHelper.openUserCenter(context,comment.getUserId());
                break;
            case R.id.see_work_tv:
                if (work != null) {
                    // Nothing happens when no work is set.
                    WorkActions.openWorkDetail(context, work, 1);
                }
                break;
        }
    }

    public class ViewHolder extends WorkDetailViewHolder {
        public View rootView;
        public ImageView userIcon;
        public ImageView vipIcon;
        public TextView timeText;
        public TextView nameText;
        public AtTextView contentText;
        public TextView praiseText;
        public ViewGroup contentContainer;
        public View contentLayout;
        public View seeWorkView;
        public ImageView levelIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            userIcon = (ImageView) itemView.findViewById(R.id.dynamic_userIcon);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_vip);
            nameText = (TextView) itemView.findViewById(R.id.textView_name);
            timeText = (TextView) itemView.findViewById(R.id.textView_time);
            contentText = (AtTextView) itemView.findViewById(R.id.textView_content);
            praiseText = (TextView) itemView.findViewById(R.id.textView_com_praise);
            contentContainer = (ViewGroup) itemView.findViewById(R.id.item_comment_content);
            contentLayout = itemView.findViewById(R.id.comment_content_layout);
            seeWorkView = itemView.findViewById(R.id.see_work_tv);
            levelIcon = (ImageView) itemView.findViewById(R.id.member_real_level);
        }
    }
}
