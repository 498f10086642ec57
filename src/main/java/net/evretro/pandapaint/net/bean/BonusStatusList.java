package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import net.evretro.pandapaint.model.result.ResultBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusStatusList extends ResultBase {
    private List<BonusStatusBean> data;

    public List<BonusStatusBean> getData() {
        return data;
    }

    public void setData(List<BonusStatusBean> data) {
        this.data = data;
    }
}
