/*
 * Holds a list of config entries, starting empty; the list is a public field and getEntries
 * returns that same list.
 */
package com.xiaomi.push;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigBatch implements Serializable {
    public List<ConfigEntry> entries = new ArrayList<>();

    public List<ConfigEntry> getEntries() {
        return entries;
    }
}
