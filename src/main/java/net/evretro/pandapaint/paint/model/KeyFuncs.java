/*
 * Models keyboard shortcut bindings in a form Jackson reads and writes, ignoring unknown JSON
 * properties at every level. KeyFuncs holds a version number and a list of KeyFunc entries. Each
 * entry pairs a list of Key values (a key code and a display name) with one Func (a
 * KeyManager.KeyFuncID and a name). A KeyFunc can sort its keys so modifiers lead, test whether a
 * given key list holds the same codes, and build the text shown for the binding.
 */
package net.evretro.pandapaint.paint.model;

import android.view.KeyEvent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.manager.KeyManager;
import net.evretro.pandapaint.utils.ResourceHelper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyFuncs {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Key {
        private int keyCode;

        public int getKeyCode() {
            return keyCode;
        }

        public String getKeyName() {
            return keyName;
        }

        public void setKeyCode(int keyCode) {
            this.keyCode = keyCode;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        private String keyName;

        public Key() {
        }

        public Key(int keyCode, String keyName) {
            this.keyCode = keyCode;
            this.keyName = keyName;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Func {
        /**
         * Jackson reads and writes enums by constant name by default, so renaming a KeyFuncID
         * constant stops saved bindings from matching it.
         */
        private KeyManager.KeyFuncID funcId;
        private String funcName;

        public Func() {
        }

        public Func(KeyManager.KeyFuncID funcId, String funcName) {
            this.funcId = funcId;
            this.funcName = funcName;
        }

        public KeyManager.KeyFuncID getFuncId() {
            return funcId;
        }

        public String getFuncName() {
            return funcName;
        }

        public void setFuncId(KeyManager.KeyFuncID funcId) {
            this.funcId = funcId;
        }

        public void setFuncName(String funcName) {
            this.funcName = funcName;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class KeyFunc {
        /**
         * Stays null until setKey is called or JSON fills it; equals returns false while it is
         * null.
         */
        private ArrayList<Key> key;
        private Func func;

        // 修饰键排在前面：Ctrl、Shift、Alt，其余按键码降序
        private static Comparator<Key> comparator = new Comparator<Key>() {
            @Override
            public int compare(Key o1, Key o2) {
                int k1 = o1.getKeyCode();
                int k2 = o2.getKeyCode();

                if (k1 == KeyEvent.KEYCODE_CTRL_LEFT) {
                    k1 = 3000;
                } else if (k1 == KeyEvent.KEYCODE_SHIFT_LEFT) {
                    k1 = 2000;
                } else if (k1 == KeyEvent.KEYCODE_ALT_LEFT) {
                    k1 = 1000;
                }
                if (k2 == KeyEvent.KEYCODE_CTRL_LEFT) {
                    k2 = 3000;
                } else if (k2 == KeyEvent.KEYCODE_SHIFT_LEFT) {
                    k2 = 2000;
                } else if (k2 == KeyEvent.KEYCODE_ALT_LEFT) {
                    k2 = 1000;
                }
                // Equal mapped values return 0, and Collections.sort is stable, so such keys keep
                // their existing relative order.
                if (k1 == k2)
                    return 0;
                return k1 > k2 ? -1 : 1;
            }
        };

        public KeyFunc() {
        }

        /**
         * Compares two key lists as sets of codes, ignoring order and names. The sizes must match,
         * and each stored code must appear in keys. Example: stored Ctrl+S against a given S, Ctrl
         * gives true. This takes a list, so it overloads rather than overrides Object.equals;
         * collections and maps never call it.
         */
        public boolean equals(ArrayList<Key> keys) {
            if (keys != null && key != null) {
                if (keys.size() != key.size())
                    return false;
                for (Key k : key) {
                    boolean flag = true;
                    for (Key i : keys) {
                        if (i.getKeyCode() == k.getKeyCode()) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag)
                        return false;
                }
                return true;
            }
            return false;
        }

        public Func getFunc() {
            return func;
        }

        public ArrayList<Key> getKey() {
            return key;
        }

        /**
         * With no keys, type 0 gives the click-to-set prompt and any other type the not-set text.
         * Otherwise the key names are joined in list order, with a decoded separator between them
         * and none after the last.
         */
        public String getKeysName(int type) {
            if (key.isEmpty()) {
                if (type == 0) {
                    return ResourceHelper.getString(R.string.click_setting);
                }
                return ResourceHelper.getString(R.string.not_setting);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < key.size(); i++) {
                    stringBuilder.append(key.get(i).getKeyName());
                    if (i != key.size() - 1)
                        stringBuilder.append(StringDecoder.decode("UEpO"));
                }
                return stringBuilder.toString();
            }
        }

        public void setFunc(Func func) {
            this.func = func;
        }

        public void setKey(ArrayList<Key> key) {
            this.key = key;
        }

        /**
         * Sorts the stored list in place, which changes the order getKeysName later joins.
         */
        public void sortKey() {
            Collections.sort(key, comparator);
        }
    }

    /**
     * Has no initializer, so it stays null until setAllKeyFunc is called or JSON supplies it.
     */
    private ArrayList<KeyFunc> allKeyFunc;
    private int ver;

    public ArrayList<KeyFunc> getAllKeyFunc() {
        return allKeyFunc;
    }

    public int getVer() {
        return ver;
    }

    public void setAllKeyFunc(ArrayList<KeyFunc> user) {
        this.allKeyFunc = user;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

}
