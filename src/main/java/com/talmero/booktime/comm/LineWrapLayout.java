/*
 * Flows children left to right and wraps to a new line when the next child would pass the
 * available width, with a 10dp gap between children and between lines. onMeasure and onLayout run
 * the same wrapping walk over the non-GONE children, margins included, so children are placed
 * where their sizes were counted. One shared click listener is put on every child. select turns a
 * tap or a setSelectedItem call into onOtherItemClick for each other child, then onItemClick for
 * the chosen one.
 */
package com.talmero.booktime.comm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next one does not fit, with
 * a 10dp gap between children and between lines. Once an OnItemClickListener is set, tapping a
 * child reports it with its index and reports every other child through onOtherItemClick, so a
 * group of tags can keep one selected.
 */
public class LineWrapLayout extends ViewGroup {

    /**
     * The gap is 10dp scaled by density, so it is 20px at density 2.
     */
    private final int gap;
    private OnItemClickListener onItemClickListener;

    /**
     * The shared listener looks up the tapped child's index at tap time, so the index stays right
     * after children are added or removed.
     */
    private final OnClickListener childClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            select(indexOfChild(v));
        }
    };

    public LineWrapLayout(Context context) {
        this(context, null);
    }

    public LineWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (10 * getResources().getDisplayMetrics().density);
    }

    /** Hooks the children there are now and those added later. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Children added later are hooked in onViewAdded once this field is set.
        onItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(childClick);
        }
    }

    /** Selects the child at this index as if it were tapped. */
    public void setSelectedItem(int position) {
        select(position);
    }

    private void select(int position) {
        // Nothing happens without a listener or with an index outside 0..childCount-1, so
        // setSelectedItem(-1) does nothing.
        if (onItemClickListener == null || position < 0 || position >= getChildCount()) {
            return;
        }
        View clicked = getChildAt(position);
        // Every other child is reported before the chosen one, so a handler can clear the old
        // selection before marking the new one. GONE children are reported too.
        for (int i = 0; i < getChildCount(); i++) {
            if (i != position) {
                onItemClickListener.onOtherItemClick(this, getChildAt(i), clicked, i, position);
            }
        }
        onItemClickListener.onItemClick(this, clicked, position);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (onItemClickListener != null) {
            child.setOnClickListener(childClick);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit every child stays on one line. Otherwise the width inside the
        // padding is the line limit.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Passing 0 as the used space gives each child the full parent spec, minus its own
            // margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int w = childWidth(child);
            // A line breaks only once x is past its start, so a child wider than the limit still
            // gets a line of its own. Example with limit 300 and gap 20: widths 120 and 150 fit on
            // one line (140+150=290), and a third child of 50 would start at 310, over 300, so it
            // wraps.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            x += w + gap;
            // The trailing gap is taken off, so after the two children in the example widest is
            // 310-20=290.
            widest = Math.max(widest, x - gap);
            lineHeight = Math.max(lineHeight, childHeight(child));
        }
        // The height is the top of the last line plus that line's tallest child. resolveSize then
        // fits both sizes to the parent's specs.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Here the line limit comes from the laid-out width, not the measure spec.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = childWidth(child);
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // The left and top margins shift the child inside its slot. The right and bottom
            // margins only widen the slot, through childWidth and childHeight.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w + gap;
            lineHeight = Math.max(lineHeight, childHeight(child));
        }
    }

    /**
     * A child takes its measured width plus both horizontal margins on a line.
     */
    private static int childWidth(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private static int childHeight(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /**
     * All four layout-param hooks produce MarginLayoutParams, which childWidth, childHeight and
     * onLayout cast to.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // When a child is added with params of another type, ViewGroup converts them through
        // generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }

    public interface OnItemClickListener {
        /** The child view at position was tapped; parent is this layout. */
        void onItemClick(View parent, View view, int position);

        /** Called for each other child (thisView at thisPosition) when clickedView is tapped. */
        void onOtherItemClick(View parent, View thisView, View clickedView, int thisPosition, int clickedViewPosition);
    }
}
