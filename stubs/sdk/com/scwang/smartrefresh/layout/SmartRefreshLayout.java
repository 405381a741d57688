// Stand-in for SmartRefreshLayout: a container around one list whose pull-down refreshes and whose end of list loads more, with the finish and no-more-data states its owner sets.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The content (the first child that is not a ClassicsHeader) fills the layout. The header sits
 * above it and the footer below it, and all three move together by the pull offset: positive while
 * the header shows, negative while the footer shows.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private View content;
    private ClassicsHeader header;
    private final TextView footer;
    private int headerHeight;
    private final int footerHeight;
    private float headerMaxDragRate = 2.5f;
    private float headerTriggerRate = 1f;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    private boolean enableOverScrollDrag;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private float offset;
    private ValueAnimator animator;
    private final int touchSlop;
    private float downY;
    private float lastY;
    /** +1 while the header is dragged, -1 while the footer is, 0 otherwise. */
    private int dragging;

    /** Whether the content was at its end when last looked at. */
    private boolean contentAtEnd;

    /**
     * Hears scrolling anywhere in the window, so it acts only when the content has just come to
     * its end. A RecyclerView content reports its own scrolling instead.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            boolean atEnd = content != null && !(content instanceof RecyclerView) && atEnd();
            if (atEnd && !contentAtEnd) {
                autoLoadMore();
            }
            contentAtEnd = atEnd;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(60);
        footerHeight = dp(50);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(15);
        footer.setText("上拉加载更多");
        addView(footer);
        setRefreshHeader(new ClassicsHeader(context));
    }

    /** A ClassicsHeader child replaces the header; the first other child is the content. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child == header || child == footer) {
            return;
        }
        if (child instanceof ClassicsHeader) {
            ClassicsHeader old = header;
            header = (ClassicsHeader) child;
            removeView(old);
        } else if (content == null) {
            content = child;
            if (content instanceof RecyclerView) {
                ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0) {
                            autoLoadMore();
                        }
                    }
                });
            }
        }
    }

    public void setRefreshHeader(ClassicsHeader refreshHeader) {
        ClassicsHeader old = header;
        header = refreshHeader;
        if (old != null) {
            removeView(old);
        }
        addView(refreshHeader);
    }

    /** Height of the header in pixels. */
    public void setHeaderHeight(float height) {
        headerHeight = (int) height;
        requestLayout();
    }

    /** How far, in header heights, the header can be pulled. */
    public void setHeaderMaxDragRate(float rate) {
        headerMaxDragRate = rate;
    }

    /** How far, in header heights, the header must be pulled for letting go to refresh. */
    public void setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
    }

    /** Background of the header and footer from the first colour, their text from the second. */
    public void setPrimaryColorsId(int... colorIds) {
        if (colorIds.length > 0) {
            int background = ContextCompat.getColor(getContext(), colorIds[0]);
            header.setBackgroundColor(background);
            footer.setBackgroundColor(background);
        }
        if (colorIds.length > 1) {
            int text = ContextCompat.getColor(getContext(), colorIds[1]);
            header.setTextColor(text);
            footer.setTextColor(text);
        }
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** Whether reaching the end of the list by scrolling starts a load-more by itself. */
    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    /** Whether a list too short to scroll can be pulled up to load more. */
    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        enableLoadMoreWhenContentNotFull = enabled;
    }

    /** Whether the list can be dragged past its ends where neither refresh nor load-more applies. */
    public void setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
    }

    /** This container never bounces after a fling, which is what false asks for. */
    public void setEnableOverScrollBounce(boolean enabled) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void finishRefresh() {
        finishRefresh(true);
    }

    @Override
    public void finishRefresh(boolean success) {
        if (refreshing) {
            refreshing = false;
            header.onFinish(success);
            animateTo(0, 300);
        }
    }

    @Override
    public void finishLoadMore() {
        finishLoadMore(true);
    }

    @Override
    public void finishLoadMore(boolean success) {
        if (loading) {
            loading = false;
            footer.setText(success ? "加载完成" : "加载失败");
            animateTo(0, 300);
        }
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        setNoMoreData(true);
        if (loading) {
            loading = false;
            animateTo(0, 300);
        }
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        footer.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
    }

    private boolean canRefresh() {
        return enableRefresh && refreshListener != null && !refreshing && !loading;
    }

    private boolean canLoadMore() {
        return enableLoadMore && loadMoreListener != null && !noMoreData && !refreshing && !loading;
    }

    private void startRefresh() {
        refreshing = true;
        // a refresh starts the list over
        setNoMoreData(false);
        header.onRefreshing();
        animateTo(headerHeight, 0);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        loading = true;
        footer.setText("正在加载...");
        animateTo(-footerHeight, 0);
        loadMoreListener.onLoadMore(this);
    }

    /** Starts a load-more once the list has been scrolled to its end. */
    private void autoLoadMore() {
        if (enableAutoLoadMore && dragging == 0 && canLoadMore() && atEnd()) {
            startLoadMore();
        }
    }

    /** The content has been scrolled down and can go no further. */
    private boolean atEnd() {
        return content.canScrollVertically(-1) && !content.canScrollVertically(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            height = resolveSize(content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        footer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
        header.layout(0, -headerHeight, width, 0);
        footer.layout(0, height, width, height + footerHeight);
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return content != null && track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return content != null && (track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    /** Follows one gesture; true while it drags the header or footer. */
    private boolean track(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    float dy = y - downY;
                    if (dy > touchSlop && !content.canScrollVertically(-1)
                            && (canRefresh() || enableOverScrollDrag)) {
                        dragging = 1;
                    } else if (dy < -touchSlop && !content.canScrollVertically(1) && (enableOverScrollDrag
                            || enableLoadMore && loadMoreListener != null && !refreshing && !loading
                            && (enableLoadMoreWhenContentNotFull || content.canScrollVertically(-1)))) {
                        dragging = -1;
                    }
                    lastY = y;
                } else {
                    offset += (y - lastY) / 2;
                    lastY = y;
                    if (dragging > 0) {
                        offset = Math.max(0, Math.min(offset, headerHeight * headerMaxDragRate));
                        header.onMoving(offset >= headerHeight * headerTriggerRate);
                    } else {
                        offset = Math.min(0, Math.max(offset, -2 * footerHeight));
                        if (!noMoreData) {
                            footer.setText(-offset >= footerHeight ? "释放立即加载" : "上拉加载更多");
                        }
                    }
                    applyOffset();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == 0) {
                    break;
                }
                if (dragging > 0 && offset >= headerHeight * headerTriggerRate && canRefresh()) {
                    startRefresh();
                } else if (dragging < 0 && -offset >= footerHeight && canLoadMore()) {
                    startLoadMore();
                } else {
                    animateTo(0, 0);
                }
                dragging = 0;
                return true;
            default:
                break;
        }
        return dragging != 0;
    }

    private void animateTo(float target, long delay) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.start();
    }

    private void applyOffset() {
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.setTranslationY(offset);
        footer.setTranslationY(offset);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
