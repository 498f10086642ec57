/*
 * Wraps the group search reply so Jackson decodes its data array into GroupDetailBean entries,
 * skipping unknown keys.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of the group search: matching IM groups.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupBean extends ResultBase {
    /**
     * Null when the reply has no data key.
     */
    private ArrayList<GroupDetailBean> data;

    public ArrayList<GroupDetailBean> getData() {
        return data;
    }

    public void setData(ArrayList<GroupDetailBean> data) {
        this.data = data;
    }
}
