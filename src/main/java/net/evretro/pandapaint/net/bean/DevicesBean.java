/*
 * Maps the device-list reply: Jackson builds an ArrayList of DataBean entries under data. Each
 * entry holds a numeric id plus the device name, device identifier and creation time as plain
 * strings. Unknown keys are skipped at both levels, so extra server fields do not break decoding.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of #100002: the devices signed in to the account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DevicesBean extends ResultBase {
    /**
     * Null when the reply carries no data key, so callers must check before iterating.
     */
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * A device signed in to the account.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        private int id;
        private String device;
        private String deviceId;
        /**
         * Kept as the server's text; nothing here parses it into a date.
         */
        private String createTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
