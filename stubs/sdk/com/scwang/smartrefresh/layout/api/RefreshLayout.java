// Stand-in for SmartRefreshLayout's RefreshLayout interface: the refresh and load-more states a listener can read and end.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    boolean isRefreshing();

    boolean isLoading();

    /** Ends a running refresh; false shows it as failed. */
    void finishRefresh(boolean success);

    void finishRefresh();

    /** Ends a running load-more; false shows it as failed. */
    void finishLoadMore(boolean success);

    void finishLoadMore();

    /** Ends a running load-more and stops further ones until a refresh or setNoMoreData(false). */
    void finishLoadMoreWithNoMoreData();

    void setNoMoreData(boolean noMoreData);
}
