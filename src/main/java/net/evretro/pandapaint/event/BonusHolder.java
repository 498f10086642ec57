/*
 * Event that carries one BonusExtra reference passed to the constructor.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.net.bean.BonusExtra;

public class BonusHolder {

    public BonusExtra bonus;

    public BonusHolder(BonusExtra bonus) {
        this.bonus = bonus;
    }

}
