/*
 * Lists comments in the item_comment layout, showing time, text, author nick, avatar and
 * certification icon, with the praise count hidden. The context given to the constructor serves
 * both inflation and image loading. setComments replaces the list and refreshes the view, while
 * clearComments empties that same list in place.
 */
package net.evretro.pandapaint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.Comment;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.AtTextView;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class RatingMyCommentsAdatper extends RecyclerView.Adapter<RatingMyCommentsAdatper.MyViewHolder> {
    /**
     * Held by reference, so clearComments also empties the list the caller passed in.
     */
    private List<Comment> comments;
    private Context context;

    public RatingMyCommentsAdatper(Context context){
        this.context=context;

    }

    public void setComments(List<Comment> comments){
        this.comments=comments;
        notifyDataSetChanged();
    }


    /**
     * Does not notify RecyclerView, so callers that clear must refresh or set new comments.
     */
    public void clearComments(){
        if(comments!=null){
            comments.clear();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
        Comment comment=comments.get(i);
        // A null entry is left unbound.
        if (comment == null) {
            return;
        }

        viewHolder.timeText.setText(comment.getCreateTime());

        // Target type 3 goes through setGiftText. Any other type goes through setAtText, which
        // here gets the content with no reply prefix.
        if (comment.getTargetType() == 3) {
            viewHolder.contentText.setGiftText(comment.getContent());
        } else {
            viewHolder.contentText.setAtText(comment.getContent());
        }

        BaseUser user = comment.getUser();
        if (user != null) {
            viewHolder.nameText.setText(user.getNick());
            // A Glide failure is only logged, and the certification icon below is still set.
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
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            // Values above 0 show the icon, selected only for 1, while 0 or below hides it.
            if (user.getCertificationSig() > 0) {
                viewHolder.vipIcon.setVisibility(View.VISIBLE);
                viewHolder.vipIcon.setSelected(user.getCertificationSig() == 1);
            } else {
                viewHolder.vipIcon.setVisibility(View.GONE);
            }

            VipUtils.setVipCompoundDrawable(viewHolder.nameText, user.getVipId());
        } else {
            // No listener is ever set on this path, so clearing it leaves the avatar inert for a
            // comment without a user.
            viewHolder.userIcon.setOnClickListener(null);
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_comment, viewGroup, false);
        MyViewHolder vh=new MyViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        // Zero until setComments supplies a list.
        return comments!=null ? comments.size():0;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView userIcon;
        public ImageView vipIcon;
        public TextView nameText;
        public TextView timeText;
        public AtTextView contentText;
        public TextView praiseText;
        public ViewGroup contentContainer;
        public View contentLayout;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            userIcon = (ImageView) itemView.findViewById(R.id.dynamic_userIcon);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_vip);
            nameText = (TextView) itemView.findViewById(R.id.textView_name);
            timeText = (TextView) itemView.findViewById(R.id.textView_time);
            contentText = (AtTextView) itemView.findViewById(R.id.textView_content);
            praiseText = (TextView) itemView.findViewById(R.id.textView_com_praise);
            contentContainer = (ViewGroup) itemView.findViewById(R.id.item_comment_content);
            contentLayout = itemView.findViewById(R.id.comment_content_layout);
            // Hidden once when the holder is created. Binding never shows it, so every row stays
            // without a praise count.
            praiseText.setVisibility(View.GONE);
        }
    }
}
