/*
 * A checked exception with constructors that take a message, a cause, or both; it adds no state of
 * its own.
 */
package com.xiaomi.push;

/**
 * A failure on the push connection.
 */
public class PushException extends Exception {
    public PushException(String message) {
        super(message);
    }

    public PushException(Throwable cause) {
        super(cause);
    }

    public PushException(String message, Throwable cause) {
        super(message, cause);
    }
}
