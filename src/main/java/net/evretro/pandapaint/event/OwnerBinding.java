/*
 * Event that binds a danmaku source to its owning DanmuItem and an integer position.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.danmaku.DanmuItem;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class OwnerBinding {

    public DanmuItem owner;

    public int position;

    public BaseDanmaku source;

    /**
     * The source comes first here even though it is declared last, so match arguments by type.
     */
    public OwnerBinding(BaseDanmaku source, DanmuItem owner, int position) {
        this.owner = owner;
        this.position = position;
        this.source = source;
    }
}
