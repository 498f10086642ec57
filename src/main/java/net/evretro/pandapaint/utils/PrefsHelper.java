/*
 * Wraps one private SharedPreferences file, reached through the DrawApplication singleton, behind
 * static getters and setters for app settings. Most methods use a fixed decoded key. The generic
 * methods take the key from the caller. Some keys add the logged-in user's id, or a type number
 * and a name, so each user or type gets its own entry. Every write makes a fresh editor and calls
 * commit(), which writes synchronously on the calling thread. History lists are stored as one
 * delimited string and rebuilt as access-ordered maps.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.theme.UiMode;

public class PrefsHelper {

    private static final String prefsName = StringDecoder.decode("");

    /**
     * Fetched on every call instead of being held in a field. The name and MODE_PRIVATE never
     * vary, so every method here uses the same file.
     */
    private static SharedPreferences getPrefs() {
        return DrawApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean b) {
        return getPrefs().getBoolean(key, b);
    }

    public static float getFloat(String key, float f) {
        return getPrefs().getFloat(key, f);
    }

    public static int getInt(String key, int i) {
        return getPrefs().getInt(key, i);
    }

    public static String getString(String key, String str) {
        return getPrefs().getString(key, str);
    }

    /**
     * Returns 1 when no mode has been stored.
     */
    public static int getDefaultMode() {
        return getPrefs().getInt(StringDecoder.decode(""), 1);
    }

    /**
     * Types 1 and 2 each read their own stored colour and default to black. Any other type returns
     * black without reading storage.
     */
    public static int getColorForType(int type) {
        switch (type) {
            case 1:
                return getPrefs().getInt(StringDecoder.decode(""), Color.BLACK);
            case 2:
                return getPrefs().getInt(StringDecoder.decode(""), Color.BLACK);
            default:
                return Color.BLACK;
        }
    }

    /**
     * The key is a decoded prefix plus the logged-in user's id, or the bare prefix when no user is
     * logged in, so the logged-out state has its own flag. setUserFlag builds the same key.
     */
    public static boolean isUserFlagSet() {
        return getPrefs().getBoolean(StringDecoder.decode("") +
                (AppState.loginUser == null ? "" : AppState.loginUser.getId()), false);
    }

    public static void setUserFlag(boolean value) {
        getEditor().putBoolean(StringDecoder.decode("") +
                (AppState.loginUser == null ? "" : AppState.loginUser.getId()), value).commit();
    }

    /**
     * Rebuilds the history for type 1 or 2 from one stored delimited string. Other types, a
     * missing entry or an empty string give an empty map. Each piece is both key and parsed value,
     * so pieces "12" and "5" give {"12"=12, "5"=5}. Pieces that are not integers are printed and
     * skipped. A repeated piece keeps one entry, which moves to the end because the map is
     * access-ordered.
     */
    public static LinkedHashMap<String, Integer> getHistoryMap(int type) {
        // HashMap is unordered, WeakHashMap is a HashMap with WeakKey,
        // TreeMap is ordered, LinkedHashMap is a normal HashMap
        // plus connecting nodes by a doubly-linked list.
        // LinkedHashMap provides a special constructor to control the order.
        LinkedHashMap<String, Integer> histories = new LinkedHashMap<>(10, 0.75F, true);
        String strHistories = "";
        if (type == 1) {
            strHistories = getPrefs().getString(StringDecoder.decode(""), "");
        } else if (type == 2) {
            strHistories = getPrefs().getString(StringDecoder.decode(""), "");
        }
        // Returning early avoids splitting "", which would yield one empty piece that parseInt
        // rejects.
        if ("".equals(strHistories)) {
            return histories;
        }
        // String.split treats the decoded delimiter as a regular expression and drops trailing
        // empty pieces.
        String[] hisSplits = strHistories.split(StringDecoder.decode(""));
        for (String his : hisSplits) {
            try {
                histories.put(his, Integer.parseInt(his));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return histories;
    }

    /**
     * Writes the keys in iteration order, joined by the delimiter, and ignores the values. With an
     * access-ordered map from getHistoryMap, the least recently used key comes first. For example,
     * keys "3" and "8" give "3", the delimiter, then "8", with no trailing delimiter. An empty map
     * stores "", which getHistoryMap reads back as empty. Types other than 1 and 2 write nothing.
     */
    public static void setHistory(LinkedHashMap<String, Integer> histories, int type) {
        String his = "";
        Set<String> keySet = histories.keySet();
        Iterator<String> keySetIterator = keySet.iterator();
        int i = 0;
        while (keySetIterator.hasNext()) {
            his += keySetIterator.next();
            // The delimiter follows every key except the last. i counts the keys already appended.
            if (i != keySet.size() - 1) {
                his += StringDecoder.decode("");
            }
            i++;
        }
        if (type == 1) {
            getEditor().putString(StringDecoder.decode(""), his).commit();
        } else if (type == 2) {
            getEditor().putString(StringDecoder.decode(""), his).commit();
        }
    }

    /**
     * Types other than 1 and 2 return without writing.
     */
    public static void setModeValue(int value, int type) {
        switch (type) {
            case 1:
                getEditor().putInt(StringDecoder.decode(""), value).commit();
                return;
            case 2:
                getEditor().putInt(StringDecoder.decode(""), value).commit();
                return;
            default:
                return;
        }
    }

    /**
     * Uses 4 when nothing is stored. The stored number goes to forNumber with no range check here;
     * setLineType writes it with getNumber.
     */
    public static DrawModel.DrawLine.LineType getLineType() {
        int num = getPrefs().getInt(StringDecoder.decode(""), 4);
        return DrawModel.DrawLine.LineType.forNumber(num);
    }

    public static void setLineType(DrawModel.DrawLine.LineType type) {
        getEditor().putInt(StringDecoder.decode(""), type.getNumber()).commit();
    }

    public static boolean isFlagFour() {
        return getPrefs().getBoolean(StringDecoder.decode(""), false);
    }

    public static boolean isFlagThree() {
        return getPrefs().getBoolean(StringDecoder.decode(""), false);
    }

    /**
     * The key is a prefix, the type, a second decoded string, then the name, so type 2 with "x"
     * and type 3 with "x" are separate entries. setKeyOption builds the same key.
     */
    public static boolean isKeyOptionSet(int type, String name) {
        return getPrefs().getBoolean(StringDecoder.decode("") + type + StringDecoder.decode("") +
                name, false);
    }

    public static void setKeyOption(boolean value, int type, String name) {
        getEditor().putBoolean(StringDecoder.decode("") + type + StringDecoder.decode("") +
                name, value).commit();
    }

    public static void setString(String key, String value) {
        getEditor().putString(key, value).commit();
    }

    public static boolean isFlagOne() {
        return getPrefs().getBoolean(StringDecoder.decode(""), false);
    }

    public static boolean isFlagTwo() {
        return getPrefs().getBoolean(StringDecoder.decode(""), false);
    }

    public static boolean isFeatureEnabled() {
        return getPrefs().getBoolean(StringDecoder.decode(""), false);
    }

    public static String getPrimaryString() {
        return getPrefs().getString(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    public static void setIntValue(int value) {
        getEditor().putInt(StringDecoder.decode(""), value).commit();
    }

    /**
     * Requires a logged-in user. AppState.loginUser is dereferenced without a null check, here and
     * in setUserInt, isUserOptionOn and setUserOption, so these throw NullPointerException when it
     * is null.
     */
    public static int getCurrentUserInt() {
        return getPrefs().getInt(StringDecoder.decode("") + AppState.loginUser.getId(), 0);
    }

    public static void setUserInt(int value) {
        getEditor().putInt(StringDecoder.decode("") + AppState.loginUser.getId(), value).commit();
    }

    /**
     * Defaults to 10000. getLong throws ClassCastException if the key holds a value of another
     * type.
     */
    public static long getTimeout() {
        return getPrefs().getLong(StringDecoder.decode(""), 10000L);
    }

    public static void setBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).commit();
    }

    public static void setStringA(String value) {
        getEditor().putString(StringDecoder.decode(""), value).commit();
    }

    public static void setFlagB(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static void setFlagC(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static void setFlagD(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static void setFlagE(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static void setFlagF(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static void setFlagG(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static void setFlagH(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static void setFlagI(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static void setTimeout(long value) {
        getEditor().putLong(StringDecoder.decode(""), value).commit();
    }

    /**
     * Stores the enum's ordinal, so reordering the UiMode constants changes which mode a saved
     * number means. The default is the ordinal of DEFAULT.
     */
    public static int getUiMode() {
        return getPrefs().getInt(StringDecoder.decode(""), UiMode.DEFAULT.ordinal());
    }

    public static void setUiMode(UiMode uiMode) {
        getEditor().putInt(StringDecoder.decode(""), uiMode.ordinal()).commit();
    }

    /**
     * Unlike most flags here, this defaults to true when unset.
     */
    public static boolean isOptionOn() {
        return getPrefs().getBoolean(StringDecoder.decode(""), true);
    }

    public static void setFlagA(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    /**
     * Also defaults to true when unset.
     */
    public static boolean isOptionTwoOn() {
        return getPrefs().getBoolean(StringDecoder.decode(""), true);
    }

    public static String getSecondaryString() {
        return getPrefs().getString(StringDecoder.decode(""),
                StringDecoder.decode(""));
    }

    public static boolean isUserOptionOn() {
        return getPrefs().getBoolean(StringDecoder.decode("") + AppState.loginUser.getId(), false);
    }

    public static void setUserOption(boolean value) {
        getEditor().putBoolean(StringDecoder.decode("") + AppState.loginUser.getId(), value).commit();
    }

    public static String getStringValue() {
        return getPrefs().getString(StringDecoder.decode(""), "");
    }

    public static String getStringOrEmpty() {
        return getPrefs().getString(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    public static void setStringB(String value) {
        getEditor().putString(StringDecoder.decode(""), value).commit();
    }

    public static void setFloat(String key, float value) {
        getEditor().putFloat(key, value).commit();
    }

    public static void setInt(String key, int value) {
        getEditor().putInt(key, value).commit();
    }

    public static void setStringC(String value) {
        getEditor().putString(StringDecoder.decode(""), value).commit();
    }

    public static String getTertiaryString() {
        return getPrefs().getString(StringDecoder.decode(""),
                StringDecoder.decode(""));
    }

    public static void setStringD(String value) {
        getEditor().putString(StringDecoder.decode(""), value).commit();
    }

    /**
     * 读取时值的类型不符则返回默认值
     */
    public static boolean getBoolean4(String key, boolean b) {
        try {
            return getPrefs().getBoolean(key, b);
        } catch (ClassCastException e) {
            return b;
        }
    }

    /**
     * Uses the same fallback as getBoolean4. Unlike getInt, a stored value of another type returns
     * the default.
     */
    public static int getInt2(String key, int i) {
        try {
            return getPrefs().getInt(key, i);
        } catch (ClassCastException e) {
            return i;
        }
    }

    /**
     * Float version of the same fallback.
     */
    public static float getFloat2(String key, float f) {
        try {
            return getPrefs().getFloat(key, f);
        } catch (ClassCastException e) {
            return f;
        }
    }

    /**
     * String version of the same fallback.
     */
    public static String getString4(String key, String str) {
        try {
            return getPrefs().getString(key, str);
        } catch (ClassCastException e) {
            return str;
        }
    }

    public static void setAgreedTopicRule(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static void setRatingTestStarted(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static boolean isWebLogEnabled() {
        return getPrefs().getBoolean(StringDecoder.decode(""), false);
    }

    public static void setWebLogEnabled(boolean value) {
        getEditor().putBoolean(StringDecoder.decode(""), value).commit();
    }

    public static void setStringValue(String value) {
        getEditor().putString(StringDecoder.decode(""), value).commit();
    }

    /**
     * Each setter makes and commits its own editor, so two setters called in a row are two
     * separate disk writes, not one batch.
     */
    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }
}
