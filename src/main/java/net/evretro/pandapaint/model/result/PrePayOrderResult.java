package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the recharge/pay calls: the order to hand to the pay SDK.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrePayOrderResult extends ResultBase {
    private Order order;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
