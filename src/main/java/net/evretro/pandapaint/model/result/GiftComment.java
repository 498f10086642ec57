package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The gift part of a gift comment (targetType 3): which gift and its words, as JSON in the comment content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftComment {
    private int giftId;
    private String words;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }
}
