package com.xiaomi.push;

/**
 * An immutable byte field of a BaseMessage; DEFAULT is empty.
 */
public final class FieldMode {
    public static final FieldMode DEFAULT = new FieldMode(new byte[0]);
    private final byte[] bytes;

    private FieldMode(byte[] bytes) {
        this.bytes = bytes;
    }

    public static FieldMode fromBytes(byte[] bytes) {
        return new FieldMode(bytes.clone());
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public int length() {
        return bytes.length;
    }
}
