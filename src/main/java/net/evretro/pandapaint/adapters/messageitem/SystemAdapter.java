/*
 * Uses the message's own content as the row text, substituting an empty string when it is null,
 * then runs the shared row binding.
 */
package net.evretro.pandapaint.adapters.messageitem;

import net.evretro.pandapaint.model.HHMessage;

public class SystemAdapter extends BaseAdapter {

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        HHMessage message = messageResult.getMessage().get(position);
        content = message.getContent() == null ? "" : message.getContent();

        super.onBindViewHolder(holder, position);
    }
}
