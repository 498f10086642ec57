package com.xiaomi.push;

/**
 * Which push environment the app talks to: 1 production (the default), 2 sandbox, 3 a regional
 * one. Set with the system property "mipush.env".
 */
public class PushEnvironment {
    public static int getEnvType() {
        try {
            return Integer.parseInt(System.getProperty("mipush.env", "1"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public static boolean isSandbox() {
        return getEnvType() == 2;
    }

    public static boolean isRegional() {
        return getEnvType() == 3;
    }
}
