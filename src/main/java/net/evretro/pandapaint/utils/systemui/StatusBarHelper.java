/*
 * Switches an activity's status bar between dark and light icon styling, picking a mechanism from
 * the value that RomDetector.getRomType returns. Types 1 and 2 reach into the window or its layout
 * params through reflection, type 3 uses the platform system UI flag, and type 4 changes nothing.
 * Each call repeats ROM detection, including its shell command. The dispatcher discards the
 * boolean results of the reflective helpers.
 */
package net.evretro.pandapaint.utils.systemui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.evretro.pandapaint.StringDecoder;

// 状态栏色调
public class StatusBarHelper {

    private static void setLightStatusBarFlag(Activity activity, boolean dark) {
        View decorView = activity.getWindow().getDecorView();
        // A single value passed to setSystemUiVisibility replaces the whole visibility mask, so
        // both branches also drop any other system UI flags already set on the decor view.
        if (dark) {
            // Below API 23 this flag is unavailable, so asking for dark icons there leaves the bar
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            decorView.setSystemUiVisibility(0);
        }
    }

    /**
     * 通过修改window的LayoutParams 来修改状态栏字体颜色
     */
    private static boolean setLightStatusBarByLayoutParams(Activity activity, boolean dark) {
        boolean result = true;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field bitField = WindowManager.LayoutParams.class.getDeclaredField(StringDecoder.decode(""));
                Field flagsField = WindowManager.LayoutParams.class.getDeclaredField(StringDecoder.decode(""));
                bitField.setAccessible(true);
                flagsField.setAccessible(true);
                // The bit comes from a static field, so the receiver is null; the flag word comes
                // from this window's params. Dark ORs the bit in and light masks it out. For
                // example, flags 0b0100 with bit 0b0001 become 0b0101, and then 0b0100 again.
                int bit = bitField.getInt(null);
                int value = flagsField.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                flagsField.setInt(lp, value);
                // The window applies the modified flags only once the params are passed back
                // through setAttributes.
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                // Any reflection failure, such as a missing field or denied access, returns false
                // before setAttributes is reached.
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    public static void setLightStatusBar(Activity activity, boolean lightStatusBar) {
        int romType = RomDetector.getRomType();
        switch (romType) {
            case 1:
                setLightStatusBarByWindowMethod(activity, lightStatusBar);
                break;
            case 2:
                setLightStatusBarByLayoutParams(activity, lightStatusBar);
                break;
            case 3:
                setLightStatusBarFlag(activity, lightStatusBar);
                break;
            case 4:
                break;
        }
    }

    /**
     * 通过反射调用window的方法来修改状态栏字体颜色
     */
    private static boolean setLightStatusBarByWindowMethod(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        Class<? extends Window> clazz = window.getClass();
        try {
            Class<?> flagClass = Class.forName(StringDecoder.decode(""));
            // The field is static, so getInt ignores the class object passed as the receiver.
            int flag = flagClass.getField(StringDecoder.decode("")).getInt(flagClass);
            Method method = clazz.getMethod(StringDecoder.decode(""), int.class, int.class);
            // The second argument is always flag; the first is flag for dark and 0 otherwise.
            method.invoke(activity.getWindow(), dark ? flag : 0, flag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
