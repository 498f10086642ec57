package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the give-gift call (#102006): data is the coins paid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiveGiftResult extends ResultBase {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
