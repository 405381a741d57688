/*
 * Fills the chat room recommend tab with two parts: a horizontal strip of daily rooms and a
 * vertical list of hot rooms. Both are built by ViewFactory from getChatRoomList replies received
 * over the websocket. The first load and a pull-down refresh request page 0 and fill both parts;
 * each load-more request asks for the next page and appends only its hot rooms. dailyIds,
 * dailyNames and dailyFollows run parallel to the daily adapter's rows, and row binding, row
 * clicks and the follow toggle all look rooms up by position in them.
 */
package com.talmero.booktime.chatroom_v3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.DynamicUIAdapter;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.recyclerview.BaseRecyclerAdapter;
import com.talmero.booktime.comm.recyclerview.RecyclerViewHolder;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.ClickAppComponent;
import com.talmero.booktime.components.SChatroomDailyItem;
import com.talmero.booktime.components.SChatroomHotItem;
import com.talmero.booktime.components.ViewFactory;
import com.talmero.booktime.views.listview.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 聊天室 -> 推荐
public class ChatRoomRecommendFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    private RecyclerView dailyRecyclerView;  //聊天室日更
    /**
     * Holds the ids of the daily rooms; dailyNames and dailyFollows hold their names and follow
     * flags (1 means followed). Index i in each list describes row i of dailyAdapter, so the three
     * lists must always grow or be replaced together.
     */
    List<Integer> dailyIds = new ArrayList<>();
    List<String> dailyNames = new ArrayList<>();
    List<Integer> dailyFollows = new ArrayList<>();
    private BaseRecyclerAdapter dailyAdapter;
    private ListView hotListView; //聊天室热门
    private DynamicUIAdapter hotAdapter;
    private SmartRefreshLayout refreshLayout;

    private StaggeredGridLayoutManager dailyManager;
    int currentPageNum = 0;
    int newPage = 1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.fragment_chat_room_recommend, container, false);
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshView);
        refreshLayout.setEnableAutoLoadMore(true);// 开启自动上拉加载功能
        refreshLayout.setEnableRefresh(true);// 开启下拉刷新功能
        refreshLayout.setPrimaryColorsId(R.color.shu_gray,R.color.text_default);// 设置刷新头部颜色
        refreshLayout.setOnLoadMoreListener(this);// 设置上拉加载回调
        refreshLayout.setOnRefreshListener(this); // 设置下拉刷新回调

        dailyRecyclerView = (RecyclerView)view.findViewById(R.id.fragment_chat_room_recommend_daily_view);
        dailyRecyclerView.setHasFixedSize(true);
        int spanCount = 1;
        // A single span with horizontal orientation lays the daily rooms out as one row that
        // scrolls sideways.
        dailyManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.HORIZONTAL);
        dailyRecyclerView.setLayoutManager(dailyManager);
        // This adapter starts with an empty list, so it has no rows to lay out or bind. onData
        // swaps in a populated adapter when the first reply arrives.
        dailyAdapter = new BaseRecyclerAdapter<AppComponent>(getContext(), new ArrayList<>()) {
            @Override
            public int getItemLayoutId(int viewType) {
                return 0;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, AppComponent item) {

            }
        };
        dailyRecyclerView.setAdapter(dailyAdapter);

        hotListView = (ListView)view.findViewById(R.id.fragment_chat_room_recommend_hot_view);
        hotAdapter = new DynamicUIAdapter(getContext(),new ArrayList<AppComponent>());
        hotListView.setAdapter(hotAdapter);
        // A click is forwarded only when the row view implements ClickAppComponent; clicks on any
        // other kind of hot row do nothing.
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof ClickAppComponent) {
                    ((ClickAppComponent)view).OnItemClick(parent,view,position,id);
                }
            }
        });
    }

    private void getData() {

        // The parallel lists are emptied before the first request, so onData appends the daily
        // rooms starting at index 0.
        dailyIds = new ArrayList<Integer>();
        dailyNames = new ArrayList<String>();
        dailyFollows = new ArrayList<Integer>();
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("page", 0);
            sendRequest("getChatRoomList", map, new WebSocketCallBack() {

                @Override
                public void onSocketTimeOut(boolean isDowntime) {
                    Tips.serverTimeOut("getChatRoomList");
                }

                @Override
                public void onSocketResult(final String str) {

                    onData(str);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * In onData, only the first hot item this fragment ever receives gets setFirst. The flag is
     * never set back to true, so later load-more pages mark no item; a refresh marks its own.
     */
    private boolean isFirstHot = true;
    private void onData(String str){
        try {
            Log.d("debugtag=====>", str);
            JSONObject json = new JSONObject(str);
            // Parsed components are split by type. Each daily room goes to a new adapter, and its
            // id, name and follow flag are appended to the parallel lists at the same index. Hot
            // rooms are collected for hotAdapter, and components of any other type are dropped.
            List<AppComponent> list = ViewFactory.createView(getActivity().getApplicationContext(), json);
            List<AppComponent> dailyList = new ArrayList<>();
            List<AppComponent> hotList = new ArrayList<>();
            for (AppComponent ac : list) {
                if (ac instanceof SChatroomDailyItem) {
                    dailyList.add(ac);
                    dailyIds.add(((SChatroomDailyItem) ac).getJsonData().optInt("id",0));
                    dailyNames.add(((SChatroomDailyItem) ac).getJsonData().optString("name"));
                    dailyFollows.add(((SChatroomDailyItem) ac).getJsonData().optInt("follow",0));
                } else if (ac instanceof SChatroomHotItem) {
                    if (isFirstHot){
                        ((SChatroomHotItem) ac).setFirst();
                        isFirstHot = false;
                    }
                    hotList.add(ac);
                }
            }

            // A new adapter replaces the empty one created in initView. It binds each row by
            // position, reading the room id and follow flag from the parallel lists.
            dailyAdapter = new BaseRecyclerAdapter<AppComponent>(getContext(), dailyList) {
                @Override
                public int getItemLayoutId(int viewType) {
                    return R.layout.s_chatroom_daily_item;
                }

                @Override
                public void bindData(RecyclerViewHolder holder, final int position, AppComponent item) {
                    SChatroomDailyItem sdItem = (SChatroomDailyItem) item;
                    final JSONObject jsonData = sdItem.getJsonData();
                    holder.setChatroomId(dailyIds.get(position));
                    holder.getTextView(R.id.chatroom_daily_desc).setText(jsonData.optString("name"));
                    try {
                        final String imgAddress = jsonData.optString("img");
                        // If loading the book image throws, the exception is caught and ignored,
                        // so the rest of the row still binds.
                        ImgUtil.fill(holder.getImageView(R.id.chatroom_daily_book_icon),imgAddress);
                    } catch (Exception ex){

                    }
                    // follow is captured when the row is bound, so a click sends the opposite
                    // value: a row bound with 1 sends collect false, and any other value sends
                    // true. After the reply, onGetData updates dailyFollows and rebinds the rows,
                    // which refreshes the captured value.
                    final int follow = dailyFollows.get(position);
                    ImageView followBtn = holder.getImageView(R.id.chatroom_daily_collect_btn);
                    followBtn.setImageResource(R.mipmap.img_w_0);
                    if (follow == 1)
                        followBtn.setImageResource(R.mipmap.img_y_0);
                    followBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (follow==1)
                            sendFollow(position,false);
                            else
                            sendFollow(position,true);
                        }
                    });
                }
            };
            dailyRecyclerView.setAdapter(dailyAdapter);
            dailyAdapter.notifyDataSetChanged();
            dailyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int pos) {
                    // pos indexes the parallel lists directly, so those lists must match the
                    // adapter's rows at the moment of the click.
                    JumpUtil.gotoChatroomActivity(getActivity(), dailyIds.get(pos),dailyNames.get(pos),dailyFollows.get(pos));
                }
            });
            // Hot rooms are appended to whatever hotAdapter already holds; nothing is cleared
            // here.
            hotAdapter.addAll(hotList);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    //发送收藏聊天室
    private void sendFollow(final int index, final boolean follow){
        Map<String,Object> map = new HashMap<>();
        // The room id is read before the request is sent, so the reply updates the same room even
        // if a refresh replaces the lists in the meantime.
        final int clickRoomId = dailyIds.get(index);
        map.put("id",clickRoomId);
        map.put("collect",follow);
        try {
            sendRequest("collectChatRoom",map,
                new WebSocketCallBack() {
                    @Override
                    public void onSocketTimeOut(boolean isDowntime) {
                        Tips.serverTimeOut("collectChatRoom");
                    }

                    @Override
                    public void onSocketResult(String str) {
                        // The reply text is not read, so any reply is treated as success and
                        // triggers the toast and the redraw.
                        onGetData(follow,clickRoomId,index);
                    }
                });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only child views currently attached to the layout are searched for the image. dailyFollows
     * is updated by room id even when the room's row is off screen, and every row is bound again.
     */
    private void onGetData(final boolean follow,final int clickRoomId,final int index){
        Tips.toast(follow?"收藏成功":"取消成功");
        // The room is found by id rather than by the clicked index, because a refresh may have
        // changed the lists since the click. If the room is no longer there, indexOf returns -1
        // and no flag changes.
        int pos = dailyIds.indexOf(clickRoomId);
        if (pos >= 0) {
            dailyFollows.set(pos,follow?1:0);
            dailyAdapter.notifyDataSetChanged();
        }
        RecyclerView.LayoutManager manager = dailyRecyclerView.getLayoutManager();
        // Only the visible row whose holder carries this room id gets its icon set directly, and
        // the loop stops at the first match.
        for (int ii=0;ii<manager.getChildCount();ii++){
            View clickView = manager.getChildAt(ii);
            RecyclerViewHolder holder = (RecyclerViewHolder)dailyRecyclerView.getChildViewHolder(clickView);
            if (holder.getChatroomId() != clickRoomId) continue;
            ImageView followBtn = holder.getImageView(R.id.chatroom_daily_collect_btn);
            if (follow)
                followBtn.setImageResource(R.mipmap.img_y_0);
            else
                followBtn.setImageResource(R.mipmap.img_w_0);
            dailyAdapter.notifyDataSetChanged();
            break;
        }
    }

    @Override
    public void onDownPullRefresh() {
        // doInBackground does no work; the task only defers downReloadUI to onPostExecute, which
        // runs on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                //修改UI
                downReloadUI();
            }
        }.execute();
    }

    private int hotPageIndex = 0;
    private boolean canUpRefresh = true;

    @Override
    public void onLoadingMore() {
        // When canUpRefresh is false, no request is sent and the user is only told that everything
        // has already loaded.
        if (canUpRefresh) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    //修改UI
                    upReloadUI();
                }
            }.execute();
        } else {
            Tips.toast("数据已全部加载");
        }
    }

    private void downReloadUI() {
        // The lists are replaced once the refresh reply has been read, so the incoming daily
        // rooms fill them from index 0.
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("page", 0);
            sendRequest("getChatRoomList", map, new WebSocketCallBack() {

                @Override
                public void onSocketTimeOut(boolean isDowntime) {
                    // finishRefresh(false) is called only while the header is still in its
                    // refreshing state.
                    if (refreshLayout.isRefreshing())
                        refreshLayout.finishRefresh(false);
                    Tips.serverTimeOut("getChatRoomList");
                }

                @Override
                public void onSocketResult(final String str) {

                    onGetHomepageData(str);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGetHomepageData(String str){
        try {
            Log.d("debugtag=====>", str);
            JSONObject json = new JSONObject(str);
            List<AppComponent> list = ViewFactory.createView(getActivity(), json);
            List<AppComponent> dailyList = new ArrayList<>();
            List<AppComponent> hotList = new ArrayList<>();
            List<Integer> newIds = new ArrayList<Integer>();
            List<String> newNames = new ArrayList<String>();
            List<Integer> newFollows = new ArrayList<Integer>();
            for (AppComponent ac : list) {
                if (ac instanceof SChatroomDailyItem) {
                    dailyList.add(ac);
                    newIds.add(((SChatroomDailyItem) ac).getJsonData().optInt("id",0));
                    newNames.add(((SChatroomDailyItem) ac).getJsonData().optString("name"));
                    newFollows.add(((SChatroomDailyItem) ac).getJsonData().optInt("follow",0));
                } else if (ac instanceof SChatroomHotItem) {
                    // hotList is empty only for the first hot item of this reply, so exactly that
                    // item is marked.
                    if (hotList.isEmpty())
                        ((SChatroomHotItem) ac).setFirst();
                    hotList.add(ac);
                }
            }
            // The new lists are assigned only after the whole reply has been parsed, so if parsing
            // throws, the old lists still match the rows on screen.
            dailyIds = newIds;
            dailyNames = newNames;
            dailyFollows = newFollows;
            // The existing daily adapter is updated in place position by position, and rows past
            // the new daily list are dropped, while the hot list is cleared and filled again.
            for (int i=0;i<dailyList.size();i++){
                dailyAdapter.update(i,dailyList.get(i));
            }
            dailyAdapter.removeFrom(dailyList.size());
            hotAdapter.clear();
            hotAdapter.addAll(hotList);
            // Paging is reset, so the next load-more increments the index and asks for page 1.
            hotPageIndex = 0;
            refreshLayout.finishRefresh(true);// 传入false表示刷新失败
            // A refresh that returns fewer than 10 hot rooms marks paging as finished; for
            // example, 6 hot rooms turns off further load-more.
            if (hotList.size()<10)
                refreshLayout.finishLoadMoreWithNoMoreData();
            if (hotPageIndex == 10)
                refreshLayout.finishLoadMoreWithNoMoreData();
        } catch (Exception e){
            e.printStackTrace();
            refreshLayout.finishRefresh(false);
        }
    }

    private void upReloadUI() {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // hotPageIndex is incremented before sending, so the first load-more asks for page 1.
            // A timeout rolls the index back.
            hotPageIndex++;
            map.put("page", hotPageIndex);
            sendRequest("getChatRoomList", map, new WebSocketCallBack() {

                @Override
                public void onSocketTimeOut(boolean isDowntime) {
                    // Rolling the index back means a retry asks for the same page again instead of
                    // skipping it.
                    hotPageIndex--;
                    refreshLayout.finishLoadMore(false);
                    Tips.serverTimeOut("getChatRoomList");
                }

                @Override
                public void onSocketResult(final String str) {
                    // This call resolves to the String overload of onGetData, which appends hot
                    // rooms, not to the follow handler.
                    onGetData(str);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGetData(String str){
        try {
            JSONObject json = new JSONObject(str);
            List<AppComponent> list = ViewFactory.createView(getActivity().getApplicationContext(), json);
            List<AppComponent> hotList = new ArrayList<>();
            for (AppComponent ac : list) {
                // Daily rooms found in later pages are skipped, so only the first page and a
                // refresh change the daily strip.
                if (ac instanceof SChatroomDailyItem) {
                } else if (ac instanceof SChatroomHotItem) {
                    hotList.add(ac);
                }
            }
            hotAdapter.addAll(hotList);
            // A page with fewer than 10 hot rooms ends paging, while a full page of 10 leaves
            // load-more open; for example, pages of 10, 10 and 4 stop after the third.
            if (hotList.size()<10)
                refreshLayout.finishLoadMoreWithNoMoreData();
            else
                refreshLayout.finishLoadMore(true);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // upReloadUI takes its page number from hotPageIndex.
        newPage = currentPageNum+1;
        upReloadUI();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        newPage=1;
        // The refresh header's spinner is stopped later, in onGetHomepageData on success or in the
        // timeout handler.
        downReloadUI();
    }

}
