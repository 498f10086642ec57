package com.xiaomi.push;

/**
 * The kind of action a push envelope carries. getValue is 1-based in declaration order.
 */
public enum CommandType {
    Registration, UnRegistration, Subscription, UnSubscription, SendMessage, AckMessage, SetConfig,
    ReportFeedback, Notification, Command, MultiConnectionBroadcast, MultiConnectionResult;

    public int getValue() {
        return ordinal() + 1;
    }
}
