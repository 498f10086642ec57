package com.xiaomi.push;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Writes blob packets to the connection's socket, one frame each: magic 0xC2FE, version 5 and
 * the body length (2+2+4 bytes), then the body (channel id, command and packet id as 2-byte
 * length plus UTF-8, then the payload), then the CRC32 of all that.
 */
class BlobWriter {
    static final short MAGIC = (short) 0xC2FE;
    static final short VERSION = 5;
    private final OutputStream out;
    private final BlobConnection connection;

    BlobWriter(OutputStream out, BlobConnection connection) {
        this.out = new BufferedOutputStream(out);
        this.connection = connection;
    }

    /**
     * Opens the stream with a CONN packet on channel 0 that carries the connection config's
     * payload.
     */
    void start() {
        BasePacket conn = new BasePacket();
        conn.setCommand("CONN", null);
        conn.setId("0");
        conn.setPayload(connection.getConfig().getPayload(), null);
        try {
            write(conn);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the frame's size in bytes.
     */
    synchronized int write(BasePacket packet) throws IOException {
        byte[] command = bytes(packet.getCommand());
        byte[] id = bytes(packet.getPacketId());
        int bodyLength = 4 + 2 + command.length + 2 + id.length + packet.getPayloadSize();
        ByteBuffer frame = ByteBuffer.allocate(8 + bodyLength + 4);
        frame.putShort(MAGIC).putShort(VERSION).putInt(bodyLength);
        frame.putInt(packet.getChannelId());
        frame.putShort((short) command.length).put(command);
        frame.putShort((short) id.length).put(id);
        packet.encodeBody(frame);
        CRC32 crc = new CRC32();
        crc.update(frame.array(), 0, frame.position());
        frame.putInt((int) crc.getValue());
        out.write(frame.array());
        out.flush();
        return frame.capacity();
    }

    private static byte[] bytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    void close() throws IOException {
        out.close();
    }
}
