// Stands in for the Alipay app's pay service interface (com.alipay.android.app.IAlixPay, part of the Alipay SDK AAR
// that this build drops): the Alipay app can't be had here, so a binder gives the interface only when it is local.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAlixPay extends IInterface {

    abstract class Stub extends Binder implements IAlixPay {
        static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

        public static IAlixPay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAlixPay ? (IAlixPay) local : null;
        }
    }
}
