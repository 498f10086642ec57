// Stands in for Banner 1.x (com.youth.banner, not served): a self-advancing image carousel.
// Banner pages sideways through its images (a ViewPager), moves on by itself every delay, shows a title line and an
// indicator (numbers "2/5" in style 2, dots in style 1, none in style 0) at the left, centre or right (gravity 5, 6,
// 7), and reports a tap on a page.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    public static final int STYLE_NONE = 0;
    public static final int STYLE_DOTS = 1;
    public static final int STYLE_NUMBERS = 2;
    public static final int GRAVITY_LEFT = 5;
    public static final int GRAVITY_CENTER = 6;
    public static final int GRAVITY_RIGHT = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewPager pager;
    private final LinearLayout bottom;
    private final TextView titleView;
    private final TextView numberView;
    private final LinearLayout dots;
    private int style = STYLE_DOTS;
    private int indicatorGravity = GRAVITY_CENTER;
    private int delayTime = 2000;
    private ImageLoader imageLoader;
    private final List<Object> images = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private OnBannerListener listener;
    private boolean playing;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (playing && count > 1) {
                // Moves to the next page and, after the last one, scrolls back to the first.
                // Banner 1.x instead adds extra pages at both ends, so it carries on to the first
                // page without running back across the others.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(pad, pad / 2, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        numberView = new TextView(context);
        numberView.setTextColor(Color.WHITE);
        dots = new LinearLayout(context);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
    }

    public Banner setBannerStyle(int style) {
        this.style = style;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images.clear();
        this.images.addAll(images);
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles.clear();
        this.titles.addAll(titles);
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the pages and the indicator from what was set and starts moving on. */
    public Banner start() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                ImageView view = imageLoader != null ? imageLoader.createImageView(getContext()) : new ImageView(getContext());
                if (imageLoader != null) {
                    imageLoader.displayImage(getContext(), images.get(position), view);
                }
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        buildIndicator();
        showPosition(0);
        startAutoPlay();
        return this;
    }

    private void buildIndicator() {
        bottom.removeAllViews();
        dots.removeAllViews();
        boolean hasTitles = !titles.isEmpty();
        // Here the title line shows whenever titles are set, whatever the style. In Banner 1.x it
        // shows only in the title styles (3, 4 and 5); this stub has no case for those styles, so
        // they show no indicator, as style 0 does.
        if (hasTitles) {
            bottom.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        View indicator = null;
        if (style == STYLE_NUMBERS) {
            indicator = numberView;
        } else if (style == STYLE_DOTS) {
            float density = getResources().getDisplayMetrics().density;
            int size = (int) (6 * density);
            for (int i = 0; i < images.size(); i++) {
                View dot = new View(getContext());
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                dot.setBackground(d);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = lp.rightMargin = size / 2;
                dots.addView(dot, lp);
            }
            indicator = dots;
        }
        if (indicator != null) {
            if (!hasTitles) {
                bottom.setGravity(indicatorGravity == GRAVITY_LEFT ? Gravity.START | Gravity.CENTER_VERTICAL
                        : indicatorGravity == GRAVITY_RIGHT ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            }
            bottom.addView(indicator, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        bottom.setBackgroundColor(hasTitles ? 0x44000000 : Color.TRANSPARENT);
    }

    private void showPosition(int position) {
        if (position < titles.size()) {
            titleView.setText(titles.get(position));
        }
        numberView.setText((position + 1) + "/" + images.size());
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((GradientDrawable) dots.getChildAt(i).getBackground())
                    .setColor(i == position ? Color.WHITE : 0x88FFFFFF);
        }
    }

    /**
     * Touches never pause autoplay here. Banner 1.x stops it when a finger goes down and starts it
     * again when the finger lifts.
     */
    public void startAutoPlay() {
        playing = true;
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, delayTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            startAutoPlay();
        }
    }
}
