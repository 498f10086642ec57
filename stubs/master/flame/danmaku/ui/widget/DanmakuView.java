// Stands in for DanmakuFlameMaster (master.flame.danmaku: controller, danmaku.model, danmaku.parser, ui.widget; not
// served): bullet comments that fly across a view.
// DanmakuView runs a play clock and flies each comment from the right edge to the left over its duration, on the
// first free line (of the lines its type may use; overlapping when all are busy and its type allows), drawn by the
// context's stuffer. It tells its callback when it is prepared, each clock tick, each comment shown and when all
// have flown by, and its click listener about taps and long presses on comments or on the empty view.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private static final long FRAME_MILLIS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private final GestureDetector gestures;
    private DanmakuContext config = DanmakuContext.create();
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private float clickXOff;
    private float clickYOff;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean finishedReported;
    private long clockBase;
    private long pausedAt;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return clickListener != null;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                IDanmakus hits = hitsAt(e.getX(), e.getY());
                if (hits.size() > 0) {
                    return clickListener.onDanmakuClick(hits);
                }
                return clickListener.onViewClick(DanmakuView.this);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                IDanmakus hits = hitsAt(e.getX(), e.getY());
                if (hits.size() > 0) {
                    clickListener.onDanmakuLongClick(hits);
                }
            }
        });
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener, float xOff, float yOff) {
        clickListener = listener;
        clickXOff = xOff;
        clickYOff = yOff;
        setClickable(listener != null);
    }

    /** Takes the parser's comments and the context; tells the callback when ready. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        config = context;
        danmakus.clear();
        IDanmakus parsed = parser == null ? null : parser.getDanmakus();
        if (parsed != null) {
            for (BaseDanmaku d : parsed) {
                addDanmaku(d);
            }
        }
        prepared = true;
        // This runs prepared() on the main thread, as the ticks below run updateTimer,
        // danmakuShown and drawingFinished; the library calls these callbacks from its own drawing
        // thread.
        handler.post(() -> {
            if (prepared && callback != null) {
                callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Starts the clock from 0. */
    public void start() {
        clockBase = SystemClock.uptimeMillis();
        started = true;
        paused = false;
        finishedReported = false;
        scheduleTick();
    }

    public void pause() {
        if (started && !paused) {
            pausedAt = getCurrentTime();
            paused = true;
            handler.removeCallbacks(ticker);
        }
    }

    public boolean isPaused() {
        return !started || paused;
    }

    public void resume() {
        if (prepared && paused) {
            clockBase = SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            started = true;
            scheduleTick();
        }
    }

    public void seekTo(Long ms) {
        long t = ms == null ? 0 : ms;
        clockBase = SystemClock.uptimeMillis() - t;
        pausedAt = t;
        for (BaseDanmaku d : danmakus) {
            d.shown = false;
            d.line = -1;
        }
        finishedReported = false;
        invalidate();
    }

    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? pausedAt : SystemClock.uptimeMillis() - clockBase;
    }

    public void stop() {
        started = false;
        paused = false;
        prepared = false;
        handler.removeCallbacks(ticker);
        invalidate();
    }

    public void release() {
        stop();
        danmakus.clear();
        callback = null;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // This hides the whole view, so it also stops drawing and taking touches; the library's
        // hide only stops drawing the comments while the view stays visible.
        setVisibility(INVISIBLE);
    }

    /** The drawing cache is a speed-up of the real view's; here every frame is drawn straight, so it changes nothing. */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }
        if (config.duplicateMergingEnabled()) {
            for (BaseDanmaku d : danmakus) {
                if (TextUtils.equals(d.text, danmaku.text) && Math.abs(d.getTime() - danmaku.getTime()) < d.getDuration()) {
                    return;
                }
            }
        }
        int i = danmakus.size();
        while (i > 0 && danmakus.get(i - 1).getTime() > danmaku.getTime()) {
            i--;
        }
        danmakus.add(i, danmaku);
        finishedReported = false;
        if (started && !paused) {
            scheduleTick();
        }
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        danmakus.clear();
        invalidate();
    }

    private void scheduleTick() {
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, FRAME_MILLIS);
    }

    private void tick() {
        if (!started || paused) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        layoutDanmakus(now);
        invalidate();
        boolean allOver = true;
        for (BaseDanmaku d : danmakus) {
            if (!d.isOver(now)) {
                allOver = false;
                break;
            }
        }
        if (allOver && !finishedReported) {
            finishedReported = true;
            if (callback != null) {
                callback.drawingFinished();
            }
        }
        if (started && !paused) {
            handler.postDelayed(ticker, FRAME_MILLIS);
        }
    }

    private void applyPaint(BaseDanmaku d) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(d.textSize * config.textScale());
        paint.setColor(d.textColor);
        if (Color.alpha(d.textShadowColor) > 0) {
            paint.setShadowLayer(3f, 0f, 0f, d.textShadowColor);
        }
    }

    private void layoutDanmakus(long now) {
        int width = getWidth();
        for (BaseDanmaku d : danmakus) {
            if (!d.isOnScreen(now)) {
                continue;
            }
            if (!d.measured) {
                applyPaint(d);
                config.getStuffer().measure(d, paint, false);
            }
            float progress = (now - d.getTime()) / (float) d.getDuration();
            d.x = width - progress * (width + d.paintWidth);
            if (d.line == -1) {
                d.line = pickLine(d, now, width);
                d.y = config.lineMargin() + Math.max(0, d.line) * (d.paintHeight + config.lineMargin());
            }
            if (!d.shown && d.line >= 0) {
                d.shown = true;
                if (callback != null) {
                    callback.danmakuShown(d);
                }
            }
        }
    }

    /**
     * The first line whose last comment has moved fully in from the right edge; else, where the type may overlap, the
     * line freest of them; else -2: the comment is dropped.
     */
    private int pickLine(BaseDanmaku d, long now, int width) {
        int lines = Math.max(1, config.maxLinesOf(d.type, (int) (getHeight() / Math.max(1f, d.paintHeight + config.lineMargin()))));
        float[] tailRight = new float[lines];
        for (int i = 0; i < lines; i++) {
            tailRight[i] = Float.NEGATIVE_INFINITY;
        }
        for (BaseDanmaku o : danmakus) {
            if (o != d && o.line >= 0 && o.line < lines && o.type == d.type && o.isOnScreen(now)) {
                tailRight[o.line] = Math.max(tailRight[o.line], o.x + o.paintWidth);
            }
        }
        int best = 0;
        for (int i = 0; i < lines; i++) {
            if (tailRight[i] < width - config.lineMargin()) {
                return i;
            }
            if (tailRight[i] < tailRight[best]) {
                best = i;
            }
        }
        return config.overlappingOf(d.type) ? best : -2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        layoutDanmakus(now);
        for (BaseDanmaku d : danmakus) {
            if (d.isOnScreen(now) && d.line >= 0) {
                applyPaint(d);
                config.getStuffer().draw(d, canvas, paint);
            }
        }
    }

    private IDanmakus hitsAt(float x, float y) {
        IDanmakus hits = new Danmakus();
        long now = getCurrentTime();
        RectF rect = new RectF();
        for (BaseDanmaku d : danmakus) {
            if (d.isOnScreen(now) && d.line >= 0) {
                rect.set(d.x - clickXOff, d.y - clickYOff, d.x + d.paintWidth + clickXOff, d.y + d.paintHeight + clickYOff);
                if (rect.contains(x, y)) {
                    hits.add(d);
                }
            }
        }
        return hits;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener != null && gestures.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started && !paused) {
            scheduleTick();
        }
    }
}
