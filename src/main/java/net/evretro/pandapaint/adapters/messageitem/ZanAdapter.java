/*
 * Fills the row text from the message's own content when that is non-empty. Otherwise it wraps the
 * work's name in decoded text, or uses a decoded fallback when the work or its name is missing or
 * empty.
 */
package net.evretro.pandapaint.adapters.messageitem;

import android.text.TextUtils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.HHMessage;
import net.evretro.pandapaint.model.result.work.Work;

public class ZanAdapter extends BaseAdapter {

    public ZanAdapter(){
        // atEnabled is set once here and nothing in this class clears it, so every row of this
        // adapter binds with it on.
        atEnabled = true;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        HHMessage message = messageResult.getMessage().get(position);

        if (!TextUtils.isEmpty(message.getContent())) {
            this.content = message.getContent();
        } else {

            Work work = message.getWork();

            String workName = null;
            if (work != null && work.getContent() != null) {
                workName = work.getContent();
            }

            if (!TextUtils.isEmpty(workName)) {
                this.content = StringDecoder.decode("") + workName + StringDecoder.decode("");
            } else {
                this.content = StringDecoder.decode("");
            }
        }

        super.onBindViewHolder(holder, position);
    }
}
