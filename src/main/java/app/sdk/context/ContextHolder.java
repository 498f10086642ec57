package app.sdk.context;

import android.content.Context;

/**
 * Holds the application context that the SDK parts read.
 */
public final class ContextHolder {
    private static final ContextHolder instance = new ContextHolder();

    public Context context;

    public static ContextHolder getInstance() {
        return instance;
    }
}
