// Stands in for DanmakuFlameMaster (master.flame.danmaku and its shortened packages OooO0OO.OooO00o.OooO00o.*, not
// served): bullet comments that fly across a view.
// OooO0o is its BaseDanmaku: one comment, its text and looks, when it starts, how long it flies, and tags.
package OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o;

import android.util.SparseArray;

public class OooO0o {
    /** The text. */
    public CharSequence OooO0OO_4;
    /** The text colour. */
    public int OooO0o;
    /** The text shadow colour (none while its alpha is 0). */
    public int OooO0oO;
    /** The text size in px. */
    public float OooOO0O;
    /** The padding around the text in px. */
    public int OooOOO0;
    /** The measured width and height in px (set by the text stuffer's measure). */
    public float OooOOOO;
    public float OooOOOo;
    /** The sender's user id. */
    public int OooOoOO;

    public final int type;
    private long time;
    private long duration;
    private final SparseArray<Object> tags = new SparseArray<>();

    // layout state kept by the view
    public boolean measured;
    public boolean shown;
    public int line = -1;
    public float x;
    public float y;

    public OooO0o(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    /** Sets when it starts, in ms of the view's clock. */
    public void OooOooO(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /** Sets how long it flies, in ms; 0 or less ends it at once. */
    public void OooOooo(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isOver(long now) {
        return duration <= 0 || now >= time + duration;
    }

    public boolean isOnScreen(long now) {
        return now >= time && !isOver(now);
    }

    public void OooOoo(int key, Object tag) {
        tags.put(key, tag);
    }

    public Object OooOO0(int key) {
        return tags.get(key);
    }
}
