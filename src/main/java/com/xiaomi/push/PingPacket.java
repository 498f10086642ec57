/*
 * Builds a PING command packet with id "0" and flags 0, whose body is skipped when empty.
 */
package com.xiaomi.push;

import java.nio.ByteBuffer;

public final class PingPacket extends BasePacket {

    public PingPacket() {

        setCommand("PING",null);
        setId("0");
        setFlags(0);
    }

    @Override
    ByteBuffer encodeBody(ByteBuffer arrays) {

        // An empty payload leaves the buffer untouched, consistent with getPayloadSize returning
        // 0.
        if (getPayload().length == 0) {

            return arrays;
        }
        else {

            return super.encodeBody(arrays);
        }
    }

    @Override
    public int getPayloadSize() {

        if (getPayload().length == 0) {

            return 0;
        }
        else {

            return super.getPayloadSize();
        }
    }
}
