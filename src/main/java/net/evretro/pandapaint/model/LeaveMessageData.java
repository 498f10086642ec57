/*
 * Jackson bean for a product card: a user id, a product id, a title, a cover URL and a price
 * range, with unknown keys skipped on read. ProductInfoModel in JSModel and LocalLeaveMessageData
 * both extend it, so a key added here appears in all three shapes.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The payload of a product message sent in a chat (IM custom message JSON). Prices are decimal strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LeaveMessageData {
    private int userId;
    private int productId;
    private String title;
    private String coverUrl;
    /**
     * Held as text, so comparing minPrice with maxPrice means parsing both first; null when the
     * key is absent.
     */
    private String minPrice;
    private String maxPrice;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }
}
