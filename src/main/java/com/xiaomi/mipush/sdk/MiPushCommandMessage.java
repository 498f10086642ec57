/*
 * Serializable carrier for a command's outcome: the command name, its arguments, a numeric result
 * code, a reason text and a category. All fields are set through plain setters without checks.
 * Being Serializable lets it travel as an intent extra, which PushMessageReceiver reads under
 * "key_command".
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * The result of a command (register, set-alias, subscribe-topic, ...) handed to the app.
 */
public class MiPushCommandMessage implements Serializable {
    private String command;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through here.
     * It may be null.
     */
    private List<String> commandArguments;
    private long resultCode;
    private String reason;
    private String category;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String toString() {
        // Prints every field for logging; the argument list appears through its own toString, and
        // nulls print as "null".
        return "MiPushCommandMessage{"
                + "command=" + command
                + ", commandArguments=" + commandArguments
                + ", resultCode=" + resultCode
                + ", reason=" + reason
                + ", category=" + category
                + "}";
    }
}
