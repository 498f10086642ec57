/*
 * Holds one wallet entry as Jackson binds it from JSON, with unknown keys ignored.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One wallet record (coins in or out).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayItem {
    /**
     * The record id as the server sends it, and it stays 0 when the key is absent.
     */
    private int id;
    /** the coins */
    private int targetValue;
    /**
     * Free text that may be null when the JSON omits it.
     */
    private String description;
    /**
     * Kept as the raw string from the JSON, with no date parsing done here.
     */
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
