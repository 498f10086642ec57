/*
 * Sets named fields of the system InputMethodManager to null through reflection. A failure on any
 * field turns reflection off for the rest of the process, and later calls return at once.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

import net.evretro.pandapaint.StringDecoder;

public class InputMethodLeakFixer {

    private static boolean reflectionEnabled = true;

    /**
     * 通过反射将InputMethodManager中的字段置空，反射失败后不再尝试
     */
    public static void clearInputMethodLeak(@NonNull final Context context) {
        if (!reflectionEnabled) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(InputMethodManager.class);
        if (inputMethodManager == null) {
            return;
        }
        String[] fields = new String[]{StringDecoder.decode("")};
        for (String fieldName : fields) {
            try {
                Field declaredField = inputMethodManager.getClass().getDeclaredField(fieldName);
                declaredField.setAccessible(true);
                declaredField.set(inputMethodManager, null);
            } catch (Exception e) {
                // The remaining field names in the loop are still tried after a failure, but later
                // calls return immediately.
                reflectionEnabled = false;
            }
        }
    }
}
