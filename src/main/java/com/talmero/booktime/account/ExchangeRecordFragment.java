/*
 * Shows the paged history of cash-to-diamond exchanges in a RecyclerView inside a
 * SmartRefreshLayout. Pull-to-refresh asks for page 1 and load-more asks for currentPageNum + 1.
 * Each request goes through getRecord, whose socket callback parses the reply with Gson and ends
 * in loadFinish, loadNoData or loadError. The requested page is kept in the field newPage, which
 * those three methods read to decide whether to replace or append rows and how to end the
 * animation. currentPageNum advances only once a page has arrived with rows.
 */
package com.talmero.booktime.account;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Use the {@link ExchangeRecordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExchangeRecordFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Last page that loaded with rows, or 0 before any.
     */
    int currentPageNum = 0;
    /**
     * Page of the latest request, read by the reply handlers. Each new request overwrites it.
     */
    int newPage = 1;

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    ExchangeRecordAdapter adapter;
    List<ExchangeHistory.ExchangeHistoryBean> list;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshView);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPrimaryColorsId(R.color.shu_gray, R.color.text_default);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // For example, after pages 1 and 2 have loaded, the next load-more asks for page
                // 3. A failed attempt leaves currentPageNum unchanged, so the same page is asked
                // for again.
                newPage = currentPageNum + 1;
                getRecord(newPage);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts from page 1, so loadFinish replaces the list instead of
                // appending to it.
                newPage = 1;
                getRecord(newPage);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The first page is requested while the field newPage still holds its initial 1, so its
        // reply is handled as a page-1 load.
        getRecord(1);

        // The adapter wraps this same list object, so loadFinish changes it in place and only
        // needs notifyDataSetChanged.
        list = new ArrayList<>();
        adapter = new ExchangeRecordAdapter(R.layout.listitem_record_recharge, list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    public ExchangeRecordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExchangeRecordFragment.
     */
    public static ExchangeRecordFragment newInstance(String param1, String param2) {
        ExchangeRecordFragment fragment = new ExchangeRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_exchange_record, container, false);
    }

    /**
     * The parameter hides the field of the same name. The refresh and load-more callers set the
     * field first, so the handlers see the same page that was sent.
     */
    public void getRecord(int newPage) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("pageNumber", newPage);
            sendRequest("exchangeHistory", map, new WebSocketCallBack() {
                @Override

                public void onSocketTimeOut(boolean isOnSending) {
                    loadError();
                    Tips.serverTimeOut("exchangeHistory");
                }

                @Override
                public void onSocketResult(String msg) {
                    try {
                        Gson gson = MGson.newGson();
                        ExchangeHistory exchangeHistory = gson.fromJson(msg, ExchangeHistory.class);
                        // A null parse result, as Gson returns for an empty reply, counts as an
                        // error. A missing or empty result list counts as no data.
                        if (exchangeHistory == null) {
                            loadError();
                        } else if (exchangeHistory.getResult() == null || exchangeHistory.getResult().isEmpty()) {
                            loadNoData();
                        } else {
                            loadFinish(exchangeHistory.getResult());
                        }
                    } catch (Exception e) {
                        loadError();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFinish(List<ExchangeHistory.ExchangeHistoryBean> datalist) {
        if (newPage == 1) {
            // Page 1 replaces all rows, and later pages are appended.
            list.clear();
        }

        list.addAll(datalist);
        // Only the animation that is running is ended, so one method serves both refresh and
        // load-more.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(true);
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(true);
        }
        // The page counter moves only here, after rows have arrived.
        currentPageNum = newPage;
        adapter.notifyDataSetChanged();
    }

    public void loadError() {
        // A failure ends whichever animation is running and keeps the current rows and page.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(false);
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
        }
    }

    public void loadNoData() {
        // On page 1 with no rows the refresh ends normally and any rows already shown stay on
        // screen. On a later page, load-more is marked as having no more data.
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


    /**
     * Gson target for the exchangeHistory reply: one result array of entries.
     */
    public static class ExchangeHistory {

        /**
         * result : [{"getNum":0,"useNum":0,"time":0}]
         */

        private List<ExchangeHistoryBean> result;

        public List<ExchangeHistoryBean> getResult() {
            return result;
        }

        public void setResult(List<ExchangeHistoryBean> result) {
            this.result = result;
        }

        /**
         * One exchange entry. getNum is the diamond count shown with a plus sign, useNum is the
         * spent amount formatted like the balance, and time is shown through
         * DateUtils.getFriendlyTimeString.
         */
        public static class ExchangeHistoryBean {
            /**
             * getNum : 0
             * useNum : 0
             * time : 0
             */

            private int getNum;
            private int useNum;
            private long time;

            public int getGetNum() {
                return getNum;
            }

            /* 获得钻石 */
            public void setGetNum(int getNum) {
                this.getNum = getNum;
            }

            public int getUseNum() {
                return useNum;
            }

            /* 花费现金 */
            public void setUseNum(int useNum) {
                this.useNum = useNum;
            }

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

        }
    }


    /**
     * Binds each entry to a list item: spent amount, friendly time and gained diamonds.
     */
    private class ExchangeRecordAdapter extends BaseQuickAdapter<ExchangeHistory.ExchangeHistoryBean, BaseViewHolder> {

        public ExchangeRecordAdapter(@LayoutRes int layoutResId, @Nullable List<ExchangeHistory.ExchangeHistoryBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ExchangeHistory.ExchangeHistoryBean item) {

            helper.setText(R.id.tv_money, "兑换" + moneyUtil.getShowMomey(item.getUseNum()) + "元");
            helper.setText(R.id.tv_time, DateUtils.getFriendlyTimeString(item.getTime()));
            helper.setText(R.id.tv_coin, "+" + item.getGetNum());
        }
    }
}
