// Stands in for the QQ wallet SDK's PayResponse (com.tencent.mobileqq.openpay, not served): the answer to a payment.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {

    public String serialNumber;
    /** Whether the user paid through a WeChat-bound card in QQ: never here. */
    public boolean payByWeChat;

    public boolean isPayByWeChat() {
        return payByWeChat;
    }
}
