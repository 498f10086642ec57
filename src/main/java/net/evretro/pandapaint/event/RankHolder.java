/*
 * Event that carries one integer rank set at construction.
 */
package net.evretro.pandapaint.event;

public class RankHolder {

    public int rank;

    public RankHolder(int rank) {
        this.rank = rank;
    }

}
