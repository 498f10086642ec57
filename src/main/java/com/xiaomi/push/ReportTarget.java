package com.xiaomi.push;

/**
 * Command names sent in a CommandMessage and echoed in the command result.
 */
public enum ReportTarget {
    COMMAND_REGISTER("register"),
    COMMAND_UNREGISTER("unregister"),
    COMMAND_SET_ALIAS("set-alias"),
    COMMAND_UNSET_ALIAS("unset-alias"),
    COMMAND_SET_ACCOUNT("set-account"),
    COMMAND_UNSET_ACCOUNT("unset-account"),
    COMMAND_SUBSCRIBE_TOPIC("subscribe-topic"),
    COMMAND_UNSUBSCRIBE_TOPIC("unsubscibe-topic"),
    COMMAND_SET_ACCEPT_TIME("accept-time"),
    COMMAND_CHK_VDEVID("check-vdeviceid");

    public final String value;

    ReportTarget(String value) {
        this.value = value;
    }

    /**
     * The report code of a command name, or -1 when the name is no known command.
     */
    public static int parseCode(String name) {
        for (ReportTarget target : values()) {
            if (target.value.equals(name)) {
                return PushReportUtils.enumToCode(target);
            }
        }
        return -1;
    }
}
