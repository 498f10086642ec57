/*
 * Event carrying a list of integers, built from a whole list or from one value.
 */
package net.evretro.pandapaint.event;

import java.util.ArrayList;
import java.util.List;

public class IntList {

    private List<Integer> values;

    public IntList(List<Integer> values) {
        // Keeps the caller's list reference itself, so outside changes show through getValues.
        this.values = values;
    }

    public List<Integer> getValues() {
        return values;
    }

    /**
     * 构造函数, 存入单个值
     */
    public IntList(Integer value) {
        // Always a fresh one-element list; a null value yields a list holding one null.
        values = new ArrayList<>();
        values.add(value);
    }
}
