// Stands in for the Alipay mobile RPC client's service factory (com.alipay.android.phone.mrpc.core, part of the
// Alipay SDK AAR that this build drops).
package com.alipay.android.phone.mrpc.core;

public abstract class w {
    /** A client of the RPC service interface, calling the gateway of the settings. */
    public abstract <T> T a(Class<T> service, aa settings);
}
