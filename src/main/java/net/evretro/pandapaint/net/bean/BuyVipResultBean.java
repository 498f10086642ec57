/*
 * Wraps the purchase reply under ResultBase with a nested data object that carries a prepared
 * order id and its signature, both kept as opaque strings for the payment step.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of the third-party VIP purchase: the prepared order for the pay SDK.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyVipResultBean extends ResultBase {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Declared static so Jackson can construct it without an outer instance. It carries its own
     * ignoreUnknown because the outer class's annotation does not apply to nested types.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        private String prepareId;
        private String sign;

        public String getPrepareId() {
            return prepareId;
        }

        public void setPrepareId(String prepareId) {
            this.prepareId = prepareId;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
