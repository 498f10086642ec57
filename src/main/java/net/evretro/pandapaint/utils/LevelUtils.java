/*
 * Maps a level number to a display name, an icon resource and an experience figure. Levels 1–9
 * have their own entries. Levels above 9 reuse level 9's icon and experience but use a separate
 * name entry. Level 0, negative levels and any other unmatched value fall back to the defaults set
 * before each switch.
 */
package net.evretro.pandapaint.utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class LevelUtils {

    public static String getLevelName(int level) {
        String result = StringDecoder.decode("");
        switch (level) {
            case 1:
                result = StringDecoder.decode("");
                break;
            case 2:
                result = StringDecoder.decode("");
                break;
            case 3:
                result = StringDecoder.decode("");
                break;
            case 4:
                result = StringDecoder.decode("");
                break;
            case 5:
                result = StringDecoder.decode("");
                break;
            case 6:
                result = StringDecoder.decode("");
                break;
            case 7:
                result = StringDecoder.decode("");
                break;
            case 8:
                result = StringDecoder.decode("");
                break;
            case 9:
                result = StringDecoder.decode("");
                break;
        }

        // This branch runs after the switch and overrides the default for every level above 9.
        if (level > 9) {
            result = StringDecoder.decode("");
        }
        return result;
    }

    public static int getLevelIcon(int level) {
        // Level 0 and negative levels keep the level-0 icon.
        int result = R.mipmap.ic_level_0;
        switch (level) {
            case 1:
                result = R.mipmap.ic_level_1;
                break;
            case 2:
                result = R.mipmap.ic_level_2;
                break;
            case 3:
                result = R.mipmap.ic_level_3;
                break;
            case 4:
                result = R.mipmap.ic_level_4;
                break;
            case 5:
                result = R.mipmap.ic_level_5;
                break;
            case 6:
                result = R.mipmap.ic_level_6;
                break;
            case 7:
                result = R.mipmap.ic_level_7;
                break;
            case 8:
                result = R.mipmap.ic_level_8;
                break;
            case 9:
                result = R.mipmap.ic_level_9;
                break;
        }

        if (level > 9) {
            result = R.mipmap.ic_level_9;
        }
        return result;
    }

    public static int getLevelExp(int level) {
        // Levels 1 and below keep 100. Example: level 5 gives 4000, and level 12 gives 28800
        // through the check after the switch.
        int exp = 100;
        switch (level) {
            case 2:
                exp = 200;
                break;
            case 3:
                exp = 1000;
                break;
            case 4:
                exp = 2500;
                break;
            case 5:
                exp = 4000;
                break;
            case 6:
                exp = 6000;
                break;
            case 7:
                exp = 10000;
                break;
            case 8:
                exp = 18800;
                break;
            case 9:
                exp = 28800;
                break;
        }
        if (level > 9) {
            exp = 28800;
        }
        return exp;
    }
}
