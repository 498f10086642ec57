/*
 * Decodes the account security reply into a nested DataBean with two string fields; unknown keys
 * are skipped at both levels.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of #100005: the bound phone and WeChat of the account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecurityBean extends ResultBase {
    /**
     * Null when the reply has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        /**
         * phone and wx are null when the server omits them; nothing here checks their format.
         */
        private String phone;
        private String wx;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getWx() {
            return wx;
        }

        public void setWx(String wx) {
            this.wx = wx;
        }
    }
}
