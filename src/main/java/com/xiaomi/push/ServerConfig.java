/*
 * Global mutable settings; HexUtils.isEnabled returns the enabled flag, off by default.
 */
package com.xiaomi.push;

public class ServerConfig {
    public static boolean enabled = false;
    public static String serverHost = "10.237.14.141";
}
