/*
 * Opens the TCP connection for a push session by trying candidate hosts in turn and feeding each
 * outcome back into the host ranking. connectIfIdle resets the status and goes through
 * connectWithConfig to connectWithHosts. That method takes the ranked hosts from the
 * GslbHostManager bucket and connects with an 8-second timeout. It then hands off to the subclass
 * through onConnected, records timing per host and throws a PushException listing each failure if
 * no host worked. handleError closes the socket and counts drops that come soon after a successful
 * connect, sinking the current host on the second.
 */
package com.xiaomi.push;

import android.os.SystemClock;
import android.text.TextUtils;

import app.log.api.Logger;
import com.xiaomi.push.service.XMPushService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public abstract class AbstractConnection2 extends AbstractConnection {
    protected XMPushService service;
    protected Socket socket;
    protected Exception lastException = null;
    /**
     * Drops within five minutes of connecting, counted by checkShortConnection; reset once the
     * host is sunk or when a drop comes later than that.
     */
    private int shortConnCount;
    private String connectedHost;
    /**
     * Elapsed-realtime of the last successful connect, or 0 while a connect is under way or the
     * last attempt failed; handleError skips the short-connection check while it is 0.
     */
    protected volatile long lastConnectTime = 0L;

    public AbstractConnection2(XMPushService service, ConnectionConfig config) {
        super(service, config);
        this.service=service;
    }

    private void connectWithHosts(String host,int port) throws PushException {
        lastException = null;
        ArrayList<String> hosts = new ArrayList<>();
        FallbackInfo fb;

        // 单独定义个区块便于定义变量
        { 
            int timer = Logger.startTimer("get bucket for host : " + host);

            // An invalid record starts a background refresh, but the current record is still used
            // for this attempt.
            fb = getHostRecord(host);
            Logger.endTimer(timer);

            if(fb != null) {
                hosts = fb.getSortedHosts(true);
            }

            // With no record or no ranked hosts, the configured host alone is tried, so the loop
            // always runs at least once.
            if (hosts.isEmpty()) {
                hosts.add(host);
            }
        }

        lastConnectTime = 0L;
        // Network type taken once before the loop; after each failure it is compared again to stop
        // early if the network changed.
        String baseError = NetworkUtils.getNetworkType(this.service);
        StringBuilder failedInfo = new StringBuilder();

        boolean isConnected = false;
        for(String targetHost:hosts)
        {

            long startTimeStamp = System.currentTimeMillis();
            try {

            // 单独定义个区块便于定义变量
            {
                // Counted for every attempt, successful or not.
                this.errorCount = this.errorCount + 1;
                Logger.logInfo("begin to connect to " + targetHost);

                this.socket = createSocket();
                InetSocketAddress socketAddress = HostPort.toInetSocketAddress(targetHost, port);
                this.socket.connect(socketAddress, 8000);
                Logger.logInfo("tcp connected");

                this.socket.setTcpNoDelay(true);
                this.connectedHost = targetHost;
                onConnected();
                isConnected = true;
            }


            // Connect duration in milliseconds, e.g. started at 1000 and connected at 1250 gives
            // 250, recorded as the host's success latency.
            this.lastSentTime = System.currentTimeMillis() - startTimeStamp;
            if (fb != null) {
                fb.recordSuccessHost(targetHost, this.lastSentTime, 0L);
            }
            this.lastConnectTime = SystemClock.elapsedRealtime();
            Logger.logInfo("connected to " + targetHost + " in " + this.lastSentTime);

            break;
            } catch (Exception ex) {
                this.lastException = ex;
            } catch (Throwable t){
                // Other throwables are wrapped so lastException is always an Exception for the
                // failure text and reports.
                lastException = new Exception("abnormal exception", t);
                Logger.logException(t);
            } finally {
                // The finally block also runs after the success break, so this flag keeps a
                // connected socket open and its host out of the failure list.
                if (!isConnected) {
                    if (this.socket != null) {
                        try {
                            this.socket.close();
                        } catch (Throwable ignored) {
                        }
                    }
                    Logger.logError("SMACK: Could not connect to:" + targetHost);
                    failedInfo.append("SMACK: Could not connect to ").append(targetHost).
                            append(" port:").append(port).append(" err:").append(lastException.getClass().getSimpleName()).append("\n");
                    ErrorReporter.report(targetHost,lastException);
                    if(fb!=null)
                    fb.recordFailureHost(targetHost, System.currentTimeMillis() - startTimeStamp, 0L, lastException);
                    //防止网络已经改变的情况下依旧进行多个不必要的连接
                    if (!TextUtils.equals(baseError, NetworkUtils.getNetworkType(service))) {
                        break;
                    }
                }
            }
        }
        
        // Persisted whether or not any host succeeded, so failure records are kept too.
        GslbHostManager.getInstance().persistHosts();
        
        if(!isConnected) {
            throw new PushException(failedInfo.toString());
        }

    }

    private void connectWithConfig(ConnectionConfig connectionConfig) throws PushException {
        connectWithHosts(connectionConfig.getHost(),connectionConfig.getPort());
    }

    @Override
    public String getServerHost() {
        return connectedHost;
    }

    @Override
    public  void enableCompression(boolean z) throws PushException {
        long currentTimeMillis = System.currentTimeMillis();
        doConnect(z);
        if (!z) {
            // When called with false, a ConnectionCheckTask carrying the start time and code 13 is
            // scheduled 10 seconds later.
            this.service.scheduleJob(new ConnectionCheckTask(this, 13, currentTimeMillis), 10000L);
        }
    }

    @Override
    public void handleError(int reason,Exception e) {
        closeConnection(reason, e);
        // Only drops with an exception or reason 18, after a connect that succeeded, count toward
        // short connections.
        if ((e != null || reason == 18) && lastConnectTime != 0L) {
            checkShortConnection(e);
        }
    }

    FallbackInfo getHostRecord(String str) {
        FallbackInfo localHostRecord = GslbHostManager.getInstance().getBucket( str, false);
        if (! localHostRecord.isValid()) {
            TaskExecutor.execute(new ResolveHostTask(this, str));
        }
        
        return localHostRecord;
    }

    public Socket createSocket(){
        return new Socket();
    }

    // expected to be overridden by subclasses
    protected void onConnected() {
        throw null;
    }

    public void pingTimestamp(){
        SystemClock.elapsedRealtime();
    }

    protected synchronized void closeConnection(int reason,Exception e){
        // State 2 is what setStatus sets below, so a second close returns early.
        if(this.getConnectionState() == 2)
        return;
        this.setStatus(2,reason,e);
        challenge="";
        try {
            this.socket.close();
        } catch (Throwable ex) {
        }
    }

    protected void checkShortConnection(Exception e){
        long currentTimeMillis = SystemClock.elapsedRealtime();
        // E.g. connected at 100000 ms and dropped at 250000 ms: 150000 is under 300000, so the
        // drop counts; the second counted drop sinks the host.
        if (currentTimeMillis - lastConnectTime < 300000L) {
            if (!NetworkUtils.isCurrentNetwork(service)) {
                // When isCurrentNetwork is false the drop is ignored and the count is kept.
                return;
            }
            this.shortConnCount++;
            if (this.shortConnCount < 2) {
                return;
            }
            String serverHost = this.getServerHost();
            Logger.logInfo("max short conn time reached, sink down current host:" + serverHost);
  
            reportHostFailure(serverHost,0L,e);
           

        }
        this.shortConnCount = 0;
    }
    protected void reportHostFailure(String targetHost,long reason,Exception e){
        // The failure goes into the bucket returned for ConnectionConfig.resolveHost(), with
        // targetHost as the failing entry.
        String str = ConnectionConfig.resolveHost();

        FallbackInfo fb = GslbHostManager.getInstance().getBucket( str, false);
        if(fb != null) {
            fb.recordFailureHost(targetHost, reason, 0L, e);
            GslbHostManager.getInstance().persistHosts();
        }
    }

    protected abstract void doConnect(boolean boolean2) throws PushException;

    public void shutdownAsync(int reason, Exception e) {
        // Disconnect is handed to the service as a ShutdownTask job instead of being called
        // directly.
        this.service.executeJob(new ShutdownTask(this, 2, reason, e));
    }

    public String getErrorMessage() {
        return this.challenge;
    }

    public synchronized void connectIfIdle() throws PushException {
        try {
            // keeps the IOException handler reachable
            if (false) {
                throw (IOException) null;
            }
            // Repeated calls while connecting or connected only log and return.
            if (isConnecting() || isConnected()) {
                Logger.logInfo("WARNING: current xmpp has connected");
                return;
            }

            setStatus(0, 0, null);
            connectWithConfig(this.config);
        } catch (IOException e) {
            throw new PushException(e);
        }
    }

    public void updateTimestamp(){
        SystemClock.elapsedRealtime();
    }
}
