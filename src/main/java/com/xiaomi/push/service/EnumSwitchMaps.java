/*
 * Lookup tables that turn the ordinal of a ConfigValueType or ConfigType constant into a fixed
 * small case number for switch statements: INT is 1, LONG 2, STRING 3 and BOOLEAN 4; MISC_CONFIG
 * is 1 and PLUGIN_CONFIG 2. Each table is sized to its enum's values().length, and any ordinal not
 * set stays 0, which matches none of these cases.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.ConfigType;
import com.xiaomi.push.ConfigValueType;

class EnumSwitchMaps {
    static final int[] $SwitchMap$com$xiaomi$push$ConfigValueType = new int[ConfigValueType.values().length];
    static final int[] $SwitchMap$com$xiaomi$push$ConfigType;

    static {
        try {
            // Each entry has its own try so that, if the enum at runtime lacks a constant, only
            // that slot stays 0 and the remaining ones are still filled.
            $SwitchMap$com$xiaomi$push$ConfigValueType[ConfigValueType.INT.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$xiaomi$push$ConfigValueType[ConfigValueType.LONG.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$xiaomi$push$ConfigValueType[ConfigValueType.STRING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$xiaomi$push$ConfigValueType[ConfigValueType.BOOLEAN.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) {
        }

        $SwitchMap$com$xiaomi$push$ConfigType = new int[ConfigType.values().length];

        try {
            $SwitchMap$com$xiaomi$push$ConfigType[ConfigType.MISC_CONFIG.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$xiaomi$push$ConfigType[ConfigType.PLUGIN_CONFIG.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }
    }
}
