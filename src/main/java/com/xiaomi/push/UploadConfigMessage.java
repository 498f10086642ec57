/*
 * Protobuf-style message with six optional fields: client id (1) and client name (2) as strings,
 * timestamp (3) and duration (4) as int64, an enabled flag (5) as bool, and a count (6) as int32.
 * Each setter marks its has-flag, and computeSize and writeTo include only the flagged fields, in
 * field-number order. parseFrom feeds the bytes through mergeFrom into mergeFields. That loop
 * stops at tag 0, or when an unknown field cannot be merged. getSerializedSize caches the first
 * computed size.
 */
package com.xiaomi.push;

import java.io.IOException;

public final class UploadConfigMessage extends BaseMessage {

    /**
     * The presence flags, not the values, decide what is written, so a field set to its default,
     * such as setCount(0), is still encoded.
     */
    private boolean hasClientId;

    private boolean hasClientName;

    private boolean hasTimestamp;

    private boolean hasDuration;

    private boolean hasFlag;

    private boolean hasCount;

    private String clientId = "";

    private String clientName = "";

    private long timestamp = 0L;

    private long duration = 0L;

    /**
     * Value of field 5. It is read through isEnabled, and its presence is tracked by hasFlag
     * rather than by a flag named after it.
     */
    private boolean enabled = false;

    private int count = 0;

    /**
     * Stays -1 until computeSize runs; after that, getSerializedSize returns the stored value
     * without recomputing it.
     */
    private int cachedSize = -1;

    public static UploadConfigMessage parseFrom(byte[] arrays) {

        BaseMessage message = new UploadConfigMessage();

        message.mergeFromBytes(arrays);

        return (UploadConfigMessage)message;
    }

    @Override
    public int computeSize() {

        int size = 0;

        // With no fields set, the size is 0 and nothing is written.
        if (hasClientIdValue()) {

            size += CodedOutput.computeStringSize(1, getClientId());
        }

        if (hasClientName()) {

            size += CodedOutput.computeStringSize(2, getClientName());
        }

        if (hasTimestamp()) {

            size += CodedOutput.computeInt64Size(3, getTimestamp());
        }

        if (hasDuration()) {

            size += CodedOutput.computeInt64Size(4, getDuration());
        }

        if (hasFlag()) {

            size += CodedOutput.computeBoolSize(5, isEnabled());
        }

        if (hasCount()) {

            size += CodedOutput.computeInt32Size(6, getCount());
        }

        this.cachedSize = size;

        return size;
    }

    @Override
    public int getSerializedSize() {

        if (this.cachedSize < 0) {

            computeSize();
        }

        return this.cachedSize;
    }

    @Override
    public BaseMessage mergeFrom(CodedInput in) {

        mergeFields(in);

        return this;
    }

    @Override
    public void writeTo(CodedOutput out) throws IOException {

        // Fields are written in the same order and under the same flags that computeSize counts,
        // so the byte output agrees with the computed size.
        if (hasClientIdValue()) {

            out.writeString(1, getClientId());
        }

        if (hasClientName()) {

            out.writeString(2, getClientName());
        }

        if (hasTimestamp()) {

            out.writeInt64(3, getTimestamp());
        }

        if (hasDuration()) {

            out.writeInt64(4, getDuration());
        }

        if (hasFlag()) {

            out.writeBool(5, isEnabled());
        }

        if (hasCount()) {

            out.writeInt32(6, getCount());
        }
    }

    public long getTimestamp() {

        return this.timestamp;
    }

    public UploadConfigMessage setCount(int count) {

        this.hasCount = true;
        this.count = count;

        return this;
    }

    public UploadConfigMessage setTimestamp(long value) {

        this.hasTimestamp = true;
        this.timestamp = value;

        return this;
    }

    public UploadConfigMessage setClientId(String value) {

        this.hasClientId = true;
        this.clientId = value;

        return this;
    }

    public UploadConfigMessage setEnabled(boolean enabled) {

        this.hasFlag = true;
        this.enabled = enabled;

        return this;
    }

    /**
     * Each tag combines the field number and the wire type: 10 = 1<<3|2 (string), 24 = 3<<3|0
     * (varint) and 40 = 5<<3|0 (bool). A repeated tag overwrites the earlier value and sets the
     * flag again.
     */
    public UploadConfigMessage mergeFields(CodedInput in) {
        int i;

        while ((i = in.readTag()) != 0) {

            switch (i) {

                case 10:
                    setClientId(in.readString());
                    continue;
                case 18:
                    setClientName(in.readString());
                    continue;
                case 24:
                    setTimestamp(in.readInt64());
                    continue;
                case 32:
                    setDuration(in.readInt64());
                    continue;
                case 40:
                    setEnabled(in.readBool());
                    continue;
                case 48:
                    setCount(in.readInt32());
                    continue;
            }

            // Any other tag goes to mergeUnknownField. If that returns false, parsing ends early
            // and the fields read so far are kept.
            if (!mergeUnknownField(in, i)) {

                return this;
            }
        }

        return this;
    }

    public UploadConfigMessage setClientName(String value) {

        this.hasClientName = true;
        this.clientName = value;

        return this;
    }

    public UploadConfigMessage setDuration(long value) {

        this.hasDuration = true;
        this.duration = value;

        return this;
    }

    public String getClientName() {
        return this.clientName;
    }

    public boolean hasClientName() {

        return this.hasClientName;
    }

    public boolean hasDuration() {
        return this.hasDuration;
    }

    public boolean hasTimestamp() {
        return this.hasTimestamp;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean hasCount() {
        return this.hasCount;
    }

    public boolean hasFlag() {
        return this.hasFlag;
    }

    public boolean hasClientIdValue() {
        return this.hasClientId;
    }

    public String getClientId() {
        return this.clientId;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getCount() {
        return this.count;
    }
}
