/*
 * Sets the row text to a decoded prefix followed by the message's content and then runs the shared
 * binding. A null content is appended as the literal text "null" by Java string concatenation.
 */
package net.evretro.pandapaint.adapters.messageitem;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.HHMessage;

public class GiftAdapter extends BaseAdapter {

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        HHMessage message = messageResult.getMessage().get(position);
        content = StringDecoder.decode("") +  message.getContent();

        super.onBindViewHolder(holder, position);
    }
}
