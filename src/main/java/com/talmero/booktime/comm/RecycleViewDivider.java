package com.talmero.booktime.comm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines for a RecyclerView. HORIZONTAL draws a horizontal line under every row of a
 * vertical list; VERTICAL draws a vertical line right of every item of a horizontal list.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Drawable divider;
    private final int size;
    private final int inset;

    /** A 1px line of colour #e1e1e1 under every row. */
    public RecycleViewDivider(Context context) {
        this(context, LinearLayoutManager.HORIZONTAL);
    }

    public RecycleViewDivider(Context context, int orientation) {
        this.orientation = orientation;
        this.divider = new ColorDrawable(0xffe1e1e1);
        this.size = 1;
        this.inset = 0;
    }

    /**
     * Lines drawn with the given drawable, as thick as the drawable, kept insetDp away from both
     * ends of the row.
     */
    public RecycleViewDivider(Context context, int orientation, int drawableId, int insetDp) {
        this.orientation = orientation;
        this.divider = ContextCompat.getDrawable(context, drawableId);
        int intrinsic = orientation == LinearLayoutManager.HORIZONTAL
                ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        this.size = Math.max(1, intrinsic);
        this.inset = (int) (insetDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int tx = (int) child.getTranslationX();
            int ty = (int) child.getTranslationY();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                int top = child.getBottom() + lp.bottomMargin + ty;
                divider.setBounds(parent.getPaddingLeft() + inset, top,
                        parent.getWidth() - parent.getPaddingRight() - inset, top + size);
            } else {
                int left = child.getRight() + lp.rightMargin + tx;
                divider.setBounds(left, parent.getPaddingTop() + inset,
                        left + size, parent.getHeight() - parent.getPaddingBottom() - inset);
            }
            divider.draw(c);
        }
    }
}
