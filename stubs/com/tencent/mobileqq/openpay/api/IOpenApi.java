// Stands in for the QQ wallet SDK's IOpenApi (com.tencent.mobileqq.openpay, not served): the app's line to mobile QQ.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);

    /** Hands the order to mobile QQ; false if it can't be. */
    boolean execApi(PayApi api);

    /** Reads mobile QQ's answer from the intent that brought the app back; false if it holds none. */
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
