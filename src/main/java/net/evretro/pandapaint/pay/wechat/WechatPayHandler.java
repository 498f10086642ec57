/*
 * Builds and sends a WeChat pay request for a prepay id. buildPayRequest fills a reused PayReq
 * with fixed app values, the prepay id, a fresh nonce and a timestamp in seconds. It then signs
 * six of those fields through signParams, which joins them in insertion order and hashes the text
 * with digestToHex. sendPayRequest hands the request to the API object created in init, so init
 * must run before paying or calling isEnabled.
 */
package net.evretro.pandapaint.pay.wechat;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Random;

import net.evretro.pandapaint.DraftManager.BasePresenter;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.model.result.Order;
import net.evretro.pandapaint.utils.ToastHelper;

public class WechatPayHandler extends BasePresenter {
    IWXAPI api;
    PayReq payRequest;

    public WechatPayHandler(BaseActivity activity) {
        super(activity);
    }

    /**
     * Hashes the bytes and writes each digest byte as two lowercase hex digits, high nibble first,
     * or returns null if the digest fails. Example: byte 0xA7 is the int -89; >>> 4 then & 0xf
     * gives 0xA, so 'a', and & 0xf gives 7, so "a7". The mask strips the sign bits that the int
     * promotion brings in.
     */
    public static final String digestToHex(byte[] bytes) {
        final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            MessageDigest messagedigest = MessageDigest.getInstance(StringDecoder.decode(""));
            messagedigest.update(bytes);
            byte[] array = messagedigest.digest();
            char str[] = new char[array.length * 2];

            int k = 0;

            for (byte val1 : array) {
                str[k++] = hexChars[val1 >>> 4 & 0xf];
                str[k++] = hexChars[val1 & 0xf];
            }

            return new String(str);
        } catch (Exception ignored) {
        }
        return null;
    }


    private String generateNonceStr() {
        Random random = new Random();
        // A value from 0 to 9999, hashed so the nonce always has the digest's fixed hex length.
        return digestToHex(String.valueOf(random.nextInt(10000)).getBytes());
    }

    private String signParams(LinkedHashMap<String, String> linkedHashMap) {
        StringBuilder stringBuilder = new StringBuilder();

        // Each entry adds key=value&, in insertion order; {a:1, b:2} gives a=1&b=2& before the two
        // suffix strings are appended.
        for (String key : linkedHashMap.keySet()) {
            stringBuilder.append(key);
            stringBuilder.append('\u003d');
            stringBuilder.append(linkedHashMap.get(key));
            stringBuilder.append('\u0026');
        }

        stringBuilder.append(StringDecoder.decode(""));
        stringBuilder.append(StringDecoder.decode(""));

        String content = stringBuilder.toString();
        String digest = digestToHex(content.getBytes());

        return digest.toUpperCase();
    }

    private void buildPayRequest(String prepayId, String extraData) {
        // One PayReq is reused across calls, and every field below is overwritten each time.
        if (payRequest == null) payRequest = new PayReq();

        payRequest.appId = StringDecoder.decode("");
        payRequest.partnerId = StringDecoder.decode("");
        payRequest.prepayId = prepayId;
        payRequest.packageValue = StringDecoder.decode("");
        payRequest.nonceStr = generateNonceStr();
        payRequest.timeStamp = String.valueOf(currentTimestamp());
        payRequest.extData = extraData;

        // Entries go in the order appId, nonceStr, packageValue, partnerId, prepayId, timeStamp,
        // which fixes their order in the signed text.
        LinkedHashMap<String, String> params = new LinkedHashMap<>(6);

        params.put(StringDecoder.decode(""), payRequest.appId);
        params.put(StringDecoder.decode(""), payRequest.nonceStr);
        params.put(StringDecoder.decode(""), payRequest.packageValue);
        params.put(StringDecoder.decode(""), payRequest.partnerId);
        params.put(StringDecoder.decode(""), payRequest.prepayId);
        params.put(StringDecoder.decode(""), payRequest.timeStamp);

        String sign = signParams(params);
        payRequest.sign = sign;
    }

    private long currentTimestamp() {
        // Whole seconds, truncated: 12345678 ms gives 12345.
        return System.currentTimeMillis() / 1000L;
    }

    private void sendPayRequest() {
        // api stays null until init runs; in that case only an error toast is shown.
        if (api == null) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }

        api.registerApp(StringDecoder.decode(""));
        api.sendReq(payRequest);
    }

    @Override
    protected void init() {
        this.api = WXAPIFactory.createWXAPI(this.activity, null);
    }

    @Override
    public void handleResult(String result, String platform) {
        // Here the result string serves as the prepay id, and the platform string goes into
        // extData.
        buildPayRequest(result, platform);

        sendPayRequest();
    }

    @Override
    public void applyOrder(Order order, String platform) {
        buildPayRequest(order.getPrepay_id(), platform);
        sendPayRequest();
    }

    @Override
    public boolean isEnabled() {
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345;
    }
}
