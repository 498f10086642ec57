// Stands in for DanmakuFlameMaster (master.flame.danmaku: controller, danmaku.model, danmaku.parser, ui.widget; not
// served): bullet comments that fly across a view.
// DrawHandler: the callers use only its Callback, which the view calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        /** The view has its comments and can start. */
        void prepared();

        /** The clock moved on. */
        void updateTimer(DanmakuTimer timer);

        /** A comment came into sight. */
        void danmakuShown(BaseDanmaku danmaku);

        /** Every comment there is has flown by. */
        void drawingFinished();
    }
}
