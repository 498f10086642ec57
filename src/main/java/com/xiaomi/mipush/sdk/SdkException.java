/*
 * A checked exception that keeps a message and the failure that caused it.
 */
package com.xiaomi.mipush.sdk;

public class SdkException extends Exception {
    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
