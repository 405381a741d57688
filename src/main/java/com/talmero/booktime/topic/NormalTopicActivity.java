/*
 * Base screen for a topic's comment list. Subclasses supply the list and comment commands and may
 * add an intent reader, a title bar and list headers. Pages are fetched over the socket into
 * dataList. dataList mixes GroupTag section headers with FloorVo comments and backs
 * NormalTopicAdapter. Scrolling to the exact bottom requests the next page until the pager box
 * reports it is over. Posted comments are inserted at the top of the newest-comment section.
 */
package com.talmero.booktime.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.comm.InputBar;
import com.talmero.booktime.comm.NetUtils;
import com.talmero.booktime.comm.PagerBox;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.FloorVo;
import com.talmero.booktime.entity.vo.GroupTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NormalTopicActivity extends AppActivity {

    protected long topicId;
    protected PagerBox pagerBox;
    protected ListView listView;
    protected InputBar inputBar;
    protected List<Object> dataList = new ArrayList<>();
    /**
     * Index in dataList just past the newest-comment tag, which is where the first newest floor
     * sits, and -1 until that tag exists. New comments are inserted here, so they appear at the
     * top of that section.
     */
    protected int firstNewCommentIndex = -1;
    private ArrayAdapter<Object> adapter;
    private int screenHeight;
    private View rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerBox = new PagerBox();
        pagerBox.reset();
        setContentView(R.layout.activity_normal_topic);
        // processIntent runs before any loading so subclasses can set topicId. initListView needs
        // the ListView found by initView. initData sends the first request, so it comes last.
        processIntent();
        initView();
        initListView();
        initTitleBar();
        initData();
    }

    @Override
    public void initData() {
        super.initData();
        // With no network, nothing is requested and only the no-connection view is shown.
        if (NetUtils.getInstance().isNetAvailable()) {
            onLoadData();
            showNoConnectionView(false);
        } else {
            showNoConnectionView(true);
        }
    }

    protected void processIntent() {
    }

    protected void initView() {
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        rootView = findViewById(R.id.activity_root);
        inputBar = (InputBar) findViewById(R.id.input_bar);
        listView = (ListView) findViewById(R.id.list_view);
        inputBar.setHint("写评论");
        inputBar.setTextListener(new InputBar.TextListener() {
            @Override
            public void onSubmit(InputBar inputBar, CharSequence text) {
                // 在这里判断用户是否登录 没登录 跳转登录页
                String phone = GlobalValue.getValue("user_phone");
                // Posting needs a bound phone number. Otherwise the user is sent to login with
                // request code 505, and empty or whitespace-only text is dropped.
                if(phone == null||phone.equals("")||phone.equals("未绑定")){
                    Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                    startActivityForResult(intent,505);
                }else if (!text.toString().trim().isEmpty()) {
                    onComment(text, null);
                }
            }
        });
    }

    private void initListView() {
        dataList = new ArrayList<>();
        // The adapter wraps this same list, so later adds followed by notifyDataSetChanged appear
        // in the ListView.
        adapter = new NormalTopicAdapter(this, dataList);
        listView.setAdapter(adapter);
        onAddListHeader();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops with the last item showing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    //如果ListView最后一项的底部与列表底部对齐, 说明已经滚动到了底部
                    View lastVisibleView = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
                    // The last row's bottom must sit exactly at the inner bottom edge, so a partly
                    // shown last row does not load the next page.
                    if (lastVisibleView.getBottom() == view.getHeight() - view.getPaddingBottom()) {
                        onPageEnd();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    protected void initTitleBar() {
    }

    protected abstract String getListCMD();

    protected abstract String getCommentCMD();

    protected void onAddListHeader() {

    }

    protected Map<String, Object> getLoadDataParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topicId);
        map.put("page", pagerBox.getCurrentPage());
        return map;
    }

    protected void onLoadData() {
        // The loading animation runs only for the first load. Later pages go straight to
        // onLoadMoreData.
        startLoadingAnim();
        onLoadMoreData();
    }

    protected void onLoadDataBack(JSONObject data) throws JSONException {
        // comment1 holds hot comments and gets its own tag on every page that has any. comment2
        // holds newest comments.
        JSONArray array = data.optJSONArray("comment1");//嵌套最热评论和最新评论，所以拆分开判断
        if(array.length()>0){
            GroupTag tag = new GroupTag();
            tag.setTag("最热评论");
            dataList.add(tag);
            for (int i = 0; i < array.length(); i++) {
                JSONObject commentObj = array.getJSONObject(i);
                FloorVo floor = JsonParser.json2FloorVo(commentObj);
                dataList.add(floor);
            }
        }
        JSONArray array2 = data.optJSONArray("comment2");
        if(array2.length()>0){
            // The newest-comment tag is added once, and later pages append their floors beneath
            // it.
            if (firstNewCommentIndex == -1) {
                GroupTag tag = new GroupTag();
                tag.setTag("最新评论");
                dataList.add(tag);
                firstNewCommentIndex = dataList.size();
            }
            for (int i = 0; i < array2.length(); i++) {
                JSONObject commentObj = array2.getJSONObject(i);
                FloorVo floor = JsonParser.json2FloorVo(commentObj);
                dataList.add(floor);
            }
        }
        // Only the newest-comment count is reported to the pager box, which onPageEnd asks through
        // isOver before loading more.
        pagerBox.success(array2.length());
        adapter.notifyDataSetChanged();
        stopLoadingAnim();
    }

    protected void onLoadMoreData() {
        try {
            sendRequest(getListCMD(), getLoadDataParams(), new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isConnectTimeOut) {
                    dealSocketTimeOut(getListCMD());
                    stopLoadingAnim();
                }

                @Override
                public void onSocketResult(String s) {
                    try {
                        Log.d("jsc=====>", s);
                        JSONObject data = new JSONObject(s);
                        onLoadDataBack(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parse error, the list shows whatever was added before the failure,
                        // and the animation is stopped.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        stopLoadingAnim();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected Map<String, Object> getCommentParams(CharSequence text, CharSequence title) {
        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topicId);
        // The title argument is not used, and an empty title is sent.
        map.put("title", "");
        map.put("content", text.toString());
        return map;
    }

    protected void onComment(CharSequence text, CharSequence title) {
        try {
            sendRequest(getCommentCMD(), getCommentParams(text, title), new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isConnectTimeOut) {
                    dealSocketTimeOut(getCommentCMD());
                }

                @Override
                public void onSocketResult(String s) {
                    try {
                        Log.d("jsc=====>", s);
                        JSONObject data = new JSONObject(s);
                        onCommentBack(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The input is cleared as soon as the request is sent, without waiting for the server's
        // reply.
        inputBar.clearText();
    }

    protected void onCommentBack(JSONObject data) throws JSONException {
        FloorVo commentFloor = JsonParser.json2FloorVo(data.getJSONObject("result"));
        // Without a newest section, the tag is created and the comment appended after it.
        // Otherwise the comment is inserted ahead of older newest comments. For example: hot tag
        // at 0, two hot floors, newest tag at 3. The index is then 4 and the new floor goes to
        // position 4.
        if (firstNewCommentIndex < 0) {
            GroupTag tag = new GroupTag();
            tag.setTag("最新评论");
            dataList.add(tag);
            firstNewCommentIndex = dataList.size();
            dataList.add(commentFloor);
        } else {
            dataList.add(firstNewCommentIndex, commentFloor);
        }
        adapter.notifyDataSetChanged();
        if (firstNewCommentIndex > 0) {
            // Scrolls to the newest-comment tag, one above the index, shifted by the header rows.
            // Index 4 with one header selects position 4.
            listView.setSelection(firstNewCommentIndex - 1 + listView.getHeaderViewsCount());
        }
    }

    protected void onPageEnd() {
        if (!pagerBox.isOver()) {
            onLoadMoreData();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter and the input listener and drops the data list before the
        // superclass teardown.
        listView.setAdapter(null);
        adapter = null;
        dataList.clear();
        dataList = null;
        inputBar.setTextListener(null);
        inputBar = null;
        super.onDestroy();
    }
}
