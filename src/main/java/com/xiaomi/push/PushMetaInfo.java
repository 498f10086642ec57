/*
 * Carries a delivered message's display fields with plain getters; only setId returns this for
 * chaining. The int fields default to 0, and extra stays null until putExtra or a direct
 * assignment fills it.
 */
package com.xiaomi.push;

import java.util.HashMap;
import java.util.Map;

/**
 * What a delivered message shows (title, description, notify type) and its extras.
 */
public class PushMetaInfo extends PushMessage<PushMetaInfo, Object> {
    public String id;
    public String topic;
    public String title;
    public String description;
    public int notifyType;
    public int passThrough;
    public int notifyId;
    /**
     * Null until the first putExtra, so getExtra can return null.
     */
    public Map<String, String> extra;

    public String getId() {
        return id;
    }

    public PushMetaInfo setId(String id) {
        this.id = id;
        return this;
    }

    public String getTopic() {
        return topic;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    /**
     * Creates the map on first use; putting a key that is already there overwrites its value.
     */
    public void putExtra(String key, String value) {
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put(key, value);
    }
}
