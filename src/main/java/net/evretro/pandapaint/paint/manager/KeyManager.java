/*
 * KeyManager is a single app-wide object that keeps the shortcut bindings, the keys held now and
 * the function they resolve to. The constructor reads the bindings from a JSON file in the app's
 * files folder with Jackson. It falls back to built-in defaults when the file is missing,
 * unreadable, has no binding list or carries another version. Key presses and releases go through
 * pressKey and releaseKey, and resolveFunc then matches the held list against every binding. The
 * result stays in currentFuncId until the next resolveFunc or resetState.
 */
package net.evretro.pandapaint.paint.manager;

import android.view.KeyEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.model.KeyFuncs;
import net.evretro.pandapaint.utils.ResourceHelper;

/**
 * Keyboard and mouse shortcuts of the canvas: the key combination bound to each function (kept in a
 * JSON file), the keys held down now and the function they make up.
 */
public class KeyManager {

    /**
     * NONE is what currentFuncId holds whenever the held keys match no binding.
     */
    public enum KeyFuncID {
        NONE,
        UNDO,
        REDO,
        BRUSH_SIZE_INCREASE,
        BRUSH_SIZE_DECREASE,
        ZOOM_IN,
        ZOOM_OUT,
        SCALE_CANVAS
    }

    /**
     * Saved inside the file; a file with any other ver is replaced by the defaults, so changing
     * this number discards every saved binding.
     */
    private static final int VERSION = 1;
    private static final String FILE_NAME = "key_funcs.json";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static KeyManager instance;

    public float mouseX;
    public float mouseY;

    private KeyFuncs keyFuncs;
    /**
     * Key codes in the order they were pressed; pressKey adds each code once, so key repeats add
     * nothing.
     */
    private final ArrayList<Integer> pressedKeys = new ArrayList<>();
    private KeyFuncID currentFuncId = KeyFuncID.NONE;

    public static synchronized KeyManager getInstance() {
        if (instance == null) {
            instance = new KeyManager();
        }
        return instance;
    }

    private KeyManager() {
        keyFuncs = load();
        // The defaults chosen here are not written to the file; only saveKeyFunc calls save.
        if (keyFuncs == null || keyFuncs.getAllKeyFunc() == null || keyFuncs.getVer() != VERSION) {
            keyFuncs = defaults();
        }
    }

    private static File file() {
        return new File(DrawApplication.getInstance().getFilesDir(), FILE_NAME);
    }

    /**
     * Gives null both for a missing file and for a parse failure, so the constructor treats them
     * alike.
     */
    private static KeyFuncs load() {
        File f = file();
        if (!f.exists()) {
            return null;
        }
        try {
            return new ObjectMapper().readValue(f, KeyFuncs.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A failed write is printed and ignored; the bindings in memory have still changed.
     */
    private void save() {
        try {
            new ObjectMapper().writeValue(file(), keyFuncs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static KeyFuncs.KeyFunc keyFunc(KeyFuncID id, int nameRes, int... keyCodes) {
        KeyFuncs.KeyFunc keyFunc = new KeyFuncs.KeyFunc();
        keyFunc.setFunc(new KeyFuncs.Func(id, ResourceHelper.getString(nameRes)));
        ArrayList<KeyFuncs.Key> keys = new ArrayList<>();
        for (int keyCode : keyCodes) {
            keys.add(new KeyFuncs.Key(keyCode, keyName(keyCode)));
        }
        keyFunc.setKey(keys);
        keyFunc.sortKey();
        return keyFunc;
    }

    private static KeyFuncs defaults() {
        ArrayList<KeyFuncs.KeyFunc> all = new ArrayList<>();
        // For example, UNDO is left Ctrl plus Z.
        all.add(keyFunc(KeyFuncID.UNDO, R.string.key_func_undo, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_Z));
        all.add(keyFunc(KeyFuncID.REDO, R.string.key_func_redo, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_Y));
        all.add(keyFunc(KeyFuncID.BRUSH_SIZE_INCREASE, R.string.key_func_brush_size_increase, KeyEvent.KEYCODE_RIGHT_BRACKET));
        all.add(keyFunc(KeyFuncID.BRUSH_SIZE_DECREASE, R.string.key_func_brush_size_decrease, KeyEvent.KEYCODE_LEFT_BRACKET));
        all.add(keyFunc(KeyFuncID.ZOOM_IN, R.string.key_func_zoom_in, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_EQUALS));
        all.add(keyFunc(KeyFuncID.ZOOM_OUT, R.string.key_func_zoom_out, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_MINUS));
        // SCALE_CANVAS is left Alt on its own.
        all.add(keyFunc(KeyFuncID.SCALE_CANVAS, R.string.key_func_scale_canvas, KeyEvent.KEYCODE_ALT_LEFT));
        KeyFuncs funcs = new KeyFuncs();
        funcs.setVer(VERSION);
        funcs.setAllKeyFunc(all);
        return funcs;
    }

    /**
     * keyCodeToString gives names such as "KEYCODE_Z"; substring(8) drops the eight-character
     * prefix, leaving "Z".
     */
    private static String keyName(int keyCode) {
        String name = KeyEvent.keyCodeToString(keyCode);
        return name.startsWith("KEYCODE_") ? name.substring(8) : name;
    }

    public KeyFuncs getKeyFuncs() {
        return keyFuncs;
    }

    public KeyFuncs.KeyFunc getKeyFunc(KeyFuncID funcId) {
        for (KeyFuncs.KeyFunc keyFunc : keyFuncs.getAllKeyFunc()) {
            if (keyFunc.getFunc() != null && keyFunc.getFunc().getFuncId() == funcId) {
                return keyFunc;
            }
        }
        // A function with no binding gets a new entry with an empty name and an empty key list, so
        // callers need no null check.
        KeyFuncs.KeyFunc empty = new KeyFuncs.KeyFunc();
        empty.setFunc(new KeyFuncs.Func(funcId, ""));
        empty.setKey(new ArrayList<>());
        return empty;
    }

    /**
     * Binds the keys of keyFunc to its function; another function bound to the same keys loses them.
     */
    public void saveKeyFunc(KeyFuncs.KeyFunc keyFunc) {
        ArrayList<KeyFuncs.KeyFunc> all = keyFuncs.getAllKeyFunc();
        for (int i = 0; i < all.size(); i++) {
            KeyFuncs.KeyFunc old = all.get(i);
            // A match on the function id replaces the entry at the same position, and the loop
            // goes on to check the rest.
            if (old.getFunc().getFuncId() == keyFunc.getFunc().getFuncId()) {
                all.set(i, keyFunc);
            } else if (!keyFunc.getKey().isEmpty() && old.equals(keyFunc.getKey())) {
                old.setKey(new ArrayList<>());
            }
        }
        save();
    }

    /**
     * Whether the key is one a shortcut can be made of (it has a name and is no system key).
     */
    public boolean isHandledKey(int keyCode, KeyEvent event) {
        // True exactly when getKey accepts the code.
        return getKey(keyCode) != null;
    }

    public boolean isBindableKey(int keyCode) {
        return keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU;
    }

    public KeyFuncs.Key getKey(int keyCode) {
        // Rejects unknown and lower codes, Home, Power, both volume keys and codes above the
        // platform's highest key code.
        if (keyCode <= KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_POWER || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode > KeyEvent.getMaxKeyCode()) {
            return null;
        }
        return new KeyFuncs.Key(keyCode, keyName(keyCode));
    }

    /**
     * Whether the key belongs to a bound shortcut.
     */
    public boolean isMappedKey(int keyCode, KeyEvent event) {
        for (KeyFuncs.KeyFunc keyFunc : keyFuncs.getAllKeyFunc()) {
            if (keyFunc.getKey() == null) {
                continue;
            }
            for (KeyFuncs.Key key : keyFunc.getKey()) {
                if (key.getKeyCode() == keyCode) {
                    return true;
                }
            }
        }
        return false;
    }

    public void pressKey(int keyCode) {
        if (!pressedKeys.contains(keyCode)) {
            pressedKeys.add(keyCode);
        }
    }

    public void releaseKey(int keyCode) {
        // Integer.valueOf selects remove(Object) rather than remove(int index); releasing code 54
        // would otherwise remove whatever sits at position 54.
        pressedKeys.remove(Integer.valueOf(keyCode));
    }

    /**
     * A read-only view that still shows later presses and releases.
     */
    public List<Integer> getPressedKeys() {
        return Collections.unmodifiableList(pressedKeys);
    }

    public void clearPressedKeys() {
        pressedKeys.clear();
    }

    public void onKeyPressed(int keyCode) {
        pressKey(keyCode);
    }

    public void onKeyReleased(int keyCode) {
        releaseKey(keyCode);
    }

    /**
     * Picks the function whose keys are exactly the keys held down now (the last one being keyCode).
     */
    public void resolveFunc(int keyCode) {
        // The held codes become named Key objects so they can be compared with the bindings.
        ArrayList<KeyFuncs.Key> held = new ArrayList<>();
        for (int code : pressedKeys) {
            held.add(new KeyFuncs.Key(code, keyName(code)));
        }
        // Cleared before the search so that no match also drops the previously resolved function.
        currentFuncId = KeyFuncID.NONE;
        for (KeyFuncs.KeyFunc keyFunc : keyFuncs.getAllKeyFunc()) {
            // The first match in list order wins; bindings without keys are skipped, so an empty
            // held list never matches them.
            if (keyFunc.getKey() != null && !keyFunc.getKey().isEmpty() && keyFunc.equals(held)) {
                currentFuncId = keyFunc.getFunc().getFuncId();
                return;
            }
        }
    }

    public KeyFuncID getCurrentFuncId() {
        return currentFuncId;
    }

    /**
     * Clears only the resolved function; the held keys stay until released or cleared with
     * clearPressedKeys.
     */
    public void resetState() {
        currentFuncId = KeyFuncID.NONE;
    }
}
