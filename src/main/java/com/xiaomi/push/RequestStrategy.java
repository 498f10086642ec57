package com.xiaomi.push;

import android.content.Context;

import java.io.IOException;
import java.util.List;

/**
 * How NetworkRequests sends a request to one candidate URL. The type (1 GET, 2 with params in the
 * body) picks the size estimate.
 */
public abstract class RequestStrategy {
    private final int type;

    public RequestStrategy(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * False stops the attempts; every URL is tried unless a strategy says otherwise.
     */
    public boolean shouldRequest(Context context, String url, List<NameValue> params) {
        return true;
    }

    public abstract String request(Context context, String url, List<NameValue> params) throws IOException;
}
