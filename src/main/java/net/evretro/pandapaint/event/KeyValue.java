/*
 * Event that carries one string key and its string value, both stored as given.
 */
package net.evretro.pandapaint.event;

public class KeyValue {

    /**
     * 键
     */
    public String key;

    /**
     * 值
     */
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
