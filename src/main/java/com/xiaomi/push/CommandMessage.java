/*
 * A mutable command request built by chained setters that return this. Some getters are second
 * names for a field: getTarget returns command and getCategory returns extra. Arguments are kept
 * in order in cmdArgs, which addCommandArg creates as an ArrayList on first use.
 */
package com.xiaomi.push;

/**
 * A command (set-alias, set-account, accept-time, ...) with its arguments; extra carries the
 * category.
 */
public class CommandMessage extends PushMessage<CommandMessage, Object> {
    public String id;
    public String appId;
    public String command;
    /**
     * Null until setCommandArgs or addCommandArg runs. setCommandArgs keeps the caller's list
     * itself, so addCommandArg appends to it and fails if that list can't grow.
     */
    public java.util.List<String> cmdArgs;
    public String extra;
    public String packageName;

    public CommandMessage setRequestId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public CommandMessage setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public CommandMessage setCommand(String command) {
        this.command = command;
        return this;
    }

    public String getCommand() {
        return command;
    }

    public String getTarget() {
        return command;
    }

    public CommandMessage setCommandArgs(java.util.List<String> cmdArgs) {
        this.cmdArgs = cmdArgs;
        return this;
    }

    public java.util.List<String> getCommandArgs() {
        return cmdArgs;
    }

    public CommandMessage setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public String getCategory() {
        return extra;
    }

    public CommandMessage setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns this so arguments can be chained in order: addCommandArg("a").addCommandArg("b")
     * gives [a, b].
     */
    public CommandMessage addCommandArg(String arg) {
        if (cmdArgs == null) {
            cmdArgs = new java.util.ArrayList<>();
        }
        cmdArgs.add(arg);
        return this;
    }
}
