/*
 * Wraps protobuf's CodedInputStream for BaseMessage parsing and handles its checked IOExceptions.
 * readTag and skipField report a failure as 0 or false and mark the input failed. The value
 * readers also mark it failed but throw IllegalStateException. Once failed, readTag keeps
 * returning 0, so a parse loop that stops on tag 0 comes to an end.
 */
package com.xiaomi.push;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Protobuf wire reading for BaseMessage, handed on to protobuf's CodedInputStream. A read error
 * ends the input: readTag then gives 0.
 */
public final class CodedInput {
    private final CodedInputStream in;
    /**
     * Any failed read sets this, but only readTag checks it.
     */
    private boolean failed;

    private CodedInput(CodedInputStream in) {
        this.in = in;
    }

    public static CodedInput newInstance(InputStream stream) {
        return new CodedInput(CodedInputStream.newInstance(stream));
    }

    public static CodedInput newInstance(byte[] bytes) {
        return new CodedInput(CodedInputStream.newInstance(bytes));
    }

    public int readTag() {
        if (failed) {
            return 0;
        }
        try {
            // Protobuf also returns 0 at a clean end of input, so the tag alone can't tell end of
            // input from an error.
            return in.readTag();
        } catch (IOException e) {
            failed = true;
            return 0;
        }
    }

    private IllegalStateException fail(IOException e) {
        failed = true;
        return new IllegalStateException(e);
    }

    public int readInt32() {
        try {
            return in.readInt32();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public long readInt64() {
        try {
            return in.readInt64();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public boolean readBool() {
        try {
            return in.readBool();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public String readString() {
        try {
            return in.readString();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    public FieldMode readFieldMode() {
        try {
            // The field is read as length-delimited bytes and decoded by FieldMode.fromBytes.
            return FieldMode.fromBytes(in.readByteArray());
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /**
     * False when the field can't be skipped (end of a group or broken input).
     */
    public boolean skipField(int tag) {
        try {
            return in.skipField(tag);
        } catch (IOException e) {
            failed = true;
            return false;
        }
    }
}
