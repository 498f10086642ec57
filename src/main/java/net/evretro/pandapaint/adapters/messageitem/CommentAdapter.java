/*
 * Builds the text for one comment-style message row, then runs the shared row binding. The message
 * type picks the source. Type 2 uses the comment's own text, or decoded text wrapped around the
 * work's name when there is no comment. Type 3 uses the comment text or a decoded fallback. The
 * reply view is then tagged with the message and given the shared click listener.
 */
package net.evretro.pandapaint.adapters.messageitem;

import android.text.TextUtils;
import android.view.View;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.CommentBase;
import net.evretro.pandapaint.model.HHMessage;
import net.evretro.pandapaint.model.result.work.Work;

public class CommentAdapter extends BaseAdapter {

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {

        HHMessage message = messageResult.getMessage().get(position);

        Work work = message.getWork();
        CommentBase comment = message.getComment();

        String workName = null;
        if (work != null && work.getContent() != null) {
            workName = work.getContent();
        }

        // atEnabled lives on the adapter rather than on each row, so it is cleared on every bind.
        // Only a type 2 message without a comment turns it back on.
        atEnabled = false;

        // Other message types assign no content here, so the base bind receives whatever value the
        // content field already holds.
        if (message.getMessageType() == 2) {
            if (comment == null) {

                if (!TextUtils.isEmpty(workName)) {
                    this.content = StringDecoder.decode("") +
                            workName + StringDecoder.decode("");
                } else {
                    this.content = StringDecoder.decode("");
                }

                atEnabled = true;

            } else {
                this.content = comment.getContent();
                if (TextUtils.isEmpty(this.content)) {
                    this.content = StringDecoder.decode("");
                }

            }
        } else if (message.getMessageType() == 3) {
            if (comment == null) {
                this.content = StringDecoder.decode("");
            } else {
                this.content = comment.getContent();
                if (TextUtils.isEmpty(this.content)) {
                    this.content = StringDecoder.decode("");
                }
            }
        }

        holder.replyView.setVisibility(View.VISIBLE);
        holder.replyView.setTag(message);
        holder.replyView.setOnClickListener(clickListener);

        super.onBindViewHolder(holder, position);
    }
}
