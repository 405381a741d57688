/*
 * Shows a book's comments as a paged list in a RefreshListView, mixing section tags, divider lines
 * and comment rows in one List<Object> that ShuPingAdapterV4 renders. The fragment arguments
 * supply the book id and the long flag. loadData sends getBookCommentList with a limit1/limit2
 * window taken from pagerBox, and parseData appends the reply to dataList before the adapter is
 * notified. The first load runs once the fragment is both created and visible, and pulling up for
 * more calls loadData again. The fragment is also the adapter's IGuanzhuControl: it sends guanzhu
 * requests and updates the row's follow flag when the reply is "ok".
 */
package com.talmero.booktime.shuping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.PagerBox;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.entity.vo.GroupTag;
import com.talmero.booktime.entity.vo.LineVo;
import com.talmero.booktime.entity.vo.Tuishu;
import com.talmero.booktime.views.listview.OnRefreshListener;
import com.talmero.booktime.views.listview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShupingListFragment extends BaseFragment implements IGuanzhuControl, OnRefreshListener {
    private long bookId;
    private PagerBox pagerBox;
    private RefreshListView listView;
    private ShuPingAdapterV4 adapter;
    /**
     * Holds GroupTag, LineVo, Tuishu and FloorVo items, built by parseData and handed to the
     * adapter in initView; its size also tells parseData and setUserVisibleHint whether the first
     * page is still missing.
     */
    private List<Object> dataList;
    /**
     * Sent as the "long" request parameter so the server can pick which comment list to return.
     */
    private boolean longComment = false;
    /**
     * Set in onActivityCreated, after onCreateView has built dataList; setUserVisibleHint checks
     * it first.
     */
    private boolean isCreated = false;

    public ShupingListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The arguments bundle is read without a null check; the defaults are false and 0.
        longComment = args.getBoolean("long",false);
        bookId = args.getLong("bookId", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shuping_list_v4, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        pagerBox = new PagerBox();
        listView = (RefreshListView) view.findViewById(R.id.list_view);
        // Pull-down is turned off, which is why onDownPullRefresh is empty; pull-up still reaches
        // onLoadingMore.
        listView.setDownPullUseful(false);
        dataList = new ArrayList<>();
        adapter = new ShuPingAdapterV4(getContext(), dataList);
        // The adapter calls guanzhu on this fragment when a follow button is used.
        adapter.setGzControl(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreated = true;
        // Covers a fragment that was already visible before it was created, because
        // setUserVisibleHint skipped the load then.
        if (getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isCreated is tested first so dataList is never read before initView creates it; the
        // empty check stops a reload each time the page becomes visible again.
        if (isVisibleToUser && isCreated && dataList.size() == 0) {
            loadData();
        }
    }

    public void loadData() {
        // Once pagerBox reports isOver, further pull-ups send nothing.
        if (pagerBox.isOver()) {
            return;
        }
        //获取书评列表
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        // The page window comes from pagerBox, which parseData advances through success().
        map.put("limit1", pagerBox.getFromIndex());
        map.put("limit2", pagerBox.getEndIndex());
        map.put("long",longComment);
        try {
            sendRequest("getBookCommentList", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isTimeOut) {
                    Tips.serverTimeOut("getBookCommentList");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // If parsing throws, notifyDataSetChanged is skipped, but rows appended
                        // before the failure remain in dataList.
                        parseData(jsonObject);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseData(JSONObject jsonObject) throws org.json.JSONException {
        JSONArray tempArr;
        // Captured before anything is added, because the tuishu and self blocks grow the list and
        // size would no longer show the first page.
        boolean firstPage = dataList.size() == 0;
        if (dataList.size() == 0) {
            // 大神推荐
            tempArr = jsonObject.optJSONArray("tuishu");
            if (tempArr != null && tempArr.length() > 0) {
                addTag("大神推荐");
                for (int i = 0; i < tempArr.length(); i++) {
                    Tuishu ts = JsonParser.json2TuishuV4(tempArr.optJSONObject(i));
                    dataList.add(ts);
                }
            }
            // 我的书评
            tempArr = jsonObject.optJSONArray("self");
            if (tempArr != null && tempArr.length() > 0) {
                // A thick divider separates this section only when the tuishu block already added
                // rows.
                if (dataList.size() > 0) addFatLine();
                addTag("我的书评");
                // Only the first element of "self" is shown.
                FloorVo spvo = JsonParser.json2FloorVo(tempArr.optJSONObject(0));

                // The user's own score comes from the top-level selfScore key, default 0, not from
                // the item.
                int selefScore = jsonObject.optInt("selfScore",0);
                spvo.setScore(selefScore);

                // The follow state is found by looking up the author uid, as a string, in the
                // global "guanzhuIds" array.
                boolean hasFollow = GlobalValue.isInArray("guanzhuIds", "" + spvo.getCzUid());
                spvo.setHasGhuanzhuCZ(hasFollow);

                dataList.add(spvo);
            }
        }
        // 书友评价
        tempArr = jsonObject.optJSONArray("comment2");
        JSONArray scoreArr = jsonObject.optJSONArray("scoreList");
        if (tempArr != null && tempArr.length() > 0) {
            // On the first page the section gets a divider and tag; later pages start with a small
            // line so the new rows join the earlier ones. Example: a second page of 2 items
            // appends small, item, small, item.
            if (firstPage) {
                if (dataList.size() > 0) addFatLine();
                addTag("书友评价");
            } else {
                addSmallLine();
            }
            for (int i = 0; i < tempArr.length(); i++) {
                FloorVo spvo = JsonParser.json2FloorVo(tempArr.optJSONObject(i));

                // scoreArr runs parallel to comment2 by index; optInt gives 0 when the index is
                // missing.
                spvo.setScore(scoreArr.optInt(i));

                boolean hasFollow = GlobalValue.isInArray("guanzhuIds", "" + spvo.getCzUid());
                spvo.setHasGhuanzhuCZ(hasFollow);
                dataList.add(spvo);

                // Small lines go only between items, so 3 items give item, small, item, small,
                // item.
                if (i < tempArr.length() - 1) addSmallLine();
            }
        }
        // Only the comment2 count is reported to pagerBox; tuishu and self rows do not move the
        // page window.
        pagerBox.success(tempArr != null ? tempArr.length() : 0);
    }

    private void addTag(String title) {
        GroupTag tag = new GroupTag();
        tag.setTag(title);
        dataList.add(tag);
    }

    private void addFatLine() {
        LineVo line = new LineVo();
        // Type 1 marks the thick section divider, unlike type 2 in addSmallLine.
        line.setType(1);
        dataList.add(line);
    }

    private void addSmallLine() {
        LineVo line = new LineVo();
        line.setType(2);
        dataList.add(line);
    }

    @Override
    public void onDownPullRefresh() {

    }

    @Override
    public void onLoadingMore() {
        loadData();
    }

    @Override
    public void guanzhu(final int postion, final int uid, final boolean guanzhu) {
        Map<String, Object> params = new HashMap<>();
        params.put("target", uid);
        params.put("guanzhu", guanzhu);
        try {
            sendRequest("guanzhu", params, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isTimeOut) {
                    Tips.serverTimeOut("guanzhu");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only an "ok" result changes the row; the cast expects postion to point
                        // at a FloorVo.
                        if (jsonObject.optString("result").equals("ok")) {
                            Tips.toast(guanzhu ? "关注成功" : "已取消关注");
                            FloorVo vo = (FloorVo) dataList.get(postion);
                            vo.setHasGhuanzhuCZ(guanzhu);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
