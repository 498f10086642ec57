// Stands in for DanmakuFlameMaster (master.flame.danmaku and its shortened packages OooO0OO.OooO00o.OooO00o.*, not
// served): bullet comments that fly across a view.
// OooOO0 is its DanmakuTimer: the play clock the view reports.
package OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o;

public class OooOO0 {
    public long currMillisecond;

    public long update(long millis) {
        long last = currMillisecond;
        currMillisecond = millis;
        return millis - last;
    }
}
