// Stands in for DanmakuFlameMaster (master.flame.danmaku: controller, danmaku.model, danmaku.parser, ui.widget; not
// served): bullet comments that fly across a view.
// BaseDanmaku: one comment, its text and looks, when it starts, how long it flies, and tags.
package master.flame.danmaku.danmaku.model;

import android.util.SparseArray;

public class BaseDanmaku {
    /** The text. */
    public CharSequence text;
    /** The text colour. */
    public int textColor;
    /** The text shadow colour (none while its alpha is 0). */
    public int textShadowColor;
    /** The text size in px. */
    public float textSize;
    /** The padding around the text in px. */
    public int padding;
    /** The measured width and height in px (set by the text stuffer's measure). */
    public float paintWidth;
    public float paintHeight;
    /** The sender's user id. */
    public int userId;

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

    public BaseDanmaku(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    /** Sets when it starts, in ms of the view's clock. */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /** Sets how long it flies, in ms; 0 or less ends it at once. */
    public void setDuration(long duration) {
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

    public void setTag(int key, Object tag) {
        tags.put(key, tag);
    }

    public Object getTag(int key) {
        return tags.get(key);
    }
}
