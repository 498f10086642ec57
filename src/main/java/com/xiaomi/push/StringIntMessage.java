/*
 * Protobuf-style message with an optional int field 1 (code) and an optional string field 2
 * (name). Each field has a has-flag, and only flagged fields are sized and written. parseFrom
 * merges the bytes through mergeFrom into mergeFields, which reads tags until it reaches 0. The
 * serialized size is computed once and then reused.
 */
package com.xiaomi.push;

import java.io.IOException;

public final class StringIntMessage extends BaseMessage {

    private boolean hasCode;

    private boolean hasName;

    private int code = 0;

    private String name = "";

    /**
     * A value of -1 means the size has not been computed yet; getSerializedSize fills it on first
     * use and returns the stored value afterwards.
     */
    private int cachedSize = -1;

    public static StringIntMessage parseFrom(byte[] arrays) {

        BaseMessage message = new StringIntMessage();

        message.mergeFromBytes(arrays);

        return (StringIntMessage)message;
    }

    @Override
    public int computeSize() {

        int size = 0;

        if (hasCode()) {

            size += CodedOutput.computeInt32Size(1, getCode());
        }

        if (hasName()) {

            size += CodedOutput.computeStringSize(2, getName());
        }

        this.cachedSize = size;

        return size;
    }

    @Override
    public int getSerializedSize() {

        if (cachedSize < 0) {

            computeSize();
        }
        return cachedSize;
    }

    @Override
    public BaseMessage mergeFrom(CodedInput in) {

        mergeFields(in);

        return this;
    }

    @Override
    public void writeTo(CodedOutput out) throws IOException {

        if (hasCode()) {

            out.writeInt32(1, getCode());
        }

        if (hasName()) {

            out.writeString(2, getName());
        }
    }

    public StringIntMessage setCode(int value) {

        this.hasCode = true;
        this.code = value;

        return this;
    }

    public StringIntMessage mergeFields(CodedInput in) {

        int tag;

        while ((tag = in.readTag()) != 0) {

            switch (tag)
            {
                // Tag 8 is field 1 with wire type 0 (1<<3|0), and tag 18 is field 2 with wire type
                // 2 (2<<3|2). A repeated tag overwrites the earlier value.
                case 8:
                {

                    setCode(in.readInt32());

                    continue;
                }
                case 18:
                {

                    setName(in.readString());

                    continue;
                }
            }

            // Other tags go to mergeUnknownField. If it returns false, parsing stops and the
            // fields read so far are kept.
            if (!mergeUnknownField(in, tag)) {

                return this;
            }
        }

        return this;
    }

    public StringIntMessage setName(String value) {

        this.hasName = true;
        this.name = value;

        return this;
    }

    public String getName() {
        return name;
    }

    public boolean hasCode() {
        return hasCode;
    }

    public boolean hasName() {
        return hasName;
    }

    public int getCode() {
        return code;
    }
}
