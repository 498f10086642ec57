/*
 * Keeps at most three adapter views as children, added from the deepest to the top, so item 0 is
 * drawn last. Each view is scaled down and shifted lower the further it is from the top. Layout
 * rebuilds the children only when dataChanged is set, by the adapter observer, setAdapter or the
 * end of a fling. Any other layout pass only re-measures and repositions the existing children. A
 * drag or swipeRight runs a fling animation; while it runs, layout is skipped. At the end the
 * fling reports the exit side, then onRemoveFirst, and relies on the listener to drop item 0 so
 * the next rebuild shows the next card. Touch handling shares downX, downY and dragging between
 * the intercept and touch methods.
 */
package net.evretro.pandapaint.view.SwipeCard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A stack of cards from an adapter: item 0 lies on top, the next ones peek out below it. The top
 * card can be flung left or right (by a drag when swiping is on, or by swipeRight); the
 * listener then hears which side it left by and removes item 0 from the adapter.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    /**
     * For each fling, onLeftCardExit or onRightCardExit comes first and onRemoveFirst after it.
     * onAboutToEmpty fires after each rebuild while the adapter holds six items or fewer. onScroll
     * gets a drag progress clamped to -1..1 and the vertical offset.
     */
    public interface OnSwipeListener {
        void onRemoveFirst();

        void onLeftCardExit(Object item);

        void onRightCardExit(Object item);

        void onAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgress, float scrollY);
    }

    public interface OnItemClickListener {
        void onItemClicked(MotionEvent event, View v, Object dataObject);
    }

    /**
     * MAX_VISIBLE caps the children, MIN_ADAPTER_STACK is the count at or below which
     * onAboutToEmpty fires, and OFFSET_STEP is the shrink and drop per level below the top.
     */
    private static final int MAX_VISIBLE = 3;
    private static final int MIN_ADAPTER_STACK = 6;
    private static final float OFFSET_STEP = 0.04f;

    private Adapter adapter;
    private OnSwipeListener flingListener;
    private OnItemClickListener itemClickListener;
    private boolean isNeedSwipe = true;
    /**
     * Set while onLayout adds or places children, so their layout requests do not start another
     * pass.
     */
    private boolean inLayout;
    /**
     * True from the start of a fling animation until its end listener runs; it blocks new flings,
     * touch handling and layout.
     */
    private boolean flinging;
    /**
     * The view for item 0, or null when there are no cards or item 0's view is GONE; many methods
     * treat null as nothing to swipe.
     */
    private View topCard;
    // 数据变化后才重新取卡片，子View请求布局时只重新摆放
    private boolean dataChanged = true;

    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Horizontal movement must exceed this platform distance before a touch counts as a drag.
     */
    private final int touchSlop;

    /**
     * Both callbacks only mark the data stale and ask for layout; the actual rebuild waits for
     * onLayout.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsNeedSwipe(boolean needSwipe) {
        this.isNeedSwipe = needSwipe;
    }

    public void setFlingListener(OnSwipeListener listener) {
        this.flingListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Moves the observer from the old adapter to the new one, so a replaced adapter no longer
        // triggers rebuilds.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return topCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void requestLayout() {
        // Drops requests made while children are being added, which would otherwise schedule a
        // fresh layout from inside this one.
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // During a fling the stack is left untouched; the end listener sets dataChanged so the
        // rebuild happens once the animation is done.
        if (adapter == null || flinging) {
            return;
        }
        inLayout = true;
        // Children are ordered deepest first, so child j is placed at depth children-1-j; with
        // three children, child 2 is the top at depth 0.
        if (!dataChanged) {
            int children = getChildCount();
            for (int j = 0; j < children; j++) {
                placeCard(getChildAt(j), children - 1 - j);
            }
            inLayout = false;
            return;
        }
        dataChanged = false;
        // Views are built with a null convertView after removal, so every rebuild asks the adapter
        // for new views.
        removeAllViewsInLayout();
        topCard = null;
        int count = Math.min(adapter.getCount(), MAX_VISIBLE);
        // 从最底下一张开始添加，第0项最后添加，位于最上层
        for (int i = count - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            // A GONE view is left out, and if it is item 0, topCard stays null, which disables
            // swiping and clicks.
            if (card.getVisibility() == GONE) {
                continue;
            }
            addCard(card, i);
            if (i == 0) {
                topCard = card;
            }
        }
        inLayout = false;
        if (flingListener != null && adapter.getCount() <= MIN_ADAPTER_STACK) {
            flingListener.onAboutToEmpty(adapter.getCount());
        }
    }

    private void addCard(View card, int index) {
        ViewGroup.LayoutParams lp = card.getLayoutParams();
        // Reuses FrameLayout params as they are, copies the width and height of any other params,
        // and uses MATCH_PARENT in both directions when the view has none.
        FrameLayout.LayoutParams params = lp instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) lp
                : new FrameLayout.LayoutParams(lp == null ? LayoutParams.MATCH_PARENT : lp.width,
                lp == null ? LayoutParams.MATCH_PARENT : lp.height);
        // The last argument suppresses the layout request addView would make, so adding cards here
        // cannot loop back into onLayout.
        addViewInLayout(card, -1, params, true);
        placeCard(card, index);
    }

    private void placeCard(View card, int index) {
        ViewGroup.LayoutParams params = card.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Exact sizes are kept, MATCH_PARENT gets the content width exactly, and WRAP_CONTENT gets
        // it as an upper bound; height follows the same rule.
        int wSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(width, params.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int hSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        card.measure(wSpec, hSpec);
        int cw = card.getMeasuredWidth();
        int ch = card.getMeasuredHeight();
        // Each card is centred inside the padded area; the depth effects below change only its
        // drawing, not these bounds.
        int l = getPaddingLeft() + (width - cw) / 2;
        int t = getPaddingTop() + (height - ch) / 2;
        card.layout(l, t, l + cw, t + ch);

        // 下层卡片略微缩小并下移，露出边缘
        float scale = 1f - index * OFFSET_STEP;
        card.setScaleX(scale);
        card.setScaleY(scale);
        card.setTranslationY(index * ch * OFFSET_STEP);
        // During a drag or fling the top card keeps its offset and tilt, so a relayout mid-gesture
        // does not snap it back.
        if (!(index == 0 && (dragging || flinging))) {
            card.setTranslationX(0);
            card.setRotation(0);
        }
    }

    public void swipeRight() {
        fling(true);
    }

    private void fling(final boolean right) {
        // Ignores the call with no top card, no adapter, an empty adapter, or a fling already
        // running.
        if (topCard == null || flinging || adapter == null || adapter.getCount() == 0) {
            return;
        }
        flinging = true;
        // The item is read before the animation, because the listener is expected to remove it
        // from the adapter when the animation ends.
        final Object item = adapter.getItem(0);
        // Moving by the container width plus the card width carries the card fully off screen from
        // its centred place.
        float distance = (right ? 1 : -1) * (getWidth() + topCard.getWidth());
        topCard.animate()
                .translationX(distance)
                .rotation(right ? 15f : -15f)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cleared before the callbacks, so a listener that notifies the adapter
                        // from inside them gets a normal rebuild rather than a skipped one.
                        flinging = false;
                        dataChanged = true;
                        if (flingListener != null) {
                            if (right) {
                                flingListener.onRightCardExit(item);
                            } else {
                                flingListener.onLeftCardExit(item);
                            }
                            flingListener.onRemoveFirst();
                        }
                        requestLayout();
                    }
                }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes over the gesture from children only when swiping is on and there is a top card.
        if (!isNeedSwipe || topCard == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel past the slop steals the touch, so vertical scrolling and
                // taps still reach the card's own views.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (topCard == null || flinging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Claiming the down event is what makes later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // With swiping off, moves are consumed without moving the card, and the up still
                // counts as a tap because dragging stays false.
                if (!isNeedSwipe) {
                    return true;
                }
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    topCard.setTranslationX(dx);
                    // Tilt grows with distance: on a 1000px wide view, dragging 500px tilts the
                    // card 7.5 degrees.
                    topCard.setRotation(15f * dx / Math.max(1, getWidth()));
                    if (flingListener != null) {
                        // Progress reaches ±1 at half the width: 250px on a 1000px view gives 0.5.
                        float progress = Math.max(-1f, Math.min(1f, dx / Math.max(1, getWidth() / 2f)));
                        flingListener.onScroll(progress, ev.getY() - downY);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float moved = ev.getX() - downX;
                    // The release must pass a quarter of the width to fling, 250px on a 1000px
                    // view; the sign of the movement picks the side.
                    if (Math.abs(moved) > getWidth() / 4f) {
                        fling(moved > 0);
                    } else {
                        // Below the threshold the card animates back to rest and the listener gets
                        // a zero scroll to reset any drag feedback.
                        topCard.animate().translationX(0).rotation(0).setDuration(200).setListener(null).start();
                        if (flingListener != null) {
                            flingListener.onScroll(0, 0);
                        }
                    }
                } else if (itemClickListener != null && adapter != null && adapter.getCount() > 0) {
                    itemClickListener.onItemClicked(ev, topCard, adapter.getItem(0));
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag animates the card back but sends no scroll reset to the
                // listener.
                if (dragging) {
                    topCard.animate().translationX(0).rotation(0).setDuration(200).setListener(null).start();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
