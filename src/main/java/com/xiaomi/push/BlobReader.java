/*
 * Reads frames from the socket one at a time. Each frame is an 8-byte header checked against
 * BlobWriter's magic and version, a body of the length the header gives, and a CRC32 over header
 * and body. A good frame becomes a ReceivedPacket that keeps its channel id, and start hands it to
 * the connection after updating lastReceivedTime. close only sets a flag, so the loop ends after
 * the next packet or on the next read failure.
 */
package com.xiaomi.push;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Reads the frames that BlobWriter describes from the connection's socket and hands each packet
 * to the connection.
 */
class BlobReader {
    private final DataInputStream in;
    private final BlobConnection connection;
    private volatile boolean closed;

    BlobReader(InputStream in, BlobConnection connection) {
        this.in = new DataInputStream(in);
        this.connection = connection;
    }

    /**
     * Runs until close; a read failure before that is thrown.
     */
    void start() throws IOException {
        try {
            while (!closed) {
                BasePacket packet = read();
                // Stamped before the packet is handed on, so the time reflects this frame while it
                // is being handled.
                connection.lastReceivedTime = System.currentTimeMillis();
                connection.onPacketReceived(packet);
            }
        } catch (IOException e) {
            // A read that fails after close ends the loop without an error.
            if (!closed) {
                throw e;
            }
        }
    }

    BasePacket read() throws IOException {
        byte[] header = new byte[8];
        in.readFully(header);
        ByteBuffer head = ByteBuffer.wrap(header);
        if (head.getShort() != BlobWriter.MAGIC || head.getShort() != BlobWriter.VERSION) {
            throw new IOException("not a blob frame");
        }
        // The whole body is read before the checksum, so a stream that ends early throws
        // EOFException from readFully.
        byte[] body = new byte[head.getInt()];
        in.readFully(body);
        CRC32 crc = new CRC32();
        crc.update(header);
        crc.update(body);
        // The check compares signed ints, just as BlobWriter writes the low 32 bits of the CRC.
        if (in.readInt() != (int) crc.getValue()) {
            throw new IOException("blob frame checksum mismatch");
        }
        ByteBuffer buffer = ByteBuffer.wrap(body);
        ReceivedPacket packet = new ReceivedPacket(buffer.getInt());
        packet.setCommand(string(buffer), null);
        packet.setId(string(buffer));
        // Whatever follows the two strings is the payload, which may be empty.
        byte[] payload = new byte[buffer.remaining()];
        buffer.get(payload);
        packet.setPayload(payload, null);
        return packet;
    }

    private static String string(ByteBuffer buffer) {
        // The length prefix is read unsigned, so 0xFFFF means 65535 bytes, not -1.
        byte[] bytes = new byte[buffer.getShort() & 0xFFFF];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    void close() {
        closed = true;
    }

    /**
     * A packet read from the stream, on the channel its frame names.
     */
    private static final class ReceivedPacket extends BasePacket {
        private final int channelId;

        ReceivedPacket(int channelId) {
            this.channelId = channelId;
        }

        @Override
        public int getChannelId() {
            return channelId;
        }
    }
}
