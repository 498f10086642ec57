package net.evretro.pandapaint.event;

import net.evretro.pandapaint.danmaku.DanmuItem;
import OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o.OooO0o;

public class OwnerBinding {

    public DanmuItem owner;

    public int position;

    public OooO0o source;

    /**
     * Source comes first here, but it is assigned last; the assignment order has no effect.
     */
    public OwnerBinding(OooO0o source, DanmuItem owner, int position) {
        this.owner = owner;
        this.position = position;
        this.source = source;
    }
}
