// Stands in for DanmakuFlameMaster (master.flame.danmaku: controller, danmaku.model, danmaku.parser, ui.widget; not
// served): bullet comments that fly across a view.
// DanmakuTimer: the play clock the view reports.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    public long update(long millis) {
        long last = currMillisecond;
        currMillisecond = millis;
        return millis - last;
    }
}
