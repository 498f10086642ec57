// Stands in for the QQ wallet SDK's IOpenApiListener (com.tencent.mobileqq.openpay, not served): hears mobile QQ's
// answer.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {

    void onOpenResponse(BaseResponse response);
}
