package com.xiaomi.push;

import java.io.IOException;

/**
 * The service's status message on the connection: the config version it holds (or the server
 * announces) and, from the server, whether the host buckets changed.
 */
public final class ServiceMessage extends BaseMessage {
    private boolean hasVersion;
    private int version;
    private boolean hasBucketUpdate;
    private boolean bucketUpdate;

    public ServiceMessage setConfigVersion(int version) {
        this.hasVersion = true;
        this.version = version;
        return this;
    }

    public boolean isConfigUpdate() {
        return hasVersion;
    }

    public int getVersion() {
        return version;
    }

    public boolean isBucketReady() {
        return hasBucketUpdate;
    }

    public boolean isBucketUpdate() {
        return bucketUpdate;
    }

    @Override
    public void writeTo(CodedOutput output) throws IOException {
        if (hasVersion) {
            output.writeInt32(1, version);
        }
        if (hasBucketUpdate) {
            output.writeBool(2, bucketUpdate);
        }
    }

    @Override
    public BaseMessage mergeFrom(CodedInput input) {
        int tag;
        // Tag 8 is field 1 (version), 16 field 2 (bucket update); 0 ends the input.
        while ((tag = input.readTag()) != 0) {
            if (tag == 8) {
                setConfigVersion(input.readInt32());
            } else if (tag == 16) {
                hasBucketUpdate = true;
                bucketUpdate = input.readBool();
            } else if (!skipUnknownField(input, tag)) {
                break;
            }
        }
        return this;
    }
}
