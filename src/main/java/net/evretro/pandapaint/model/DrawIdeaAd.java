/*
 * Jackson-bound home-screen ad: a type code, an image to display, a target URL and a flag for
 * showing more. Unknown fields are ignored.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The idea ad of the home screen: type 1 opens openUrl through the deep-link handler.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DrawIdeaAd {
    /**
     * 0 when absent from the JSON.
     */
    private int type;
    private String imageUrl;
    private String openUrl;
    /**
     * Jackson maps isShowMore to the key showMore; false when missing.
     */
    private boolean showMore;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}
