package com.talmero.booktime.views.listview;

/**
 * Told by RefreshListView when the user pulls its top down to refresh or scrolls to its end.
 */
public interface OnRefreshListener {

    void onDownPullRefresh();

    void onLoadingMore();
}
