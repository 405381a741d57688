/*
 * Shows withdrawal history page by page, with the same refresh, paging and callback flow as the
 * recharge list, but it requests withDrawHistory and parses the reply into TixianHistory.
 * getRecord sends a pageNumber request through BaseFragment.sendRequest. The shared callBack then
 * calls loadFinish, loadNoData or loadError, which update list and close the SmartRefreshLayout
 * indicator. newPage holds the page requested and currentPageNum the last page appended. Each row
 * shows the amount string, a formatted time and a status label chosen from the row's state code.
 */
package com.talmero.booktime.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.RecycleViewDivider;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.pay.DateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chemanman.lib_mgson.MGson;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TixianRecordFragment extends BaseFragment {
    RecyclerView recyclerView;
    List<TixianHistory.ResultBean> list;
    TixianRecordAdapter adapter;
    SmartRefreshLayout refreshLayout;

    /**
     * Last page appended, 0 before any successful reply; only loadFinish raises it, so a failed
     * request is retried with the same page number.
     */
    int currentPageNum = 0;

    /**
     * Page of the latest request, read by loadFinish and loadNoData to decide between replacing
     * and appending.
     */
    int newPage = 1;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refreshView);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPrimaryColorsId(R.color.shu_gray, R.color.text_default);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: after pages 1 and 2 have loaded, currentPageNum is 2 and this asks for
                // page 3.
                newPage = currentPageNum + 1;
                getRecord(newPage);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh always asks for page 1, so the reply replaces the list rather than
                // extending it.
                newPage = 1;
                getRecord(1);
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // list and adapter are assigned before the request at the end of this method, so a reply
        // finds them in place.
        list = new ArrayList<>();
        // Reuses the recharge row layout, so the tv_money, tv_time and tv_coin ids in convert
        // refer to that layout.
        adapter = new TixianRecordAdapter(R.layout.listitem_record_recharge, list);
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        getRecord(1);
    }

    /**
     * Both arguments are ignored; the fragment reads no arguments.
     */
    public static TixianRecordFragment newInstance(String param1, String param2) {
        TixianRecordFragment fragment = new TixianRecordFragment();
        return fragment;
    }

    public TixianRecordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reuses the recharge screen layout, which must provide the refreshView and recyclerView ids
     * looked up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recharge_record, container, false);
    }


    /**
     * Send failures are printed and swallowed, so callers get no error back.
     */
    public void getRecord(int pageNum) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("pageNumber", pageNum);
            sendRequest("withDrawHistory", map, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    WebSocketCallBack callBack = new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean isReConnection) {
            // Closes the running indicator as failed, then shows the timeout tip for
            // withDrawHistory.
            loadError();
            Tips.serverTimeOut("withDrawHistory");
        }

        @Override
        public void onSocketResult(String result) {
            try {
                Gson gson = MGson.newGson();
                TixianHistory tixianHistory = gson.fromJson(result, TixianHistory.class);
                // An empty reply parses to null and counts as a failure; a missing or empty result
                // list counts as a page with no rows.
                if (tixianHistory == null) {
                    loadError();
                } else {
                    if (tixianHistory.getResult() != null && !tixianHistory.getResult().isEmpty()) {
                        loadFinish(tixianHistory.getResult());
                    } else {
                        loadNoData();
                    }
                }
            } catch (Exception e) {
                loadError();
            }
        }
    };

    /**
     * On page 1 the old rows are dropped before the new ones are added, and later pages append.
     * currentPageNum moves to newPage only after a page with rows arrives.
     */
    public void loadFinish(List<TixianHistory.ResultBean> dataList) {
        if (newPage == 1) {
            list.clear();
        }
        list.addAll(dataList);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(true);
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(true);
        }
        currentPageNum = newPage;
        adapter.notifyDataSetChanged();

    }

    /**
     * Leaves rows and paging counters untouched and only closes the running indicator as failed.
     */
    public void loadError() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(false);
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
        }
    }

    /**
     * An empty first page closes a running refresh as successful and puts a running load-more into
     * the no-more-data state, keeping the current rows. An empty later page marks load-more as
     * exhausted.
     */
    public void loadNoData() {
        if (newPage == 1) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(true);
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private class TixianRecordAdapter extends BaseQuickAdapter<TixianHistory.ResultBean, BaseViewHolder> {
        public TixianRecordAdapter(@LayoutRes int layoutResId, @Nullable List<TixianHistory.ResultBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TixianHistory.ResultBean item) {
            // The money string is shown exactly as received, and time goes to the formatter
            // without scaling.
            helper.setText(R.id.tv_money, item.getMoney());
            helper.setText(R.id.tv_time, DateUtils.getFriendlyTimeString(item.getTime()));
            TextView textView = helper.getView(R.id.tv_coin);
            String msg;
            int textColor;
            // Maps the server state code to a label: -3, -2 and -1 name the detail that did not
            // match (ID card, payment account, name), 0 is under review and 1 is completed. Any
            // other code falls back to the under-review label. Every branch sets the same colour,
            // so only the text differs.
            switch (item.getState()) {
                case -3:
                    msg = "身份证不符";
                    textColor = Color.rgb(0xf1, 0xac, 0x28);
                    break;
                case -2:
                    msg = "支付宝账号不符";
                    textColor = Color.rgb(0xf1, 0xac, 0x28);
                    break;
                case -1:
                    msg = "姓名不符";
                    textColor = Color.rgb(0xf1, 0xac, 0x28);
                    break;
                case 0:
                    msg = "审核中";
                    textColor = Color.rgb(0xf1, 0xac, 0x28);
                    break;
                case 1:
                    msg = "已完成";
                    textColor = Color.rgb(0xf1, 0xac, 0x28);
                    break;
                default:
                    msg = "审核中";
                    textColor = Color.rgb(0xf1, 0xac, 0x28);
                    break;
            }
            textView.setText(msg);
            textView.setTextColor(textColor);
        }
    }

    /**
     * Shape that Gson fills from the withDrawHistory reply: a result list of rows with a money
     * string, a time and an integer state.
     */
    public static class TixianHistory {

        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        public static class ResultBean {
            private String money;
            private long time;
            private int state;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }
        }
    }
}
