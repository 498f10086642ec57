/*
 * Wraps the daily level reply, decoding its data object into a TodayLevelDetailInfoBean; unknown
 * keys are skipped.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of #112001: today's level detail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TodayLevelInfoBean extends ResultBase {
    /**
     * Null when the reply has no data object.
     */
    private TodayLevelDetailInfoBean data;

    public TodayLevelDetailInfoBean getData() {
        return data;
    }

    public void setData(TodayLevelDetailInfoBean data) {
        this.data = data;
    }
}
