/*
 * Starts QQ wallet payments for orders on behalf of WalletActivity. The constructor creates the
 * IOpenApi, and isEnabled reports whether the QQ app is installed and supports the API it is asked
 * about. applyOrder copies the order's server-supplied fields into a PayApi and hands it to the
 * SDK. The payment result comes back through the callback scheme to a separate activity, not
 * through this class.
 */
package net.evretro.pandapaint.pay.qq;

import android.text.TextUtils;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.WalletActivity;
import net.evretro.pandapaint.model.result.Order;
import net.evretro.pandapaint.DraftManager.BasePresenter;

/**
 * Pays orders through the QQ wallet.
 */
public class QQPayChannel extends BasePresenter {

    private IOpenApi openApi;
    /**
     * Each request gets the current value and then increments it, so requests from one instance
     * carry "1", "2", "3" and so on.
     */
    private int serialNumber = 1;

    private final String callbackScheme = StringDecoder.decode("");

    public QQPayChannel(WalletActivity activity) {
        super(activity);
        openApi = OpenApiFactory.getInstance(activity, StringDecoder.decode(""));
    }

    private void payWithOrder(Order order) {
        // An order with a null or empty token id is dropped without sending anything or reporting
        // an error.
        if (TextUtils.isEmpty(order.getTokenId())) {
            return;
        }

        PayApi api = new PayApi();
        api.appId = StringDecoder.decode("");
        api.serialNumber = "" + serialNumber++;
        api.callbackScheme = callbackScheme;
        api.tokenId = order.getTokenId();
        api.pubAcc = order.getPubAcc();
        api.pubAccHint = "";
        api.nonce = order.getNonce();
        // Seconds since the epoch, because the millisecond clock is divided by 1000.
        api.timeStamp = System.currentTimeMillis() / 1000;
        api.bargainorId = order.getBargainorId();
        api.sig = order.getSig();
        api.sigType = order.getSigType();

        // When checkParams fails, execApi is skipped and the caller is not told.
        if (api.checkParams()) {
            openApi.execApi(api);
        }
    }

    @Override
    public void applyOrder(Order body, String transactionId) {
        payWithOrder(body);
    }

    @Override
    public boolean isEnabled() {
        return openApi.isMobileQQInstalled() && openApi.isMobileQQSupportApi(StringDecoder.decode(""));
    }

    @Override
    public void handleResult(String orderId, String transactionId) {

    }

}
