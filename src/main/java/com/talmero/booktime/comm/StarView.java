package com.talmero.booktime.comm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talmero.booktime.R;

/**
 * Five stars in a row for a score of 0..5. As in the find page's friend rows, whole points use
 * img_star0, a fractional remainder uses img_star3 on the next star and the rest use img_star2:
 * 3.5 draws full, full, full, part, empty.
 */
public class StarView extends View {

    private static final int COUNT = 5;

    private final Drawable full;
    private final Drawable part;
    private final Drawable empty;
    private final int gap;
    private double star;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        full = ContextCompat.getDrawable(context, R.mipmap.img_star0);
        part = ContextCompat.getDrawable(context, R.mipmap.img_star3);
        empty = ContextCompat.getDrawable(context, R.mipmap.img_star2);
        gap = (int) (2 * getResources().getDisplayMetrics().density);
    }

    /** Sets the score, kept within 0..5, and redraws. */
    public void setStar(double star) {
        this.star = Math.max(0, Math.min(COUNT, star));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = resolveSize(empty.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int starSize = size - getPaddingTop() - getPaddingBottom();
        int width = starSize * COUNT + gap * (COUNT - 1) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getHeight() - getPaddingTop() - getPaddingBottom();
        int whole = (int) star;
        int left = getPaddingLeft();
        for (int i = 0; i < COUNT; i++) {
            Drawable d = i < whole ? full : (i == whole && star > whole ? part : empty);
            d.setBounds(left, getPaddingTop(), left + size, getPaddingTop() + size);
            d.draw(canvas);
            left += size + gap;
        }
    }
}
