/*
 * Holds an image URL and a click URL on top of the ResultBase fields, and it is also nested in
 * DictionaryResult as firstScreen.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The splash-screen ad: image and the link opened on a tap.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FirstScreenResult extends ResultBase {
    private String imgUrl;
    /**
     * Null when the JSON omits it, so check it before opening the link.
     */
    private String clickUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
