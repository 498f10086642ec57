package com.xiaomi.push;

/**
 * A command handed to a MessageHandler: its name and arguments.
 */
public class PushCommand {
    public String name;
    public java.util.List<String> args;
}
