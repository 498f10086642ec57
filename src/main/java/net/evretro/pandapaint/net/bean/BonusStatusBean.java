/*
 * Holds one red packet's numeric id and status code as read from JSON, skipping unknown keys;
 * nothing here interprets what the status values mean.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The state of one red packet (api/bonus/searchStatus).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusStatusBean {
    private int id;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
