// Stands in for DanmakuFlameMaster (master.flame.danmaku and its shortened packages OooO0OO.OooO00o.OooO00o.*, not
// served): bullet comments that fly across a view.
// IDanmakuView: the comment view's face, and the listener of taps on it.
package master.flame.danmaku.controller;

import OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o.OooOo;

public interface IDanmakuView {

    interface OnDanmakuClickListener {
        /** A long press on comments. */
        boolean o00000oO(OooOo danmakus);

        /** A tap on comments. */
        boolean OooOOO(OooOo danmakus);

        /** A tap on the view where no comment is. */
        boolean o0000Ooo(IDanmakuView view);
    }

    void setOnDanmakuClickListener(OnDanmakuClickListener listener, float xOff, float yOff);
}
