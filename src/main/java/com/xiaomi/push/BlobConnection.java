/*
 * Runs a push connection over a socket using blob packets. onConnected builds a BlobReader and
 * BlobWriter on the socket streams and starts the reader thread and the writer; doConnect then
 * sends the first ping. Outgoing packets go through sendMessage, which writes them, records
 * traffic and notifies send listeners. Incoming packets arrive in onPacketReceived, which handles
 * channel-0 PING and CLOSE before fanning out to packet listeners. closeConnection drops the
 * reader, the writer and the cached session key before the base class finishes shutdown.
 */
package com.xiaomi.push;

import android.text.TextUtils;

import app.log.api.Logger;
import com.xiaomi.push.service.ConnectionManager;
import com.xiaomi.push.service.SecurityUtils;
import com.xiaomi.push.service.ServiceConfig;
import com.xiaomi.push.service.XMPushService;

import java.util.Iterator;

public class BlobConnection extends AbstractConnection2 {
    BlobReader reader;
    private Thread readerThread;
    private byte[] sessionKey;
    private BlobWriter writer;

    public BlobConnection(XMPushService service, ConnectionConfig config) {
        super(service, config);
    }

    /**
     * Builds the handshake ping; when z is true its flag is set to "1". If ErrorReporter has
     * pending bytes, they are wrapped in a ConfigMessage2 and attached as the payload, so a null
     * from getBytes sends a bare ping.
     */
    private BasePacket createPingPacket(boolean z) {
        BasePacket ping = new PingPacket();
        if (z) {
            ping.setFlag("1");
        }
        byte[] errorBytes = ErrorReporter.getBytes();
        if (errorBytes != null) {
            ConfigMessage2 pb = new ConfigMessage2();
            pb.setMode(FieldMode.fromBytes(errorBytes));
            ping.setPayload(pb.toByteArray(), null);
        }
        return ping;
    }

    private void initStreams() {
        try {
            this.reader = new BlobReader(this.socket.getInputStream(), this);
            this.writer = new BlobWriter(this.socket.getOutputStream(), this);
            // The reader thread is started here, before onConnected starts the writer.
            this.readerThread = new BlobReaderThread(this,
                    "Blob Reader (" + this.connectionId + ")");
            this.readerThread.start();
        } catch (Exception e) {
            // sneakyThrow throws the PushException itself as an unchecked throwable, so it leaves
            // onConnected without a throws clause; the outer throw is never reached.
            throw sneakyThrow(new PushException("Error to init reader and writer", e));
        }
    }

    @Override
    @Deprecated
    public void sendPacket(Packet packet) throws PushException {
        sendMessage(BasePacket.fromPacket(packet, null));
    }

    @Override
    public synchronized void processIncoming(ConnectionManager.RequestEvent request) throws PushException {
        ConnectionHelper.handleRequest(request, getErrorMessage(), this);
    }

    @Override
    public void sendPackets(BasePacket[] packets) throws PushException {
        // Packets are sent one by one in array order; the first failure throws, and the remaining
        // packets are not sent.
        for (BasePacket sendMessage : packets) {
            sendMessage(sendMessage);
        }
    }

    @Override
    public synchronized void login(String userid, String token) throws PushException {
        ConnectionHelper.login(userid, token, this);
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public void sendMessage(BasePacket message) throws PushException {
        // The field is read once into a local, so a concurrent closeConnection that sets it to
        // null cannot fail the write between the check and the call.
        BlobWriter blobWriter = this.writer;
        if (blobWriter == null) {
            throw new PushException("the writer is null.");
        }
        try {
            int packetLen = blobWriter.write(message);
            long current = System.currentTimeMillis();
            String statId = message.getStatId();
            if (!TextUtils.isEmpty(statId)) {
                // Traffic is recorded only for packets with a non-empty stat id, using the byte
                // count returned by the writer.
                ConnectionStats.recordTraffic(this.pushService, statId, packetLen, false, true,
                        current);
            }
            for (ListenerHolder holder : this.sendListeners.values()) {
                holder.dispatchMessage(message);
            }
        } catch (Exception e) {
            throw new PushException(e);
        }
    }

    @Override
    protected synchronized void onConnected() {
        initStreams();
        this.writer.start();
    }

    @Override
    protected synchronized void closeConnection(int reason, Exception e) {
        if (this.reader != null) {
            this.reader.close();
            this.reader = null;
        }
        if (this.writer != null) {
            try {
                // A failure while closing the writer is only logged, so the session key reset and
                // the base shutdown still run.
                this.writer.close();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            this.writer = null;
        }
        // Cleared so that getSessionKey derives a fresh key from the next connection's challenge.
        this.sessionKey = null;
        super.closeConnection(reason, e);
    }

    @Override
    protected void doConnect(boolean shutdownOld) throws PushException {
        // Requires onConnected to have run; the writer is null before that and after
        // closeConnection.
        if (this.writer == null) {
            throw new PushException("The BlobWriter is null.");
        }
        BasePacket packet = createPingPacket(shutdownOld);
        Logger.logInfo("[Slim] SND ping id=" + packet.getPacketId());
        sendMessage(packet);
        updateTimestamp();
    }

    // Key material: second half of the challenge followed by second half of the device id.
    synchronized byte[] getSessionKey() {
        // The key is computed lazily and cached until closeConnection; it stays null while no
        // challenge is set.
        if (this.sessionKey == null && !TextUtils.isEmpty(this.challenge)) {
            String deviceId = ServiceConfig.getDeviceId();
            String secret = this.challenge.substring(this.challenge.length() / 2)
                    + deviceId.substring(deviceId.length() / 2);
            this.sessionKey = SecurityUtils.encrypt(this.challenge.getBytes(), secret.getBytes());
        }
        return this.sessionKey;
    }

    void onPacketReceived(BasePacket packet) {
        if (packet == null) {
            return;
        }
        if (packet.hasError()) {
            StringBuilder sb = new StringBuilder();
            sb.append("[Slim] RCV blob chid=");
            sb.append(packet.getChannelId());
            sb.append("; id=");
            sb.append(packet.getPacketId());
            sb.append("; errCode=");
            sb.append(packet.getErrorCode());
            sb.append("; err=");
            sb.append(packet.getErrorMessage());
            Logger.logInfo(sb.toString());
        }
        // Channel 0 carries connection-control commands. PING refreshes the ping timestamp, and
        // CLOSE starts an asynchronous shutdown with reason code 13; control packets still reach
        // the listeners below.
        if (packet.getChannelId() == 0) {
            if ("PING".equals(packet.getCommand())) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("[Slim] RCV ping id=");
                sb2.append(packet.getPacketId());
                Logger.logInfo(sb2.toString());
                pingTimestamp();
            } else if ("CLOSE".equals(packet.getCommand())) {
                shutdownAsync(13, null);
            }
        }
        for (ListenerHolder holder : this.packetListeners.values()) {
            holder.dispatchMessage(packet);
        }
    }

    void notifyPacketSent(Packet packet) {
        if (packet == null) {
            return;
        }
        // Sent packets are reported to the packet listeners through dispatchPacket, not to
        // sendListeners.
        Iterator<ListenerHolder> it = this.packetListeners.values().iterator();
        while (it.hasNext()) {
            it.next().dispatchPacket(packet);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
