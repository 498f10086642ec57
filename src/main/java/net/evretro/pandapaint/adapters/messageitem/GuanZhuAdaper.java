/*
 * Gives each row a fixed decoded text and makes the user name clickable. The sending user is
 * stored as a tag under the rl_content id, with this adapter as the listener, and its onClick
 * simply defers to the base class.
 */
package net.evretro.pandapaint.adapters.messageitem;

import android.view.View;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.HHMessage;
import net.evretro.pandapaint.model.result.user.BaseUser;

public class GuanZhuAdaper extends BaseAdapter {

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        HHMessage message = messageResult.getMessage().get(position);

        BaseUser sendUser = message.getSendUser();

        content = StringDecoder.decode("");
        holder.userNameView.setTag(R.id.rl_content, sendUser);
        holder.userNameView.setOnClickListener(this);

        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
