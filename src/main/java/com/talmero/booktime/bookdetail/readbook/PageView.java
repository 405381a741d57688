package com.talmero.booktime.bookdetail.readbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talmero.booktime.entity.vo.BookV3;

/**
 * The reader's page: shows the page its loader draws and turns it on a tap or a drag at the sides
 * (up and down in scroll mode), with the effect of the chosen {@link PageMode}. A tap in the middle
 * opens the menu and a long press toggles the bookmark, both through the {@link TouchListener}.
 */
public class PageView extends View {
    private static final int NONE = 0;
    private static final int NEXT = 1;
    private static final int PRE = 2;
    private static final float SCALE = 10000f;

    private PageMode mPageMode = PageMode.SIMULATION;
    private PageLoader mPageLoader;
    private TouchListener mTouchListener;
    private PageAnimationListener mAnimationListener;

    private int mViewWidth;
    private int mViewHeight;
    /** The page shown, and during a turn the page turned to. */
    private Bitmap mCurBitmap;
    private Bitmap mNextBitmap;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});
    private final Paint mBackPaint = new Paint();
    private float mDownX;
    private float mDownY;
    private boolean mMoved;
    private boolean mIgnore;
    private boolean mLongPressed;
    private int mDirection = NONE;
    /** How far the turn is: 0 the old page, 1 the new one. */
    private float mProgress;
    /** Whether the running turn ends on the new page (else it is taken back). */
    private boolean mFinishing;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            if (mTouchListener != null && mPageLoader != null && mPageLoader.getCurrentPage() != null) {
                mTouchListener.onShuQianOperate();
            }
        }
    };

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The loader of this view, made on the first call. */
    public PageLoader getPageLoader(BookV3 book) {
        if (mPageLoader == null) {
            mPageLoader = new NetPageLoader(this, book);
            if (mViewWidth > 0) {
                mPageLoader.prepareDisplay(mViewWidth, mViewHeight);
            }
        }
        return mPageLoader;
    }

    public PageMode getPageMode() {
        return mPageMode;
    }

    void setPageMode(PageMode pageMode) {
        if (mDirection != NONE) {
            mScroller.abortAnimation();
            endTurn();
        }
        mPageMode = pageMode;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    public void setAnimationListener(PageAnimationListener animationListener) {
        mAnimationListener = animationListener;
    }

    /** Draws the loader's current page again. */
    void drawCurPage() {
        if (mPageLoader == null || mCurBitmap == null) {
            return;
        }
        mPageLoader.drawPage(mDirection == NONE ? mCurBitmap : mNextBitmap);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        if (mDirection != NONE) {
            mScroller.abortAnimation();
            endTurn();
        }
        mViewWidth = w;
        mViewHeight = h;
        mCurBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        mNextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        if (mPageLoader != null) {
            mPageLoader.prepareDisplay(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPageLoader == null || mCurBitmap == null) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mDirection != NONE) {
                    mScroller.abortAnimation();
                    endTurn();
                }
                mDownX = x;
                mDownY = y;
                mMoved = false;
                mLongPressed = false;
                // 先关闭打开的菜单，此次触摸不再翻页
                mIgnore = mTouchListener != null && !mTouchListener.onTouch();
                if (!mIgnore) {
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIgnore || mLongPressed) {
                    break;
                }
                boolean vertical = mPageMode == PageMode.SCROLL;
                float distance = vertical ? y - mDownY : x - mDownX;
                if (!mMoved) {
                    if (Math.abs(x - mDownX) < mTouchSlop && Math.abs(y - mDownY) < mTouchSlop) {
                        break;
                    }
                    mMoved = true;
                    removeCallbacks(mLongPress);
                    if (!startTurn(distance < 0 ? NEXT : PRE)) {
                        mIgnore = true;
                        break;
                    }
                }
                float size = vertical ? mViewHeight : mViewWidth;
                float progress = (mDirection == NEXT ? -distance : distance) / size;
                mProgress = Math.max(0, Math.min(1, progress));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (mIgnore || mLongPressed) {
                    break;
                }
                if (!mMoved) {
                    if (x < mViewWidth / 3f) {
                        if (startTurn(PRE)) {
                            runTurn(true);
                        }
                    } else if (x > mViewWidth * 2 / 3f) {
                        if (startTurn(NEXT)) {
                            runTurn(true);
                        }
                    } else if (mTouchListener != null) {
                        mTouchListener.center();
                    }
                } else if (mDirection != NONE) {
                    runTurn(mProgress > 0.1f);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                if (mDirection != NONE) {
                    runTurn(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves the loader one page on and draws that page; false when there is none or it is refused. */
    private boolean startTurn(int direction) {
        if (mTouchListener != null
                && !(direction == NEXT ? mTouchListener.nextPage() : mTouchListener.prePage())) {
            return false;
        }
        if (!(direction == NEXT ? mPageLoader.next() : mPageLoader.prev())) {
            return false;
        }
        mPageLoader.drawPage(mNextBitmap);
        mDirection = direction;
        mProgress = 0;
        mFinishing = false;
        if (mAnimationListener != null) {
            mAnimationListener.onMoveStart();
        }
        return true;
    }

    /** Runs the turn to its end ({@code finish}) or back to where it started. */
    private void runTurn(boolean finish) {
        mFinishing = finish;
        float target = finish ? 1 : 0;
        if (mPageMode == PageMode.NONE) {
            endTurn();
            return;
        }
        int start = (int) (mProgress * SCALE);
        mScroller.startScroll(start, 0, (int) (target * SCALE) - start, 0,
                (int) (100 + 300 * Math.abs(target - mProgress)));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mDirection != NONE && mScroller.computeScrollOffset()) {
            mProgress = mScroller.getCurrX() / SCALE;
            if (mScroller.isFinished()) {
                endTurn();
            } else {
                invalidate();
            }
        }
    }

    private void endTurn() {
        if (mDirection == NONE) {
            return;
        }
        mDirection = NONE;
        mProgress = 0;
        if (mFinishing) {
            Bitmap shown = mNextBitmap;
            mNextBitmap = mCurBitmap;
            mCurBitmap = shown;
            mPageLoader.turnFinished();
        } else {
            mPageLoader.pageCancel();
            mPageLoader.drawPage(mCurBitmap);
            if (mTouchListener != null) {
                mTouchListener.cancel();
            }
        }
        invalidate();
        if (mAnimationListener != null) {
            mAnimationListener.onMoveFinish();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurBitmap == null) {
            return;
        }
        if (mDirection == NEXT) {
            drawTurn(canvas, mCurBitmap, mNextBitmap, mProgress);
        } else if (mDirection == PRE) {
            // 向前翻看作反向的向后翻
            drawTurn(canvas, mNextBitmap, mCurBitmap, 1 - mProgress);
        } else {
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
        }
    }

    /** Draws page {@code from} leaving forwards for page {@code to}, {@code p} (0..1) of the way. */
    private void drawTurn(Canvas canvas, Bitmap from, Bitmap to, float p) {
        int w = mViewWidth;
        int h = mViewHeight;
        int shadow = w / 25;
        switch (mPageMode) {
            case SLIDE:
                canvas.drawBitmap(from, -p * w, 0, null);
                canvas.drawBitmap(to, w - p * w, 0, null);
                break;
            case SCROLL:
                canvas.drawBitmap(from, 0, -p * h, null);
                canvas.drawBitmap(to, 0, h - p * h, null);
                break;
            case COVER: {
                // the old page slides off over the new one
                float edge = w - p * w;
                canvas.drawBitmap(to, 0, 0, null);
                canvas.drawBitmap(from, edge - w, 0, null);
                mShadow.setBounds((int) edge, 0, (int) edge + shadow, h);
                mShadow.draw(canvas);
                break;
            }
            case SIMULATION: {
                // the right part of the old page folds over to the left along a line at 'fold'
                float fold = w - p * w;
                float back = Math.max(0, 2 * fold - w);
                canvas.drawBitmap(to, 0, 0, null);
                canvas.save();
                canvas.clipRect(0, 0, fold, h);
                canvas.drawBitmap(from, 0, 0, null);
                canvas.clipRect(back, 0, fold, h);
                canvas.scale(-1, 1, fold, 0);
                canvas.drawBitmap(from, 0, 0, null);
                canvas.restore();
                // the back of the paper: its own colour over the text showing through
                int paper = from.getPixel(0, 0);
                mBackPaint.setColor(Color.argb(210, Color.red(paper), Color.green(paper), Color.blue(paper)));
                canvas.drawRect(back, 0, fold, h, mBackPaint);
                mShadow.setBounds((int) fold, 0, (int) fold + shadow, h);
                mShadow.draw(canvas);
                break;
            }
            default:
                canvas.drawBitmap(p < 1 ? from : to, 0, 0, null);
                break;
        }
    }

    /** Told when a page turn starts and ends. */
    public interface PageAnimationListener {
        void onMoveStart();

        void onMoveFinish();
    }

    /** The reader's say in touches on the page. */
    public interface TouchListener {
        /** A touch starts; false takes it for closing something else, and the page ignores it. */
        boolean onTouch();

        /** Tap in the middle. */
        void center();

        /** May the page go back? */
        boolean prePage();

        /** May the page go on? */
        boolean nextPage();

        /** A turn was taken back. */
        void cancel();

        /** Long press: add or remove the bookmark of this page. */
        void onShuQianOperate();
    }
}
