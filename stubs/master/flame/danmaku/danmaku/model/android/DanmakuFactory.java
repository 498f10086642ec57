// Stands in for DanmakuFlameMaster (master.flame.danmaku and its shortened packages OooO0OO.OooO00o.OooO00o.*, not
// served): bullet comments that fly across a view.
// DanmakuFactory makes comments of a type with the flying time the context sets.
package master.flame.danmaku.danmaku.model.android;

import OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o.OooO0o;

public class DanmakuFactory {
    /** The time a comment takes to cross the view at speed factor 1. */
    public static final long BASE_DURATION = 3800;

    /** A comment of the type (1: right to left), null for a type it doesn't know. */
    public OooO0o OooO0Oo(int type, DanmakuContext context) {
        if (type != 1) {
            return null;
        }
        return new OooO0o(type, (long) (BASE_DURATION * context.scrollSpeedFactor));
    }
}
