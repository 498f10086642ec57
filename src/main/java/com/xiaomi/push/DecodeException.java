package com.xiaomi.push;

/**
 * Bytes that do not decode into the expected message.
 */
public class DecodeException extends Exception {
    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
