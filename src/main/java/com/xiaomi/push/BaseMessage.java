/*
 * Serialization base for the protobuf messages. Subclasses implement writeTo and override
 * mergeFrom and getSerializedSize, while toByteArray and mergeFromBytes wrap them with CodedOutput
 * and CodedInput over in-memory bytes.
 */
package com.xiaomi.push;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A small protobuf message: it writes its fields to a CodedOutput and merges them from a
 * CodedInput.
 */
public abstract class BaseMessage {

    public abstract void writeTo(CodedOutput output) throws IOException;

    public int computeSize() {
        return getSerializedSize();
    }

    public int getSerializedSize() {
        // A subclass that doesn't override this reports zero, and computeSize and getCachedSize
        // both read it.
        return 0;
    }

    public int getCachedSize() {
        return getSerializedSize();
    }

    public BaseMessage merge(CodedInput input) {
        return mergeFrom(input);
    }

    public BaseMessage mergeFrom(CodedInput input) {
        // By default nothing is read and the fields stay as they were.
        return this;
    }

    protected boolean skipUnknownField(CodedInput input, int tag) {
        return input.skipField(tag);
    }

    protected boolean mergeUnknownField(CodedInput input, int tag) {
        return input.skipField(tag);
    }

    public BaseMessage mergeFromBytes(byte[] data) {
        return merge(CodedInput.newInstance(data));
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutput output = CodedOutput.newInstance(bytes);
            writeTo(output);
            output.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            // The target is an in-memory stream, so an IOException here comes from writeTo and is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
