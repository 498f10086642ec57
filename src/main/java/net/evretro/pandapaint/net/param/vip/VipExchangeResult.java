package net.evretro.pandapaint.net.param.vip;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of the VIP exchange: data is the new expiry time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VipExchangeResult extends ResultBase {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
