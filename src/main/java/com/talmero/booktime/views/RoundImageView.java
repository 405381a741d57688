/*
 * Clips the picture to a rounded rectangle. onSizeChanged rebuilds the outline path for each new
 * size, and onDraw clips to that path before the normal ImageView drawing. The view's background
 * is drawn outside onDraw, so it is not clipped.
 */
package com.talmero.booktime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture has rounded corners of 4dp, as the tiles under the find-page banner.
 */
public class RoundImageView extends ImageView {

    private final Path outline = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 4dp in pixels; for example, 12px at density 3.
        float radius = 4 * getResources().getDisplayMetrics().density;
        outline.reset();
        outline.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(outline);
        super.onDraw(canvas);
        canvas.restore();
    }
}
