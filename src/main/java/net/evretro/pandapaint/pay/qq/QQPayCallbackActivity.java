/*
 * Receives the result of a QQ wallet payment from the QQ open-pay SDK and passes it on to the
 * wallet screen. onCreate creates the IOpenApi and hands it the launching intent, and onNewIntent
 * does the same for any later intent, so the SDK calls back onOpenResponse with this activity as
 * listener. onOpenResponse shows a toast for a missing, failed or unexpected response, sends a
 * PayResponse's success flag to WalletActivity, and finishes the activity in every case.
 */
package net.evretro.pandapaint.pay.qq;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.WalletActivity;
import net.evretro.pandapaint.utils.ToastHelper;

public class QQPayCallbackActivity extends AppCompatActivity implements IOpenApiListener {

    IOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field must be set here before handleIntent, because onNewIntent uses the same
        // instance and does not create one.
        openApi = OpenApiFactory.getInstance(this, StringDecoder.decode(""));
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() matched to the newest intent, the same one that is passed to
        // the SDK.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        StringDecoder.decode("");
        // A null response, like a response that is not a PayResponse, gets only a warning toast
        // and no WalletActivity launch; finish still runs below.
        if (baseResponse == null) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
        } else {
            if (baseResponse instanceof PayResponse) {
                PayResponse response = (PayResponse) baseResponse;
                if (response.isSuccess()) {
                    response.isPayByWeChat();
                } else {
                    // A retCode of -1 gets a warning with fixed text; any other failure shows the
                    // SDK's own retMsg as an error.
                    if (response.retCode == -1) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                    } else {
                        ToastHelper.show(response.retMsg, ToastHelper.ToastType.ERROR);
                    }
                }
                // This runs for both success and failure of a PayResponse, so the wallet is told
                // the outcome through the boolean extra either way.
                Intent intent = new Intent(this, WalletActivity.class);
                intent.putExtra(StringDecoder.decode(""), response.isSuccess());
                // CLEAR_TOP with SINGLE_TOP closes activities above an existing WalletActivity and
                // delivers this intent to its onNewIntent instead of creating a second instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
            }
        }
        // Runs on every path, so this pass-through activity never stays on the back stack.
        finish();
    }
}
