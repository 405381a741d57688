/*
 * Base fragment for a paged, pull-to-refresh list. onCreateView inflates the refresh layout and
 * the RecyclerView, and their refresh and load-more listeners call the subclass's getData with a
 * page number. The subclass fetches that page and then reports back through loadFinish, loadError
 * or loadNoData, which close the pending refresh or load-more animation. Only loadFinish commits
 * the requested page as the current one, so a failed request does not advance paging.
 */
package com.talmero.booktime.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmero.booktime.R;
import com.talmero.booktime.comm.RecycleViewDivider;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 分页请求数据基类
 */
public abstract class BasePageFragment extends BaseFragment {

    /**
     * Read at construction, before the fragment is attached, and onCreate assigns it again from
     * getActivity().
     */
    protected Context context = getActivity();
    protected RecyclerView recyclerView;

    protected SmartRefreshLayout refreshLayout;

    /**
     * The last page that loadFinish confirmed, where 0 means none yet.
     */
    int currentPageNum = 0;
    /**
     * The page most recently passed to getData, which only loadFinish commits into currentPageNum.
     */
    int newPage = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View bookContent = inflater.inflate(R.layout.fragment_base_page, container, false);

        refreshLayout = bookContent.findViewById(R.id.refreshView);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPrimaryColorsId(R.color.shu_gray, R.color.text_default);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // If page 3 was the last confirmed page, this requests page 4.
                newPage = currentPageNum + 1;
                getData(newPage);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts at page 1, whatever page was loaded before.
                newPage = 1;
                getData(newPage);
            }
        });
        recyclerView = bookContent.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Called after the RecyclerView is configured, so the subclass can attach its adapter
        // here.
        createAdapter();

        return bookContent;
    }




    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract void getData(int newPage);

    protected abstract void onRequestSuccess(String result);

    protected abstract void createAdapter();

    /**
     * 请求超时
     */
    protected void onRequestTimeout() {
        loadError();
    }
    /**
     * Ends the pending animation as failed and leaves currentPageNum unchanged, so the next
     * load-more asks for the same page again.
     */
    public void loadError() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(false);
        }else if (refreshLayout.isLoading()){
            refreshLayout.finishLoadMore(false);
        }
    }

    public void loadFinish() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(true);
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(true);
        }
        // Commits the request, so after page 4 loads, a later load-more asks for page 5.
        currentPageNum = newPage;
    }

    /**
     * On page 1, a refresh ends as successful and a load-more is marked as having no more data. On
     * later pages, the load-more is marked as having no more data. Neither case changes
     * currentPageNum.
     */
    public void loadNoData() {
        if (newPage == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(true);
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else
            refreshLayout.finishLoadMoreWithNoMoreData();
    }
}
