/*
 * Plain Jackson bean for one product; JSON keys map to fields through the getters and setters, and
 * undeclared keys are skipped.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A shop product of a user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductBean {
    private int id;
    private int userId;
    private String title;
    private String coverUrl;
    /**
     * minPrice and maxPrice are kept as text, exactly as sent, so comparing or computing with them
     * needs parsing first.
     */
    private String minPrice;
    private String maxPrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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
