/*
 * A read-only reply element that holds one message type and its unread count on top of the
 * inherited ResultBase fields, and it exposes getters only.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * One notification type's count of unread messages (getNewMsgCount).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewMsg extends ResultBase {
    private int messageType;
    private int count;

    public int getMessageType() {
        return messageType;
    }

    public int getCount() {
        return count;
    }
}
