package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of the server group count: data is the number of groups.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupCountBean extends ResultBase {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
