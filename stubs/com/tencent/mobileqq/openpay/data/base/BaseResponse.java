// Stands in for the QQ wallet SDK's BaseResponse (com.tencent.mobileqq.openpay, not served): how a call to mobile QQ
// ended; retCode 0 is success, -1 cancelled by the user.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {

    public int retCode = -1;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
