/*
 * Draws a draggable vertical fast-scroll thumb. The indicator bitmap is fitted to the view in
 * onMeasure, and rect records where it is drawn. The thumb moves by scrolling the view's own
 * content: a scrollY of -y draws it y pixels lower. Dragging changes that offset within [0, height
 * - bitmap height]. While mProgress is negative, every onDraw reports the offset as a fraction to
 * the listener. setProgress lets the owner place the thumb from outside when no drag is in
 * progress.
 */
package com.talmero.booktime.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talmero.booktime.R;

public class FastSlideBar extends View {

    int mWidth;
    int mHeight;
    Bitmap mBitmap;
    Bitmap mDrawBitmap;
    /**
     * -1 after a touch down marks the position as user-driven; setProgress stores values of 0 and
     * up.
     */
    float mProgress;

    float lastX;
    float lastY;
    /**
     * Used as the top of rect in onMeasure; onTouchEvent declares a local of the same name that
     * hides it.
     */
    int moveY;
    Gravity gravity;
    Rect rect;
    int downX;
    int downY;
    boolean beginFastmove = false;
    private OnFastScrollListener fastScrollListener;
    private static final Gravity[] sGravirtArray = { Gravity.LEFT, Gravity.CENTER, Gravity.RIGHT };

    public void setFastScrollListener(OnFastScrollListener fastScrollListener) {
        this.fastScrollListener = fastScrollListener;
    }

    public FastSlideBar(Context context) {
        this(context, null);
    }

    public FastSlideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastSlideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attribute 0 is the indicator and must be a BitmapDrawable, or the cast throws; without
        // it (a bar made in code) the catalogue's icon_list is used. Attribute 1 indexes
        // sGravirtArray, where 0 is left, 1 center and 2 right.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FastSlideBar, defStyle, 0);
        Drawable indicator = ta.hasValue(0) ? ta.getDrawable(0) : context.getResources().getDrawable(R.mipmap.icon_list);
        int gravityInt = ta.getInt(1, 0);
        this.gravity = sGravirtArray[gravityInt];
        mBitmap = ((BitmapDrawable)indicator).getBitmap();
        rect = new Rect();
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();

        // A bitmap that fits is copied as it is. Otherwise it is scaled to fit the height or the
        // width. The ratio tests compare width-to-height ratios as floats: a 40x400 view against an
        // 80x60 bitmap compares 0.1 with about 1.33.
        if (mBitmap.getWidth() <= mWidth && mBitmap.getHeight() <= mHeight) {
            mDrawBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {

            // The view is relatively wider and shorter than the bitmap, so it is scaled to the
            // view height with its aspect ratio kept.
            if ((float) mWidth / mHeight >= (float) mBitmap.getWidth() / mBitmap.getHeight() && mHeight < mBitmap.getHeight()) {
                int sWidth = (mBitmap.getWidth() * mHeight) / mBitmap.getHeight();
                // A copy is passed because scaleBitmap recycles its input, which keeps mBitmap
                // usable for later measures.
                mDrawBitmap = scaleBitmap(mBitmap.copy(Bitmap.Config.ARGB_8888, false), sWidth, mHeight);
            }
            // Example: a 40x400 view and an 80x60 bitmap give 0.1 < 1.33 and 40 < 80, so sHeight =
            // 60*40/80 = 30 and the bitmap becomes 40x30.
            if ((float) mWidth / mHeight < (float) mBitmap.getWidth() / mBitmap.getHeight() && mWidth < mBitmap.getWidth()) {
                int sHeight = (mBitmap.getHeight() * mWidth) / mBitmap.getWidth();
                mDrawBitmap = scaleBitmap(mBitmap.copy(Bitmap.Config.ARGB_8888, false), mWidth, sHeight);
            }
        }

        int left;
        int top;
        int right;
        int bottom;

        // Gravity sets only the horizontal position; every branch starts the thumb at top moveY.
        if (gravity == Gravity.LEFT) {
            left = 0;
            top = moveY;
            right = mDrawBitmap.getWidth();
            bottom = top + mDrawBitmap.getHeight();
        } else if (gravity == Gravity.CENTER) {
            left = (mWidth - mDrawBitmap.getWidth()) / 2;
            top = moveY;
            right = left + mDrawBitmap.getWidth();
            bottom = top + mDrawBitmap.getHeight();
        } else if(gravity == Gravity.RIGHT){
            left = mWidth - mDrawBitmap.getWidth();
            top = moveY;
            right = left + mDrawBitmap.getWidth();
            bottom = top + mDrawBitmap.getHeight();
        }else {
            left = mWidth - mDrawBitmap.getWidth();
            top = moveY;
            right = left + mDrawBitmap.getWidth();
            bottom = top + mDrawBitmap.getHeight();
        }
        rect.set(left, top, right, bottom);
        Log.d("onMeasure", rect.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mDrawBitmap, null, rect, null);
        if (mProgress < 0) {
            // The fraction is the offset over the travel. For example, height 400 and a 30 px
            // bitmap give a travel of 370, and a scrollY of -185 reports 0.5.
            float percentage = Math.abs(getScrollY()) * 1.0f / (mHeight - mDrawBitmap.getHeight());
            if (fastScrollListener != null) {
                fastScrollListener.onFastScroll(percentage);
            }
        }

    }

    /*
     * 缩放图像
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // The input is recycled, so callers must pass a bitmap they no longer need.
        if (!origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mProgress = -1;
                downX = (int)event.getX();
                downY = (int)event.getY();
                lastY = event.getY();

                // The scroll offset is added because rect is in content coordinates and the thumb
                // has been scrolled with the content.
                if (rect.contains(downX + getScrollX(), downY + getScrollY())) {
                    beginFastmove = true;
                } else {
                    beginFastmove = false;
                    // Returning false on ACTION_DOWN means the rest of this gesture is not
                    // delivered to the view.
                    flag = false;
                }

            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // 未处于快速滑动时按抬起处理
                if (beginFastmove) {
                    // mEndY is the thumb's new offset, the current offset -scrollY plus the
                    // finger's movement. It is clamped to [0, travel]. For example, travel 370,
                    // offset 360 and a move of 20 give 380, so the thumb is pinned at 370.
                    int moveY = (int) (event.getY() - lastY);
                    final int mEndY = moveY - getScrollY();
                    Log.d("move", String.valueOf(mEndY));

                    if (mEndY > mHeight - mDrawBitmap.getHeight()) {
                        scrollTo(0, -(mHeight - mDrawBitmap.getHeight()));
                    } else if (mEndY < 0) {
                        scrollTo(0, 0);
                    } else {
                        scrollBy(0, (int) (lastY - event.getY()));

                    }
                    lastY = event.getY();
                    // The break is reached only while dragging; otherwise the move falls through
                    // to ACTION_UP and the default branch.
                    break;
                }
            }
            case MotionEvent.ACTION_UP:
            {
                // No break follows, so an up also reaches the default branch, and the result comes
                // from super.onTouchEvent.
                beginFastmove = false;
            }
            default:
                flag = super.onTouchEvent(event);
                break;
        }

        return flag;
    }

    public void setProgress(float percentage) {
        // Outside positions are ignored during a drag so the finger keeps control.
        if(beginFastmove){
            return;
        }
        mProgress = percentage;
        if (mProgress >= 0) {
            final int mToScrollY = (int) ((mHeight - mDrawBitmap.getHeight()) * mProgress);
            // The offset is scrolled so that scrollY becomes -(travel * percentage). For example,
            // travel 370 and 0.5 give 185, so from a scrollY of -100 it scrolls by -85.
            scrollBy(0, -(mToScrollY + getScrollY()));
        }

    }

    public static enum Gravity {
        LEFT(0), CENTER(1), RIGHT(2);
        private Gravity(int ni) {
            nativeInt = ni;
        }
        final int nativeInt;
    }

    /**
     * Only onFastScroll is called in this class.
     */
    public interface OnFastScrollListener {

        // 快速滑动进度
        void onFastScroll(float percentage);

        void onPreFastScroll();

        void onFastScrollFinish();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }
}
