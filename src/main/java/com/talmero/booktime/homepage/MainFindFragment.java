/*
 * Drives a home feed screen: a list with a header showing banners, ads and a vertical news ticker,
 * inside a layout that supports pull-to-refresh and load-more. On activity creation it sends
 * "getHomePage" with start 0 through sendRequest, and paseData turns the "toplist" and "topiclist"
 * objects into row components held in dataList, which the adapter displays. Load-more repeats the
 * request from seq, the sequence number of the last topic row, and appends the result.
 * Pull-to-refresh sends "refreshNewData" once rows exist; it replaces the top block and puts new
 * topics above a divider row. toplistSize and dividerIndex record where those blocks sit in
 * dataList, and refresh updates both.
 */
package com.talmero.booktime.homepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.DynamicUIAdapter;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.ClickAppComponent;
import com.talmero.booktime.components.SFindDivider;
import com.talmero.booktime.components.SFindNewItem;
import com.talmero.booktime.components.SFindRecommendItem;
import com.talmero.booktime.components.ViewFactory;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFindFragment extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {
    public static String TAG = "MainFindFragment";

    /**
     * Added to the list as a non-selectable header; paseData feeds it banner, ad and news data.
     */
    private HeaderView headerView;

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private DynamicUIAdapter newsAdapter;
    /**
     * Rows below the header, in order: toplist rows first, then any new topics from a refresh with
     * the divider after them, then older topics; the adapter is handed this same list.
     */
    List<AppComponent> dataList = new ArrayList<>();
    /**
     * Paging cursor sent as "start" on load-more; set from getSeq() of the last topic row when it
     * is an SFindRecommendItem or SFindNewItem, otherwise it keeps its previous value.
     */
    private int seq = 0;
    private boolean loading = false;
    /**
     * Count of leading dataList entries that came from "toplist", so a refresh removes exactly
     * that many before inserting the new ones.
     */
    private int toplistSize = 0;
    /**
     * Position of the refresh divider inside dataList, or -1 when no divider is shown.
     */
    private int dividerIndex = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_main, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshView);
        headerView = new HeaderView(getContext());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setPrimaryColorsId(R.color.shu_gray, R.color.text_default);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        // Starts each created view with no rows, so onRefresh calls loadInitData until the first
        // page has arrived.
        dataList = new ArrayList<>();

        // The adapter starts empty; paseData gives it dataList through setData.
        newsAdapter = new DynamicUIAdapter(getContext(), new ArrayList<AppComponent>());
        listView.setAdapter(newsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only row views that implement ClickAppComponent react to taps, and the tap is
                // forwarded to that row view.
                if (view instanceof ClickAppComponent) {
                    ((ClickAppComponent)view).OnItemClick(parent, view, position, id);
                }
            }
        });

        // isSelectable false keeps the header from receiving item clicks; positions passed to the
        // click listener still count the header as position 0.
        listView.addHeaderView(headerView, null, false);

        //获取初始化数据
        loadInitData();
    }

    /**
     * Requests the first page from start 0; a result goes to paseData, while a timeout or any
     * parse failure goes to onTimeOut, which ends whichever spinner is open.
     */
    private void loadInitData(){
        loading = true;

        Map<String, Object> map = new HashMap<>();
        map.put("start", 0);
        try {
            sendRequest("getHomePage", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean goOn) {
                    onTimeOut();
                    Tips.serverTimeOut("getHomePage");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        Log.d("jsc=====>", result);
                        loading = false;
                        JSONObject json = new JSONObject(result);
                        // getJSONArray throws when "banners", "bannersdown" or "news" is missing,
                        // so such a reply ends in onTimeOut instead of a partial update.
                        paseData(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onTimeOut();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the running load-more or refresh animation as failed and turns refresh back on, so the
     * user can pull again.
     */
    private void onTimeOut(){
        refreshLayout.setEnableRefresh(true);
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(false);
        } else if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(false);
        }
    }

    /**
     * Same request as loadInitData but starting at seq; for example, if the last topic row had seq
     * 40, this sends start 40 and paseDataMore appends what follows.
     */
    private void loadMoreData(){

        loading = true;

        Map<String, Object> map = new HashMap<>();
        map.put("start", seq);
        try {
            sendRequest("getHomePage", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean goOn) {
                    onTimeOut();
                    Tips.serverTimeOut("getHomePage");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        loading = false;
                        JSONObject json = new JSONObject(result);
                        paseDataMore(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onTimeOut();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "refreshNewData" with no parameters; the reply goes to paseDataRefresh.
     */
    private void refreshData(){
        loading = true;

        Map<String, Object> map = new HashMap<>();
        try {
            sendRequest("refreshNewData", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean goOn) {
                    onTimeOut();
                    Tips.serverTimeOut("refreshNewData");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        loading = false;
                        JSONObject json = new JSONObject(result);
                        paseDataRefresh(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onTimeOut();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        loadMoreData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // With no rows yet, because the first load failed or returned nothing, a pull repeats the
        // initial load instead of asking for new data.
        if (dataList.size() == 0){
            loadInitData();
        }else{
            refreshData();
        }
    }

    private void paseData(JSONObject json) throws Exception{
        JSONArray ja = json.getJSONArray("banners");
        headerView.onBannerDataChanged(ja);

        ja = json.getJSONArray("bannersdown");
        headerView.onAdDataChanged(ja);

        ja = json.getJSONArray("news");
        List<ArticleItem> news = new ArrayList<>();
        ArticleItem ai;
        // Each news element becomes an ArticleItem; the opt getters give 0 or empty values for
        // missing fields, and an element that is not an object is skipped by the empty catch.
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject item = ja.getJSONObject(i);
                ai = new ArticleItem();
                ai.type = item.optInt("type", 0);
                ai.authorName = item.optString("author");
                ai.authorId = item.optInt("authorId");
                // The body text is read from the "context" key.
                ai.content = item.optString("context");
                ai.id = item.optInt("id");
                ai.linkUrl = item.optString("target");
                ai.picUrl = item.optString("picUrl");
                ai.time = item.optLong("time");
                ai.title = item.optString("title");
                ai.targetId = item.optInt("targetId", 0);
                news.add(ai);
            }catch (Exception ex){
            }
        }

        if (json.has("toplist")) {
            // ViewFactory turns the toplist object into row components, which are appended after
            // whatever dataList already holds.
            List<AppComponent> list = ViewFactory.createView(getActivity().getApplicationContext(), json.getJSONObject("toplist"));
            for (AppComponent ac : list
                    ) {
                this.dataList.add(ac);
            }
            toplistSize = list.size();
        }

        if (json.has("topiclist")) {
            List<AppComponent> list = ViewFactory.createView(getActivity().getApplicationContext(), json.getJSONObject("topiclist"));
            for (int i = 0; i < list.size(); i++) {
                AppComponent ac = list.get(i);
                this.dataList.add(ac);

                // Only the last topic row sets seq, so the next load-more continues after it.
                if (i == list.size() - 1) {
                    if (ac instanceof SFindRecommendItem)
                        this.seq = ((SFindRecommendItem) ac).getSeq();
                    else if (ac instanceof SFindNewItem)
                        this.seq = ((SFindNewItem) ac).getSeq();
                }
            }
        }

        headerView.onVerticalBannerDataChanged(news);

        // setData receives dataList here and on load-more. Refresh edits dataList and calls
        // notifyDataSetChanged without calling setData again.
        if (dataList.size() > 0) {
            newsAdapter.setData(this.dataList);
            newsAdapter.notifyDataSetChanged();
        }
        // Only a pull-triggered load has a spinner to close; the load started from
        // onActivityCreated has none.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(true);
        }
    }

    /**
     * Appends further topics and moves seq forward. Load-more always finishes as successful, even
     * when the reply has no "topiclist".
     */
    private void paseDataMore(JSONObject json) throws Exception{
        if (json.has("topiclist")) {
            List<AppComponent> list = ViewFactory.createView(getActivity().getApplicationContext(), json.getJSONObject("topiclist"));
            for (int i = 0; i < list.size(); i++) {
                AppComponent ac = list.get(i);
                this.dataList.add(ac);
                if (i == list.size() - 1) {
                    if (ac instanceof SFindRecommendItem)
                        this.seq = ((SFindRecommendItem) ac).getSeq();
                    else if (ac instanceof SFindNewItem)
                        this.seq = ((SFindNewItem) ac).getSeq();
                }
            }
        }

        newsAdapter.setData(this.dataList);
        newsAdapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore(true);
    }

    private void paseDataRefresh(JSONObject json) throws Exception{
        if (json.has("toplist")) {
            List<AppComponent> list = ViewFactory.createView(getActivity().getApplicationContext(), json.getJSONObject("toplist"));
            if (list.size() > 0) {
                int oldTopSize = toplistSize;

                // Removes the old toplist rows, which always occupy the first toplistSize
                // positions.
                for (int i = 0; i < toplistSize; i++) {
                    dataList.remove(0);
                }
                // Inserting at 0 from the last item back to the first keeps the server's order.
                for (int i=list.size() - 1; i >-1; i--){
                    AppComponent ac = list.get(i);
                    dataList.add(0, ac);
                }
                this.toplistSize = list.size();

                if (dividerIndex > -1){
                    // The divider shifts by the change in toplist length: with old size 3, divider
                    // at 8 and new size 5, it moves to 10.
                    dividerIndex = dividerIndex - oldTopSize +list.size();
                }
            }
        }

        if (json.has("topiclist")) {
            List<AppComponent> list = ViewFactory.createView(getActivity().getApplicationContext(), json.getJSONObject("topiclist"));
            if (list.size() > 0) {

                if (dividerIndex > -1) {
                    // The old divider is removed before new topics go in, so at most one divider
                    // is ever in the list.
                    dataList.remove(dividerIndex);
                }

                SFindDivider divider = (SFindDivider) ViewFactory.LabelAppComponent(getActivity(), "s.find_divider", null);
                divider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the divider asks for another batch of new data.
                        refreshData();
                    }
                });

                // The divider goes directly after the toplist, and the new topics are then
                // inserted in front of it. With toplistSize 2 and 3 new topics, the topics take
                // positions 2 to 4 and the divider sits at 5, which is the value dividerIndex
                // receives.
                dataList.add(0 + toplistSize,divider);

                for (int i =list.size() - 1; i > -1; i--
                     ) {
                    AppComponent ac = list.get(i);
                   dataList.add(0 + toplistSize,ac);
                }

                this.dividerIndex = toplistSize + list.size();

                Tips.toast("更新了" + list.size() + "条数据");
            }else {
                Tips.toast("暂无更多新数据");

                // No new topics, so the divider is removed.
                if (dividerIndex > -1) {
                    dataList.remove(dividerIndex);
                }
                dividerIndex = -1;
            }
        }else {
            Tips.toast("暂无更多新数据");

            if (dividerIndex > -1) {
                dataList.remove(dividerIndex);
            }
            dividerIndex = -1;
        }

        refreshLayout.finishRefresh(true);
        newsAdapter.notifyDataSetChanged();
        // Scrolls back to the top so the rows just inserted are visible.
        listView.setSelection(0);
    }
}
