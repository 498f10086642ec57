package com.tencent.imsdk;

/** Test support: lets a message look as if it was sent some time ago (the IM stand-in keeps real seconds). */
public final class TestClock {
    private TestClock() {
    }

    public static void age(TIMMessage msg, long seconds) {
        msg.time -= seconds;
    }
}
