// Stands in for DanmakuFlameMaster (master.flame.danmaku: controller, danmaku.model, danmaku.parser, ui.widget; not
// served): bullet comments that fly across a view.
// IDanmakuView: the comment view's face, and the listener of taps on it.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.IDanmakus;

public interface IDanmakuView {

    interface OnDanmakuClickListener {
        /** A long press on comments. */
        boolean onDanmakuLongClick(IDanmakus danmakus);

        /** A tap on comments. */
        boolean onDanmakuClick(IDanmakus danmakus);

        /** A tap on the view where no comment is. */
        boolean onViewClick(IDanmakuView view);
    }

    void setOnDanmakuClickListener(OnDanmakuClickListener listener, float xOff, float yOff);
}
