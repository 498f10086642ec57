/*
 * Jackson-bound shared palette card whose JSON colours are unsigned 32-bit values. getIntColors
 * narrows them back to the ARGB ints used by BaseColorModel.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The payload of a shared palette card in an IM message (JSON): colours as unsigned 32-bit values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseColorsShareData {
    private String cardID;
    private String title;
    private long[] colors;

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long[] getColors() {
        return colors;
    }

    public void setColors(long[] colors) {
        this.colors = colors;
    }

    @JsonIgnore
    public int[] getIntColors() {
        // Null colours give null, matching BaseColorModel.getLongColors. @JsonIgnore keeps an
        // intColors key out of the JSON.
        if (colors == null) {
            return null;
        }
        int[] result = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // The cast keeps the low 32 bits, which reverses the unsigned widening: 4294967295
            // becomes -1 (opaque white).
            result[i] = (int) colors[i];
        }
        return result;
    }
}
