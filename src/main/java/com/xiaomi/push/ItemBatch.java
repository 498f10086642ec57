/*
 * A serializable holder of a mutable ConfigItem list that starts empty; the getter returns that
 * same live list, not a copy.
 */
package com.xiaomi.push;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemBatch implements Serializable {
    public List<ConfigItem> items = new ArrayList<>();

    public List<ConfigItem> getItems() {
        return items;
    }
}
