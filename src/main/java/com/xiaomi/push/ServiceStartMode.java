package com.xiaomi.push;

/**
 * How the client reaches the push service: started, or bound through a Messenger.
 */
public enum ServiceStartMode {
    START(0), BIND(1);

    private final int value;

    ServiceStartMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
