/*
 * Decodes the reply to posting a danmaku, which carries one int; unknown JSON keys are skipped.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of #107010: data is the new danmaku's id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DanmuPushResult extends ResultBase {
    /**
     * Stays 0 when the reply has no data key.
     */
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
