/*
 * Shows recharge history page by page in a RecyclerView inside a SmartRefreshLayout.
 * Pull-to-refresh and load-more both call getRecord, which sends a paymentHistory request with a
 * pageNumber through BaseFragment.sendRequest and routes the reply to the shared callBack. The
 * callback parses the JSON into PayHistoryBean and passes the rows to loadFinish, loadNoData or
 * loadError, each of which closes the running refresh or load-more indicator. newPage and
 * currentPageNum together track the page asked for and the last page appended, and list is the
 * collection the adapter was built over.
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

public class RechargeRecordFragment extends BaseFragment {
    RecyclerView recyclerView;
    List<PayHistoryBean.PayHistory> list;
    RechargeRecordAdapter adapter;
    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    SmartRefreshLayout refreshLayout;
    private String mParam1;
    private String mParam2;

    /**
     * Highest page appended so far, 0 until the first successful reply. Only loadFinish moves it,
     * so a failed load-more leaves it unchanged and the next swipe asks for the same page again.
     */
    int currentPageNum = 0;

    /**
     * Page of the latest request; the reply handlers read it to tell page 1 (replace the rows)
     * from a later page (append).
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
                // Asks for the page after the last one appended: once page 1 has loaded,
                // currentPageNum is 1, so page 2 is requested.
                newPage = currentPageNum + 1;
                getRecord(newPage);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts at page 1, so loadFinish clears the old rows before adding
                // the reply.
                newPage = 1;
                getRecord(1);
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        getRecord(1);
        // loadFinish changes this list in place and then calls notifyDataSetChanged on the adapter
        // built over it.
        list = new ArrayList<>();
        adapter = new RechargeRecordAdapter(R.layout.listitem_record_recharge, list);
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    public static RechargeRecordFragment newInstance(String param1, String param2) {
        RechargeRecordFragment fragment = new RechargeRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RechargeRecordFragment() {
        // Required empty public constructor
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
        return inflater.inflate(R.layout.fragment_recharge_record, container, false);
    }


    /**
     * Exceptions thrown while building or sending the request are printed and not passed on, so
     * the caller sees no error.
     */
    public void getRecord(int pageNum) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("pageNumber", pageNum);
            sendRequest("paymentHistory", map, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One callback object serves every page request, so each reply is applied against whatever
     * newPage holds when it arrives.
     */
    WebSocketCallBack callBack = new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean isReConnection) {
            loadError();
            Tips.serverTimeOut("paymentHistory");
        }

        @Override
        public void onSocketResult(String result) {
            try {
                Gson gson = MGson.newGson();
                PayHistoryBean paymentHistoryBean = gson.fromJson(result, PayHistoryBean.class);
                // Gson returns null for an empty reply, and this is treated as a failure rather
                // than as an empty page.
                if (paymentHistoryBean == null) {
                    loadError();
                } else {
                    // A missing or empty result list means this page has no rows.
                    if (paymentHistoryBean.getResult() != null && !paymentHistoryBean.getResult().isEmpty()) {
                        loadFinish(paymentHistoryBean.getResult());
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
     * Page 1 replaces the rows and later pages append; the running indicator closes as a success,
     * and currentPageNum advances only here. Example: with page 1's rows shown, a load-more reply
     * for page 2 adds its rows after them and sets currentPageNum to 2.
     */
    public void loadFinish(List<PayHistoryBean.PayHistory> dataList) {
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
     * Closes the running indicator as failed and touches neither the list nor currentPageNum, so
     * the rows shown stay and a retry asks for the same page.
     */
    public void loadError() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(false);
        } else if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
        }
    }

    /**
     * On page 1 a running refresh closes as successful and a running load-more is closed in the
     * no-more-data state, with the list left as it was. On later pages load-more is marked as
     * having no more data.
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

    private class RechargeRecordAdapter extends BaseQuickAdapter<PayHistoryBean.PayHistory, BaseViewHolder> {
        public RechargeRecordAdapter(@LayoutRes int layoutResId, @Nullable List<PayHistoryBean.PayHistory> data) {
            super(layoutResId, data);
        }

        /**
         * The money line joins the pay type, the recharge label, the amount formatted by
         * moneyUtil.getShowMomey and the currency unit; tv_coin shows trueAmount with a leading
         * plus sign.
         */
        @Override
        protected void convert(BaseViewHolder helper, PayHistoryBean.PayHistory item) {
            helper.setText(R.id.tv_money, item.getPayType() + "充值" + moneyUtil.getShowMomey(item.amount) + "元");
            // time is multiplied by 1000 before formatting, so a stored 90 is passed as 90000.
            helper.setText(R.id.tv_time, DateUtils.getFriendlyTimeString(item.getTime() * 1000L));
            helper.setText(R.id.tv_coin, "+" + item.getTrueAmount());
        }
    }

    /**
     * Shape that Gson fills from the paymentHistory reply: a result list whose rows carry time,
     * amount, payType, order and trueAmount.
     */
    public static class PayHistoryBean {

        private List<PayHistory> result;


        public List<PayHistory> getResult() {
            return result;
        }

        public void setResult(List<PayHistory> result) {
            this.result = result;
        }


        public static class PayHistory {

            private long time;
            private int amount;
            private String payType;
            private String order;
            private int trueAmount;

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public int getAmount() {
                return amount;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }

            public String getPayType() {
                return payType;
            }

            public void setPayType(String payType) {
                this.payType = payType;
            }

            public String getOrder() {
                return order;
            }

            public void setOrder(String order) {
                this.order = order;
            }

            public int getTrueAmount() {
                return trueAmount;
            }

            public void setTrueAmount(int trueAmount) {
                this.trueAmount = trueAmount;
            }
        }
    }

}
