package com.xiaomi.push;

/**
 * Codes of the errors the service reports through ErrorReporter.
 */
public enum ErrorCode {
    GSLB_ERR(1);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
