/*
 * Event carrying two strings, taken in order from the second and third constructor arguments.
 */
package net.evretro.pandapaint.event;

public class TextPair {

    public String first;
    public String second;

    /**
     * 构造函数，code 不保存
     */
    public TextPair(int code, String first, String second) {
        this.first = first;
        this.second = second;
    }

}
