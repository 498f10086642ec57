/*
 * Posts a system notification for incoming IM messages while no activity is on the stack. The
 * singleton observes GroupSysMessageListener. update keeps unread C2C messages and group messages,
 * looking up group type asynchronously through ProfileManager. It checks the conversation against
 * ConversationStore's not-receive list for the logged-in user, and showNotification then applies
 * further gates. All notifications share id 666, so each new one replaces the previous one, and
 * cancelNotification clears it.
 */
package net.evretro.pandapaint.im.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableStringBuilder;

import androidx.core.app.NotificationCompat;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.Observable;
import java.util.Observer;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.session.AppForegroundTracker;
import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.imhelper.ProfileManager;
import net.evretro.pandapaint.im.sdk.listener.GroupSysMessageListener;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.ActivityStack;
import net.evretro.pandapaint.im.model.CustomMessage;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.model.MessageFactory;
import net.evretro.pandapaint.receiver.ImPushReceiver;
import net.evretro.pandapaint.utils.PrefsUtil;

public class MessageNotifier implements Observer {
    private static MessageNotifier notifier;

    /**
     * Registration happens only here, so getInstance must have been called before messages arrive,
     * or update never runs.
     */
    private MessageNotifier() {
        GroupSysMessageListener.getInstance().addObserver(this);
    }

    /**
     * Gates, in order: a stored preference must be true; the message must be non-null;
     * AppForegroundTracker.hasShownForeground must be false; the conversation must be Group or
     * C2C; the message must not be self-sent. Group messages flagged ReceiveNotNotify and messages
     * that MessageFactory turns into CustomMessage are also dropped.
     */
    private void showNotification(final TIMMessage msg, TIMUserProfile profile) {
        Context ctx = DrawApplication.getInstance();
        if (!PrefsUtil.getBoolean(ctx, StringDecoder.decode(""), StringDecoder.decode(""))) return;
        if (msg == null || AppForegroundTracker.getInstance().hasShownForeground()) return;
        if (msg.getConversation().getType() != TIMConversationType.Group && msg.getConversation().getType() != TIMConversationType.C2C)
            return;
        if (msg.isSelf()) return;
        if (msg.getRecvFlag() == TIMGroupReceiveMessageOpt.ReceiveNotNotify)
            return;
        if (MessageFactory.createMessage(msg) instanceof CustomMessage) return;

        ChatMessageItem imMsg = MessageFactory.createMessage(msg);
        // The sender label becomes the title, and the message's summary becomes the body and part
        // of the ticker.
        String senderName = ChatMessageItem.getGroupSenderLabel(msg);
        SpannableStringBuilder messageDigest = imMsg.buildSummary(1.0F, true);

        // Tapping sends a broadcast with a fixed action to ImPushReceiver. Request code 0 with
        // FLAG_UPDATE_CURRENT keeps reusing one PendingIntent and updates it in place.
        Intent intent = new Intent(DrawApplication.getInstance(), ImPushReceiver.class);
        intent.setAction(StringDecoder.decode(""));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DrawApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set up for the notification
        NotificationManager nManager = (NotificationManager) DrawApplication.getInstance().getSystemService(NotificationManager.class);
        NotificationCompat.Builder builder;
        // From Android O on, a notification needs a channel. It is created only when missing, and
        // the platform keeps an existing channel's vibration, light and importance settings, so
        // changing them here affects only devices where the channel does not exist yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = StringDecoder.decode("");
            String channelId = StringDecoder.decode("");
            String description = StringDecoder.decode("");
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = nManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription(description);
                channel.enableVibration(true);
                channel.setShowBadge(true);
                channel.enableLights(true);
                channel.setLightColor(0xFFFF0000);
                nManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(DrawApplication.getInstance(), channelId);
        } else {
            // Below O there are no channels, so the builder is created without a channel id.
            builder = new NotificationCompat.Builder(DrawApplication.getInstance());
        }
        // setOnlyAlertOnce makes a re-post to id 666 that is still showing update silently.
        // setOngoing stops the user from swiping it away.
        builder.setContentTitle(senderName)
                .setContentText(messageDigest)
                .setContentIntent(pendingIntent)
                .setTicker(senderName + StringDecoder.decode("") + messageDigest)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true);
        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL is OR-ed onto the built notification so that tapping it removes it,
        // even though it is ongoing.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        nManager.notify(666, notification);

    }

    /**
     * Notifies only when the group type equals GroupManager.Keys.label and the group id is not in
     * the logged-in user's not-receive list. Other group types never notify.
     */
    private void handleGroupMessage(String type, String conversationId, TIMMessage message) {
        if (GroupManager.Keys.label.equals(type)
                && !ConversationStore.getInstance().getNotReceiveConvIds(AppState.loginUser.getId()).contains(conversationId)) {
            showNotification(message, null);
        }
    }

    public static MessageNotifier getInstance() {
        if (notifier == null) {
            synchronized (MessageNotifier.class) {
                if (notifier == null) {
                    notifier = new MessageNotifier();
                }
            }
        }
        return notifier;
    }

    public void cancelNotification() {
        Context ctx = DrawApplication.getInstance();
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(NotificationManager.class);
        nMgr.cancel(666);
    }

    /**
     * Acts only when ActivityStack reports no active activity and the source and argument types
     * match. Any exception is swallowed, so a failure just drops that notification.
     */
    @Override
    public void update(Observable o, final Object arg) {
        try {
            if (!ActivityStack.hasActiveActivity() && o instanceof GroupSysMessageListener && arg instanceof TIMMessage) {
                final TIMMessage message = (TIMMessage) arg;
                if (!message.isRead() && message.getConversation() != null) {
                    if (message.getConversation().getType() == TIMConversationType.Group) {
                        final String conversationId = message.getConversation().getPeer();
                        // The callback may arrive later, and a null info shows nothing.
                        // showNotification re-checks the foreground state when it runs.
                        ProfileManager.getInstance().fetchGroupInfo(conversationId, new ProfileManager.GroupInfoCallback() {
                            @Override
                            public void onGroupInfoLoaded(TIMGroupDetailInfo info, int errCode, String errMsg) {
                                if (info != null) {
                                    String groupType = info.getGroupType();
                                    handleGroupMessage(groupType, conversationId, message);
                                }
                            }
                        });
                    } else if (message.getConversation().getType() == TIMConversationType.C2C
                            && !ConversationStore.getInstance().getNotReceiveConvIds(AppState.loginUser.getId())
                            .contains(message.getConversation().getPeer())) {
                        showNotification(message, null);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

}
