/*
 * Holds the reply of the VIP exchange status call as Jackson reads it: ResultBase supplies the
 * common result fields and data carries the user's exchange state. Fields the classes do not
 * declare are skipped at both levels, so extra keys in the reply do not break the mapping.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of the VIP exchange status call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VipExchangeStatusResult extends ResultBase {
    /**
     * Stays null when the reply has no data object, so callers check it before reading the bean.
     */
    private VipExchangeStatusBean data;

    public VipExchangeStatusBean getData() {
        return data;
    }

    public void setData(VipExchangeStatusBean data) {
        this.data = data;
    }

    /**
     * The nested bean needs its own ignoreUnknown, since the annotation on the outer class does
     * not apply to it; ints absent from the JSON keep their default of 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VipExchangeStatusBean {
        /** 1: already exchanged */
        private int isExchanged;
        private String txt;
        private int vipId;
        private int vipLevel;

        public int getIsExchanged() {
            return isExchanged;
        }

        public void setIsExchanged(int isExchanged) {
            this.isExchanged = isExchanged;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public int getVipId() {
            return vipId;
        }

        public void setVipId(int vipId) {
            this.vipId = vipId;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }
    }
}
