/*
 * Retries pending push state syncs on behalf of PushServiceManager. A message with what 19 carries
 * the sync key in obj and the PushActionType ordinal in arg1. If PushStatusManager still tracks
 * the key, the matching action is resent through PushServiceManager.sendPushStateMessage when its
 * stored extra reads "syncing", and the key's counter is then raised.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class SyncRetryHandler extends Handler {
    final PushServiceManager owner;

    SyncRetryHandler(PushServiceManager pushServiceManager, Looper looper) {
        super(looper);
        this.owner = pushServiceManager;
    }

    @Override // android.os.Handler
    public void dispatchMessage(Message message) {
        if (message.what == 19) {
            String key = (String) message.obj;
            int actionType = message.arg1;
            // Holds the class lock across the check, the count read and the update, so they act as
            // one step against other code holding the same lock.
            synchronized (PushStatusManager.class) {
                // A key that is no longer tracked makes the message a no-op.
                if (PushStatusManager.getInstance(this.owner.context).contains(key)) {
                    // Retry a pending sync at most 10 times, then drop it
                    if (PushStatusManager.getInstance(this.owner.context).getCount(key) < 10) {
                        // Enable and disable resends pass true and no extra parameters; the four
                        // token uploads below pass false with the channel's stored assemble
                        // parameters from PrefsHelper.
                        if (PushActionType.DISABLE_PUSH.ordinal() == actionType && "syncing".equals(PushStatusManager.getInstance(this.owner.context).getExtra(PushActionType.DISABLE_PUSH))) {
                            this.owner.sendPushStateMessage(key, PushActionType.DISABLE_PUSH, true, null);
                        } else if (PushActionType.ENABLE_PUSH.ordinal() == actionType && "syncing".equals(PushStatusManager.getInstance(this.owner.context).getExtra(PushActionType.ENABLE_PUSH))) {
                            this.owner.sendPushStateMessage(key, PushActionType.ENABLE_PUSH, true, null);
                        } else if (PushActionType.UPLOAD_HUAWEI_TOKEN.ordinal() == actionType && "syncing".equals(PushStatusManager.getInstance(this.owner.context).getExtra(PushActionType.UPLOAD_HUAWEI_TOKEN))) {
                            PushServiceManager pushServiceManager = this.owner;
                            PushActionType pushActionType = PushActionType.UPLOAD_HUAWEI_TOKEN;
                            Context context = pushServiceManager.context;
                            AssemblePushChannel assemblePushChannel = AssemblePushChannel.ASSEMBLE_PUSH_HUAWEI;
                            pushServiceManager.sendPushStateMessage(key, pushActionType, false, PrefsHelper.getAssembleParams(context, assemblePushChannel));
                        } else if (PushActionType.UPLOAD_FCM_TOKEN.ordinal() == actionType && "syncing".equals(PushStatusManager.getInstance(this.owner.context).getExtra(PushActionType.UPLOAD_FCM_TOKEN))) {
                            PushServiceManager pushServiceManager = this.owner;
                            PushActionType pushActionType = PushActionType.UPLOAD_FCM_TOKEN;
                            Context context = pushServiceManager.context;
                            AssemblePushChannel assemblePushChannel = AssemblePushChannel.ASSEMBLE_PUSH_FCM;
                            pushServiceManager.sendPushStateMessage(key, pushActionType, false, PrefsHelper.getAssembleParams(context, assemblePushChannel));
                        } else {
                            if (PushActionType.UPLOAD_COS_TOKEN.ordinal() == actionType && "syncing".equals(PushStatusManager.getInstance(this.owner.context).getExtra(PushActionType.UPLOAD_COS_TOKEN))) {
                                PushServiceManager pushServiceManager = this.owner;
                                PushActionType pushActionType = PushActionType.UPLOAD_COS_TOKEN;
                                Context context = pushServiceManager.context;
                                AssemblePushChannel assemblePushChannel = AssemblePushChannel.ASSEMBLE_PUSH_COS;
                                pushServiceManager.sendPushStateMessage(key, pushActionType, false, PrefsHelper.getAssembleParams(context, assemblePushChannel));
                            } else if (PushActionType.UPLOAD_FTOS_TOKEN.ordinal() == actionType && "syncing".equals(PushStatusManager.getInstance(this.owner.context).getExtra(PushActionType.UPLOAD_FTOS_TOKEN))) {
                                PushServiceManager pushServiceManager = this.owner;
                                PushActionType pushActionType = PushActionType.UPLOAD_FTOS_TOKEN;
                                Context context = pushServiceManager.context;
                                AssemblePushChannel assemblePushChannel = AssemblePushChannel.ASSEMBLE_PUSH_FTOS;
                                pushServiceManager.sendPushStateMessage(key, pushActionType, false, PrefsHelper.getAssembleParams(context, assemblePushChannel));
                            }
                        }
                        // The count rises even when no branch matched, such as when the extra no
                        // longer reads "syncing". After add sets 0, messages reading counts 0 to 9
                        // resend and raise the count, and the message reading 10 removes the key.
                        PushStatusManager.getInstance(this.owner.context).increment(key);
                        return;
                    }
                    // Reached once the counter is 10 or more: the key is dropped without a final
                    // resend.
                    PushStatusManager.getInstance(this.owner.context).remove(key);
                }
            }
        }
    }
}
