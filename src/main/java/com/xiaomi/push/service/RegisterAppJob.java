/*
 * Job with action id 9 that makes sure a push account exists, registering one with the stored
 * appId, appKey and appSecret when none is found. It then reuses or creates the connection request
 * event tagged "5". If the service is connected, a bound event gets the payload sent at once,
 * while an unbound event gets an UnbindJob queued. If the service is not connected, it starts a
 * connection instead. Without an account, it reports error 70000002 to pending messages and stops.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.PushException;

import java.util.Collection;

import app.log.api.Logger;

public class RegisterAppJob extends XMPushService.Job {
    private String appId;
    private byte[] payload;
    private XMPushService service;
    private String appKey;
    private String appSecret;

    public RegisterAppJob(XMPushService service, String appId, String appKey, String appSecret, byte[] payload) {
        super(9);
        this.service = service;
        this.appId = appId;
        this.payload = payload;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public String getDesc() {
        return "register app";
    }

    @Override
    public void process() {
        AccountInfo account = AccountHelper.getAccount(this.service);
        if (account == null) {
            // Registration exceptions are logged and swallowed, so a failed registration falls
            // through to the null-account branch below.
            try {
                account = AccountHelper.registerAccount(this.service, this.appId, this.appKey, this.appSecret);
            } catch (Exception e) {
                Logger.logError("fail to register push account. " + e);
            }
        }

        if (account == null) {
            Logger.logError("no account for mipush");
            PendingMessages.notifyPendingErrors(this.service, 70000002, "no account.");
        } else {
            // An existing event tagged "5" is reused, and only the first one found, so repeated
            // runs do not add a second event; a new event is saved and registered with the manager
            // before its status is checked.
            Collection<ConnectionManager.RequestEvent> events = ConnectionManager.getInstance().getEventsByTag("5");
            ConnectionManager.RequestEvent event;
            if (events.isEmpty()) {
                event = account.createRequestEvent(this.service);
                PacketHelper.saveRequest(this.service, event);
                ConnectionManager.getInstance().addEvent(event);
            } else {
                event = events.iterator().next();
            }

            if (this.service.isConnected()) {
                try {
                    // Only the binded and unbind states act here; in any other state, or after
                    // queuing the UnbindJob, this job does not send the payload.
                    if (event.status == ConnectionManager.ConnectionState.binded) {
                        PacketHelper.sendPayload(this.service, this.appId, this.payload);
                    } else if (event.status == ConnectionManager.ConnectionState.unbind) {
                        this.service.submitJob(this.service.new UnbindJob(event));
                    }
                } catch (PushException e) {
                    Logger.logError("meet error, disconnect connection. " + e);
                    // A PushException from sending or submitting drops the connection with reason
                    // 10, the same code the ack jobs use.
                    this.service.disconnect(10, e);
                }
            } else {
                // When not connected, the job only asks for a connection; the payload is not sent
                // by this run.
                this.service.connect(true);
            }

        }
    }
}
