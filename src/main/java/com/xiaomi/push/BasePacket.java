/*
 * A mutable packet. Setters fill the command, id and payload, and BlobWriter reads them back
 * through the getters and encodeBody; fromPacket wraps an XML packet as a SECMSG. Channel id,
 * flags and the error fields have no setters and keep their zero or null defaults unless a
 * subclass overrides the getter, as BlobReader's packets do for the channel.
 */
package com.xiaomi.push;

import java.nio.ByteBuffer;

/**
 * A packet of the binary connection: channel, command, id, flags and a payload.
 */
public class BasePacket {
    private int channelId;
    private String command;
    private String packetId;
    private int flags;
    private String flag;
    /**
     * Never null: setPayload turns null into an empty array, so getPayloadSize and encodeBody need
     * no check.
     */
    private byte[] payload = new byte[0];
    private String statId;
    private int errorCode;
    private String errorMessage;

    public static BasePacket fromPacket(Packet packet, String statId) {
        BasePacket basePacket = new BasePacket();
        basePacket.setCommand("SECMSG", null);
        basePacket.setId(packet.getPacketId());
        // The XML text is encoded with the platform default charset, which is UTF-8 on Android.
        basePacket.setPayload(packet.toXML().getBytes(), null);
        basePacket.statId = statId;
        return basePacket;
    }

    public void setCommand(String command, String subCommand) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setId(String id) {
        this.packetId = id;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setPayload(byte[] payload, String key) {
        this.payload = payload == null ? new byte[0] : payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getStatId() {
        return statId;
    }

    public boolean hasError() {
        // True for any nonzero code, negative codes included.
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    ByteBuffer encodeBody(ByteBuffer buffer) {
        return buffer.put(payload);
    }

    public int getPayloadSize() {
        return payload.length;
    }
}
