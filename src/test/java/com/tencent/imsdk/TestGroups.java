package com.tencent.imsdk;

/** Test support: another user asks to join a group, as that user's app does through the IM server. */
public final class TestGroups {
    private TestGroups() {
    }

    public static int applyJoin(String user, String groupId, String reason) {
        return LocalImServer.get().applyJoin(user, groupId, reason);
    }
}
