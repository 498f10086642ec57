/*
 * Picks the status, result and memo entries out of the map returned by the Alipay SDK's payV2.
 * Keys other than the three matched ones are ignored. A null map or a missing key leaves the field
 * null, so getStatus can return null.
 */
package net.evretro.pandapaint.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

import net.evretro.pandapaint.StringDecoder;

public class AlipayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, StringDecoder.decode(""))) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, StringDecoder.decode(""))) {
                memo = rawResult.get(key);
            } else if (TextUtils.equals(key, StringDecoder.decode(""))) {
                result = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        // Null fields print as the text null.
        return StringDecoder.decode("") + resultStatus + StringDecoder.decode("") + result
                + StringDecoder.decode("") + memo + StringDecoder.decode("");
    }

    public String getStatus() {

        return resultStatus;
    }

}
