/*
 * A ViewPager fills the frame, and its pages are the views passed to setViewList, each shown as it
 * is. Turning is a Runnable that advances one page, wrapping from last to first, and reposts
 * itself only while there are two or more pages. looping remembers what startLoop last asked for,
 * so attaching to a window or setting a new list resumes the loop. Detaching removes the pending
 * post. dispatchDraw draws the dots over the pager and redraws them on each page change.
 */
package com.talmero.booktime.banners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The find page's banner: pages through the views it is given, one every three seconds while the
 * loop runs, with a dot per page at the bottom.
 */
public class BannerView extends FrameLayout {

    /**
     * Milliseconds between turns.
     */
    private static final long INTERVAL = 3000;

    private final ViewPager pager;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty so that drawing and the turn work before setViewList is called.
     */
    private List<View> viewList = new ArrayList<>();
    /**
     * The state last requested through startLoop; it is reapplied on attach and after a new list.
     */
    private boolean looping;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With zero or one page the runnable ends without reposting. Example: with 3 pages at
            // page 2, (2 + 1) % 3 = 0 wraps back to the first page.
            if (viewList.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % viewList.size());
                postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // dispatchDraw reads the current item, so a redraw moves the highlighted dot.
                invalidate();
            }
        });
    }

    /** The pages, each shown as it is; a new list replaces the old one from the first page. */
    public void setViewList(List<View> views) {
        // Kept by reference; the adapter reads this list on every call.
        viewList = views;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so each view is its own key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = viewList.get(position);
                // The view is added to the pager directly, so it must not already have another
                // parent.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        invalidate();
        // Reapplying the loop state also restarts the full interval wait for the new list.
        startLoop(looping);
    }

    /** Starts or stops turning the pages; there is nothing to turn with fewer than two. */
    public void startLoop(boolean start) {
        looping = start;
        // Clears any pending turn first, so repeated calls never leave two posts chaining.
        removeCallbacks(turn);
        if (start) {
            postDelayed(turn, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the post, so the loop has to be restarted here.
        startLoop(looping);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = viewList.size();
        if (count < 2) {
            return;
        }
        // Dots have a 3dp radius, centres 12dp apart, as a centred row 12dp above the bottom.
        // Example: at density 2 with 3 pages in 300px width, the radius is 6px and the gap 24px, x
        // = (300 - 48) / 2 = 126, so dots sit at 126, 150 and 174.
        float radius = 3 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float x = (getWidth() - gap * (count - 1)) / 2;
        float y = getHeight() - radius * 4;
        for (int i = 0; i < count; i++) {
            // The current page's dot is opaque white; the others use alpha 0x88, about half
            // transparent.
            dotPaint.setColor(i == pager.getCurrentItem() ? Color.WHITE : 0x88FFFFFF);
            canvas.drawCircle(x + gap * i, y, radius, dotPaint);
        }
    }
}
