/*
 * Protobuf-style message with one optional enum field, number 1 (mode). parseFrom and mergeFrom
 * read tags until the input ends, taking field 1 and skipping others. Presence is tracked in
 * modeSet, so the mode is serialized only after setMode or a parsed value, even when it equals
 * DEFAULT. The size is memoized for getCachedSize.
 */
package com.xiaomi.push;

import java.io.IOException;

public final class ConfigMessage2 extends BaseMessage {
    private boolean modeSet;
    private FieldMode mode = FieldMode.DEFAULT;
    /**
     * -1 means the size has not been computed yet. getSerializedSize always recomputes it and
     * overwrites the memo.
     */
    private int memoizedSize = -1;

    public static ConfigMessage2 parseFrom(byte[] data) {
        ConfigMessage2 result = new ConfigMessage2();
        result.mergeFromBytes(data);
        return result;
    }

    @Override
    public int getSerializedSize() {
        int size = 0;
        if (hasMode()) {
            // With no mode set the message encodes to zero bytes.
            size = 0 + CodedOutput.computeFieldModeSize(1, getMode());
        }
        this.memoizedSize = size;
        return size;
    }

    @Override
    public int getCachedSize() {
        if (this.memoizedSize < 0) {
            getSerializedSize();
        }
        return this.memoizedSize;
    }

    @Override
    public BaseMessage merge(CodedInput input) {
        mergeFrom(input);
        return this;
    }

    @Override
    public void writeTo(CodedOutput output) throws IOException {
        if (hasMode()) {
            output.writeFieldMode(1, getMode());
        }
    }

    public FieldMode getMode() {
        return this.mode;
    }

    public ConfigMessage2 setMode(FieldMode mode2) {
        // Presence is recorded even when mode2 is DEFAULT, so the field is still written.
        this.modeSet = true;
        this.mode = mode2;
        return this;
    }

    public ConfigMessage2 mergeFrom(CodedInput input) {
        while (true) {
            int i = input.readTag();
            // A tag of 0 marks the end of input.
            if (i == 0) {
                return this;
            }
            // tag 10 is field 1 (mode); anything else is skipped
            if (i != 10) {
                // Parsing stops and returns what was read so far when skipUnknownField reports it
                // cannot skip.
                if (!skipUnknownField(input, i)) {
                    return this;
                }
            } else {
                setMode(input.readFieldMode());
            }
        }
    }

    public boolean hasMode() {
        return this.modeSet;
    }
}
