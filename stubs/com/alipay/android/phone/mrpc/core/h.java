// Stands in for the Alipay mobile RPC client (com.alipay.android.phone.mrpc.core, part of the Alipay SDK AAR that
// this build drops). Alipay's RPC gateway can't be had here: every call of a service it makes fails as an
// unreachable gateway does, with an IllegalStateException.
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class h extends w {
    public h(Context context) {
    }

    @Override
    public final <T> T a(Class<T> service, final aa settings) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "rpc:" + settings.a();
                }
                throw new IllegalStateException("RPC gateway not reachable: " + settings.a());
            }
        };
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler));
    }
}
