/*
 * Adds a list of gifts to the ResultBase fields, using the model package's GiftItem, not
 * GiftsTable.GiftItem.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.GiftItem;

/**
 * Reply of api/gift/getGifts and getWorkGifts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftResult extends ResultBase {
    /**
     * Starts empty, so getGifts is non-null unless the JSON holds null or setGifts receives null.
     */
    private ArrayList<GiftItem> gifts = new ArrayList<>();

    public ArrayList<GiftItem> getGifts() {
        return gifts;
    }

    public void setGifts(ArrayList<GiftItem> gifts) {
        this.gifts = gifts;
    }
}
