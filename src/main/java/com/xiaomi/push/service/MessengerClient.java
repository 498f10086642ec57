package com.xiaomi.push.service;

import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of a service's Messenger: the messenger once bound, whether a bind is under way, and
 * the messages that wait for the binding.
 */
class MessengerClient {
    Messenger messenger;
    boolean binding;
    final List<Message> pendingMessages = new ArrayList<>();
}
