/*
 * Event that carries one HashMap from integer to integer, stored by reference.
 */
package net.evretro.pandapaint.event;

import java.util.HashMap;

public class IntMapHolder {

    public HashMap<Integer, Integer> map;

    public IntMapHolder(HashMap<Integer, Integer> map) {
        this.map = map;
    }
}
