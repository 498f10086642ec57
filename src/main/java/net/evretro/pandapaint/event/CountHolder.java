/*
 * Event type with no fields; only its type is delivered.
 */
package net.evretro.pandapaint.event;

public class CountHolder {

    /**
     * 构造函数，参数不保存
     */
    public CountHolder(int count) {
    }

}
