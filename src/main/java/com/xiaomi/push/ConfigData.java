/*
 * Reads and writes the stored config version as a one-field tagged message. parse builds an empty
 * instance and fills it through mergeFrom. writeTo emits the version as field 1, which is the
 * field mergeFrom reads back.
 */
package com.xiaomi.push;

import java.io.IOException;

/**
 * The service's cloud config as stored in its config file: the config version (field 1).
 */
public final class ConfigData extends BaseMessage {
    private int version;

    public static ConfigData parse(CodedInput input) {
        ConfigData config = new ConfigData();
        config.mergeFrom(input);
        return config;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void writeTo(CodedOutput output) throws IOException {
        output.writeInt32(1, version);
    }

    @Override
    public BaseMessage mergeFrom(CodedInput input) {
        // A tag of 0 ends the loop, and tag 8 is field 1 read as an int32. Any other tag is
        // skipped, and parsing stops early when skipUnknownField returns false, leaving version as
        // last read (0 if never seen).
        int tag;
        while ((tag = input.readTag()) != 0) {
            if (tag == 8) {
                version = input.readInt32();
            } else if (!skipUnknownField(input, tag)) {
                break;
            }
        }
        return this;
    }
}
