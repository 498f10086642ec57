// Stands in for the Tencent IM SDK (com.tencent.imsdk, old TIM API; its AAR needs a native library and Tencent's
// servers): a working IM kept in this process (LocalImServer holds users, groups and messages).
// TIMCallBack: the answer of a call without a value, given on the main looper.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
