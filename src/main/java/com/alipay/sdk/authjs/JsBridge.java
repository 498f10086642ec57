package com.alipay.sdk.authjs;

/**
 * The page's JavaScript bridge: answers go back to the page through its dispatcher.
 */
final class JsBridge {
    final Dispatcher dispatcher;

    JsBridge(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    interface Dispatcher {
        void dispatch(JsResponse response);
    }
}
