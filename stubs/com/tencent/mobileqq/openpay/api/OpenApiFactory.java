// Stands in for the QQ wallet SDK (com.tencent.mobileqq.openpay, not served; mobile QQ and its pay server can't be
// had here). Mobile QQ counts as installed when the package manager knows com.tencent.mobileqq (a test may add it).
// Then execApi answers at once, as QQ would by opening the app's callback scheme: an ACTION_VIEW intent for
// "<callbackScheme>://pay" in the app's package carrying the answer, which handleIntent reads back. The answer is
// unpaid (retCode -1, cancelled) unless a test has called setTestPaid(true). Without mobile QQ execApi returns false.
package com.tencent.mobileqq.openpay.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String EXTRA_RET_CODE = "openpay_ret_code";
    static final String EXTRA_RET_MSG = "openpay_ret_msg";
    static final String EXTRA_SERIAL = "openpay_serial_number";

    private static volatile boolean testPaid;

    public static IOpenApi getInstance(Context context, String appId) {
        return new QQOpenApi(context);
    }

    /** Test hook: true makes later payments answer paid (retCode 0). */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    private static final class QQOpenApi implements IOpenApi {
        private final Context context;

        QQOpenApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isMobileQQInstalled() {
            try {
                context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isMobileQQSupportApi(String api) {
            return isMobileQQInstalled();
        }

        @Override
        public boolean execApi(PayApi api) {
            if (api == null || !api.checkParams() || !isMobileQQInstalled()) {
                return false;
            }
            boolean paid = testPaid;
            Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(api.callbackScheme + "://pay"));
            answer.setPackage(context.getPackageName());
            answer.putExtra(EXTRA_RET_CODE, paid ? 0 : -1);
            answer.putExtra(EXTRA_RET_MSG, paid ? "" : "cancelled");
            answer.putExtra(EXTRA_SERIAL, api.serialNumber);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            if (intent == null || !intent.hasExtra(EXTRA_RET_CODE) || listener == null) {
                return false;
            }
            PayResponse response = new PayResponse();
            response.retCode = intent.getIntExtra(EXTRA_RET_CODE, -1);
            response.retMsg = intent.getStringExtra(EXTRA_RET_MSG);
            response.serialNumber = intent.getStringExtra(EXTRA_SERIAL);
            listener.onOpenResponse(response);
            return true;
        }
    }
}
