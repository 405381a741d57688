/*
 * Three pieces of state drive it: refreshing, loadingMore and headerHeight. onTouchEvent resizes a
 * TextView header through setHeaderHeight while the top is dragged, then on release either starts
 * a refresh or collapses the header. onScrollStateChanged receives this list's own scroll events
 * and asks for more rows when the list comes to rest on its last row. Both flags are cleared only
 * by the observer that setAdapter attaches, so the adapter must be set through this class.
 */
package com.talmero.booktime.views.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that asks its OnRefreshListener for more rows when it comes to rest at its last row,
 * and, while down-pull is useful, refreshes when its top is pulled down far enough (a header says
 * so meanwhile). The listener never reports back, so a refresh or load-more counts as finished
 * when the adapter's data next changes; a new scroll gesture also allows another load-more.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private OnRefreshListener onRefreshListener;
    private boolean downPullUseful = true;
    /**
     * True from a release past triggerHeight until the next data change; meanwhile onTouchEvent
     * passes every touch straight to ListView, so no second pull can start.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private final TextView header;
    /**
     * 50 dp in pixels, e.g. 100 px at density 2; a pull past it arms a refresh, and the header
     * grows to at most twice it.
     */
    private final int triggerHeight;
    private int headerHeight;
    private float downY = -1;
    private ListAdapter watched;

    /**
     * The header collapses only when a refresh ends, so data arriving for a load-more leaves a
     * pull in progress as it is.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            loadingMore = false;
            if (refreshing) {
                refreshing = false;
                setHeaderHeight(0);
            }
        }
    };

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        FrameLayout headerBox = new FrameLayout(context);
        // Height 0 hides the header until a pull; the FrameLayout wrapper gives the TextView
        // layout params that setHeaderHeight can edit.
        headerBox.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerBox, null, false);
        setHeaderDividersEnabled(false);
        super.setOnScrollListener(this);
    }

    /** Whether pulling the top of the list down refreshes it. */
    public void setDownPullUseful(boolean useful) {
        downPullUseful = useful;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (watched != null) {
            watched.unregisterDataSetObserver(dataObserver);
        }
        watched = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A new drag allows another load-more even if the data never changed.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            loadingMore = false;
        } else if (scrollState == SCROLL_STATE_IDLE && !loadingMore && onRefreshListener != null
                && getCount() > getHeaderViewsCount() && getLastVisiblePosition() == getCount() - 1) {
            // getCount includes the header: with one header and 20 rows the count is 21, so this
            // fires only when position 20, the last row, is visible.
            loadingMore = true;
            onRefreshListener.onLoadingMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!downPullUseful || refreshing || onRefreshListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                // Half the finger's travel: down at 100 and a move to 340 give 120, so with
                // triggerHeight 100 the release prompt shows and the header is 120 tall.
                int pull = (int) (ev.getY() - downY) / 2;
                // Returning true keeps ListView from scrolling while the header grows.
                if (getFirstVisiblePosition() == 0 && pull > 0) {
                    header.setText(pull >= triggerHeight ? "松开刷新" : "下拉刷新");
                    setHeaderHeight(Math.min(pull, triggerHeight * 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // The header shrinks to triggerHeight and stays there until dataObserver sees a
                // change.
                if (headerHeight >= triggerHeight) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    setHeaderHeight(triggerHeight);
                    onRefreshListener.onDownPullRefresh();
                    return true;
                }
                setHeaderHeight(0);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        headerHeight = height;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }
}
