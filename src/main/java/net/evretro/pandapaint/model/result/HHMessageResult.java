/*
 * Holds the message list of a backend reply beside the status/msg envelope. Jackson fills message
 * and skips unknown fields, so message stays null when the reply has none.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.HHMessage;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HHMessageResult extends ResultBase {
    private ArrayList<HHMessage> message;

    public ArrayList<HHMessage> getMessage() {
        return message;
    }

    public void setMessage(ArrayList<HHMessage> message) {
        this.message = message;
    }
}
