// Stands in for DanmakuFlameMaster (master.flame.danmaku: controller, danmaku.model, danmaku.parser, ui.widget; not
// served): bullet comments that fly across a view.
// DanmakuFactory makes comments of a type with the flying time the context sets.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    /** The time a comment takes to cross the view at speed factor 1. */
    public static final long BASE_DURATION = 3800;

    /** A comment of the type (1: right to left), null for a type it doesn't know. */
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        if (type != 1) {
            return null;
        }
        return new BaseDanmaku(type, (long) (BASE_DURATION * context.scrollSpeedFactor));
    }
}
