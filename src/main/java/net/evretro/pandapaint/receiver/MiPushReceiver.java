/*
 * Receives callbacks from the MiPush SDK and records the registration id, alias, account, topic
 * and accept-time window that they report. The registration id is public and static, so other
 * classes can read it without a receiver instance; the other fields belong to each instance. A
 * successful register command result also resumes PushManager, and a clicked notification is
 * handed to PushManager.onMessageReceived. The remaining callbacks only update fields and build a
 * result text from string resources.
 */
package net.evretro.pandapaint.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.PushManager;

public class MiPushReceiver extends PushMessageReceiver {

    /**
     * Assigned only when a matching command reports result code 0, from its first argument. It
     * stays null until then, and becomes null if that result carries no arguments.
     */
    public static String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    /**
     * getSimpleDate builds a new SimpleDateFormat on each call rather than sharing one, because
     * SimpleDateFormat is not thread-safe.
     */
    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() { // 获取当前时间
        SimpleDateFormat format = new SimpleDateFormat(StringDecoder.decode(""));
        return format.format(new Date());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(StringDecoder.decode(""),
                StringDecoder.decode("") + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first command argument, or null when the argument list is null or empty; the branch
        // below stores it as the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String content = "";
        if (StringDecoder.decode("").equals(command)) {
            // Result code 0 counts as success; any other code leaves mRegId unchanged and selects
            // the failure text.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                content = context.getString(R.string.register_success);
            } else {
                content = context.getString(R.string.register_fail);
            }
        } else {
            // A command other than the one compared above falls back to the SDK's reason text.
            content = message.getReason();
        }
        Message msg = Message.obtain();
        msg.obj = content;
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Only the accept-time branch uses the second argument; it is null when fewer than two
        // arguments arrive.
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String content = "";
        // The command is compared against each name in turn and the first match wins; an unmatched
        // command falls through to the reason text at the end.
        if (StringDecoder.decode("").equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // mRegId is assigned before onResume runs, and only this branch calls PushManager.
                PushManager.getInstance().onResume();
            } else {
                content = context.getString(R.string.register_fail);
            }
        } else if (StringDecoder.decode("").equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                content = context.getString(R.string.set_alias_success, mAlias);
            } else {
                content = context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if (StringDecoder.decode("").equals(command)) {
            if (message.getResultCode() == 0L) {
                // On a successful unset the field takes the unset argument, so it always holds the
                // argument of the last successful alias command.
                mAlias = cmdArg1;
                content = context.getString(R.string.unset_alias_success, mAlias);
            } else {
                content = context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if (StringDecoder.decode("").equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                content = context.getString(R.string.set_account_success, mAccount);
            } else {
                content = context.getString(R.string.set_account_fail, message.getReason());
            }
        } else if (StringDecoder.decode("").equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                content = context.getString(R.string.unset_account_success, mAccount);
            } else {
                content = context.getString(R.string.unset_account_fail, message.getReason());
            }
        } else if (StringDecoder.decode("").equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                content = context.getString(R.string.subscribe_topic_success, mTopic);
            } else {
                content = context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if (StringDecoder.decode("").equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                content = context.getString(R.string.unsubscribe_topic_success, mTopic);
            } else {
                content = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if (StringDecoder.decode("").equals(command)) {
            // Both values are stored only on success. For example, arguments [a, b] give
            // mStartTime a and mEndTime b, and a single argument leaves mEndTime null.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                content = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
            } else {
                content = context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            content = message.getReason();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // The topic takes priority, so the alias is updated only when the topic is empty; when
        // both are empty, neither field changes.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // Only a click forwards the message to PushManager; a notification that merely arrives
        // does not.
        PushManager.getInstance().onMessageReceived(message);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(StringDecoder.decode(""),
                StringDecoder.decode("") + message.toString());
        // The pass-through payload is formatted into a resource string before the topic or alias
        // is recorded.
        String content = context.getString(R.string.recv_passthrough_message, message.getContent());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        Message msg = Message.obtain();
        msg.obj = content;
    }
}
