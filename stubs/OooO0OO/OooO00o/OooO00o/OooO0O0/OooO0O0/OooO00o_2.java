// Stands in for DanmakuFlameMaster (master.flame.danmaku and its shortened packages OooO0OO.OooO00o.OooO00o.*, not
// served): bullet comments that fly across a view.
// OooO00o_2 is its BaseDanmakuParser: gives the comments a view starts with.
package OooO0OO.OooO00o.OooO00o.OooO0O0.OooO0O0;

import OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o.OooOo;

public abstract class OooO00o_2 {
    private OooOo danmakus;

    protected abstract OooOo OooO0o0();

    public OooOo getDanmakus() {
        if (danmakus == null) {
            danmakus = OooO0o0();
        }
        return danmakus;
    }
}
