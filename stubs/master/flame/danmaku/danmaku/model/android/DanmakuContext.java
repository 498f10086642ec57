// Stands in for DanmakuFlameMaster (master.flame.danmaku: controller, danmaku.model, danmaku.parser, ui.widget; not
// served): bullet comments that fly across a view.
// DanmakuContext holds how comments look and fly: text style, stuffer, speed, text scale, lines and overlapping per
// type, the margin between lines; and the factory that makes comments.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {
    public static final int STYLE_STROKEN = 2;

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    int style;
    float styleValue;
    SimpleTextCacheStuffer stuffer = new SimpleTextCacheStuffer();
    boolean duplicateMerging;
    float scrollSpeedFactor = 1f;
    float textScale = 1f;
    Map<Integer, Integer> maxLines = new HashMap<>();
    Map<Integer, Boolean> overlapping = new HashMap<>();
    int margin;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** The text style (STYLE_STROKEN: outlined) and its value (the outline width). */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        this.style = style;
        this.styleValue = values.length > 0 ? values[0] : 0;
        stuffer.style = style;
        stuffer.strokeWidth = styleValue;
        return this;
    }

    /** The stuffer that measures and draws the comments. */
    public DanmakuContext setCacheStuffer(SimpleTextCacheStuffer stuffer, Object proxy) {
        this.stuffer = stuffer == null ? new SimpleTextCacheStuffer() : stuffer;
        this.stuffer.style = style;
        this.stuffer.strokeWidth = styleValue;
        return this;
    }

    /** Whether equal comments at once are shown as one. */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    /** How much slower than the base a comment crosses (larger is slower). */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    /** The scale of the comments' text size. */
    public DanmakuContext setScaleTextSize(float scale) {
        textScale = scale;
        return this;
    }

    /** The most lines comments of each type use. */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
        maxLines = maxLinesPair == null ? new HashMap<>() : maxLinesPair;
        return this;
    }

    /**
     * Whether comments of each type may overlap when their lines are full (here true lets them overlap; the
     * library's preventOverlapping keeps them apart).
     */
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> overlappingEnablePair) {
        overlapping = overlappingEnablePair == null ? new HashMap<>() : overlappingEnablePair;
        return this;
    }

    /** The margin between lines, in px. */
    public DanmakuContext setDanmakuMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public SimpleTextCacheStuffer getStuffer() {
        return stuffer;
    }

    public boolean duplicateMergingEnabled() {
        return duplicateMerging;
    }

    public float textScale() {
        return textScale;
    }

    public int lineMargin() {
        return margin;
    }

    /** The lines a type may use: its set maximum, else all that fit. */
    public int maxLinesOf(int type, int fit) {
        Integer max = maxLines.get(type);
        return max == null ? fit : Math.min(max, Math.max(1, fit));
    }

    public boolean overlappingOf(int type) {
        Boolean b = overlapping.get(type);
        return b != null && b;
    }
}
