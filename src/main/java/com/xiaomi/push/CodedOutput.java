/*
 * A thin wrapper over protobuf's CodedOutputStream. Each write method puts one tagged field. Each
 * static compute method gives the bytes the matching write would take, tag included, for use by
 * getSerializedSize. FieldMode values travel as a length-delimited bytes field holding
 * value.getBytes().
 */
package com.xiaomi.push;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Protobuf wire writing for BaseMessage, handed on to protobuf's CodedOutputStream.
 */
public final class CodedOutput {
    private final CodedOutputStream out;

    private CodedOutput(CodedOutputStream out) {
        this.out = out;
    }

    public static CodedOutput newInstance(OutputStream stream) {
        return new CodedOutput(CodedOutputStream.newInstance(stream));
    }

    /**
     * Over a fixed array, writing past the end throws from protobuf instead of growing the array.
     */
    public static CodedOutput newInstance(byte[] buffer) {
        return new CodedOutput(CodedOutputStream.newInstance(buffer));
    }

    public static int computeInt32Size(int field, int value) {
        return CodedOutputStream.computeInt32Size(field, value);
    }

    public static int computeInt64Size(int field, long value) {
        return CodedOutputStream.computeInt64Size(field, value);
    }

    public static int computeBoolSize(int field, boolean value) {
        return CodedOutputStream.computeBoolSize(field, value);
    }

    public static int computeStringSize(int field, String value) {
        return CodedOutputStream.computeStringSize(field, value);
    }

    public static int computeFieldModeSize(int field, FieldMode value) {
        // The bytes are copied into a ByteString, so the size matches what writeFieldMode writes
        // for the same value.
        return CodedOutputStream.computeBytesSize(field, ByteString.copyFrom(value.getBytes()));
    }

    public void writeInt32(int field, int value) throws IOException {
        out.writeInt32(field, value);
    }

    public void writeInt64(int field, long value) throws IOException {
        out.writeInt64(field, value);
    }

    public void writeBool(int field, boolean value) throws IOException {
        out.writeBool(field, value);
    }

    public void writeString(int field, String value) throws IOException {
        out.writeString(field, value);
    }

    public void writeFieldMode(int field, FieldMode value) throws IOException {
        out.writeBytes(field, ByteString.copyFrom(value.getBytes()));
    }

    /**
     * CodedOutputStream buffers, so bytes written to a stream don't reach it until this is called.
     */
    public void flush() throws IOException {
        out.flush();
    }
}
