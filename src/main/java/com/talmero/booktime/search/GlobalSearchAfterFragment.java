/*
 * Shows global search results as a ListView of category groups. onSearch clears the list for a
 * fresh search and sends a "searchHomePage" request with target, type and Page fields. The
 * callback parses the "result" object into one ResultGroup per non-empty rooms, books and users
 * array and appends them to dataList. MyArrayAdapter then renders each group as a
 * GlobalResultGroupView of inflated rows that open details, with a group tap opening the matching
 * dedicated search. Paging hooks (onPageEnd, getCurrentPage, the showLoading=false path) are there
 * for subclasses; here they do nothing or return page 1.
 */
package com.talmero.booktime.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.PagerBox;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.entity.vo.chatroom.ChatRoomVo;
import com.talmero.booktime.entity.vo.message.TopicV3;
import com.talmero.booktime.entity.vo.userinfo.UserinfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchAfterFragment extends BaseFragment implements ISearchPage {

    /**
     * Created when the view is built and reset on every fresh search. getCurrentPage in this class
     * does not read it.
     */
    protected PagerBox pagerBox;

    protected ListView listView;

    /**
     * The adapter wraps dataList directly, so list changes appear after notifyDataSetChanged.
     */
    protected ArrayAdapter<Object> adapter;
    protected List<Object> dataList;
    /**
     * Starts as an empty string rather than null, so the equals check in onSearch works on the
     * first call.
     */
    protected String key = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_normal_search_after, container, false);
        initView(view);
        pagerBox = new PagerBox();
        pagerBox.reset();
        return view;
    }

    protected void initView(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
        // Must run after listView is assigned, because it sets the adapter on it.
        createListAdapter();
        // The end of the list is detected only when scrolling stops, not during onScroll.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //如果滚动到最后一条
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    //判断条目是否显示完毕
                    View lastVisibleView = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
                    // The last row counts as fully shown only when its bottom meets the list's
                    // inner bottom edge. For example, with height 1000 and bottom padding 20, the
                    // bottom must be exactly 980.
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

    protected void createListAdapter() {
        dataList = new ArrayList<>();
        // Passes resource 0 because getView builds every row itself instead of inflating an
        // adapter layout.
        adapter = new MyArrayAdapter<>(getContext(), dataList);
        listView.setAdapter(adapter);
    }


    /**
     * 列表滚动到底部时调用，供子类实现。
     */
    protected void onPageEnd() {
    }

    @Override
    public void onSearch(String key) {
        // Calls from outside always use showLoading=true, which forces a reset and shows the
        // animation.
        onSearch(key, true);
    }

    protected void onSearch(String key, boolean showLoading) {
        // A further page of the same key (onPageEnd, without the loading animation) keeps the rows
        // and appends new groups. A search started from outside, or with a new key, resets paging
        // and clears the list first.
        if (showLoading || !this.key.equals(key)) {
            // 搜索key已经改变，重置页码，清空列表
            pagerBox.reset();
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
        // Stored before the request so that rows built later highlight this key and group taps
        // pass it on.
        this.key = key;

        Map<String, Object> map = new HashMap<>();
        // 设置搜索条件
            map.put("target", key);
            // getSearchType and getCurrentPage can be overridden, so subclasses can reuse this
            // request for a single category or a later page.
            map.put("type", getSearchType()); // 默认搜索全部
            map.put("Page", getCurrentPage());
            // 是否显示加载动画
            if(showLoading)
                ((AppActivity)getActivity()).startLoadingAnim();// 开启加载动画
        try {
            // On timeout, a server-timeout tip is shown and the animation, if one was started, is
            // stopped.
            this.sendRequest("searchHomePage", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    Tips.serverTimeOut("searchHomePage");
                    if(showLoading)
                        ((AppActivity)getActivity()).stopLoadingAnim();// 关闭加载动画
                }

                @Override
                public void onSocketResult(String response) {
                    try {
                        Log.d("jsc=====>", response);
                       // Malformed JSON, or a JSONException thrown in onSearchBack, lands in the
                       // catch below, which still stops the animation.
                       JSONObject json = new JSONObject(response);
                        onSearchBack(json);
                        // The animation is stopped after onSearchBack returns, or when parsing
                        // throws.
                        if(showLoading)
                            ((AppActivity)getActivity()).stopLoadingAnim();// 关闭加载动画
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(showLoading)
                            ((AppActivity)getActivity()).stopLoadingAnim();// 关闭加载动画
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the "result" object and appends one group per present, non-empty array, in the fixed
     * order rooms, books, users. Rooms and books show up to 3 items and users up to 4. All groups
     * are horizontal. The list is refreshed once at the end.
     */
    protected void onSearchBack(JSONObject data) throws JSONException {
        // 不用考虑总条目有多少，这里只考虑一个列表的更新。
        JSONObject object =data.optJSONObject("result") ;

        if(object.has("rooms")){
            // 聊天室
            JSONArray rooms = object.optJSONArray("rooms");
            if(rooms.length() > 0) {
                ResultGroup group = new ResultGroup();
                group.title = "聊天室";
                group.maxItemCount = 3;
                group.horizontal = true;
                // 添加聊天室列表成员
                for (int i = 0; i < rooms.length(); i++) {
                    ChatRoomVo chatRoomVo = JsonParser.json2ChatRoomVo(rooms.getJSONObject(i));
                    group.itemList.add(chatRoomVo);
                }
                // Groups are appended, not replaced. A paged call that skipped the reset therefore
                // adds new groups below the old ones.
                dataList.add(group);
            }
        }

        if(object.has("books")) {
            // 书籍
            JSONArray books = object.optJSONArray("books");
            if(books.length() > 0) {
                ResultGroup group = new ResultGroup();
                group.title = "书籍";
                group.maxItemCount = 3;
                group.horizontal = true;
                // 添加书籍列表成员
                for (int i = 0; i < books.length(); i++) {
                    BookV3 bookV3 = JsonParser.json2BookV3(books.getJSONObject(i));
                    group.itemList.add(bookV3);
                }
                dataList.add(group);
            }
        }

        if(object.has("users")) {
            // 用户
            JSONArray users = object.optJSONArray("users");
            if (users.length() > 0) {
                ResultGroup group = new ResultGroup();
                group.title = "用户";
                group.maxItemCount = 4;
                group.horizontal = true;
                // 添加用户列表成员
                for (int i = 0; i < users.length(); i++) {
                    // Users are built field by field. Missing fields fall back to org.json
                    // defaults: "" for optString and 0 for optInt.
                    JSONObject user = users.getJSONObject(i);
                    UserinfoVo userinfoVo = new UserinfoVo();
                    userinfoVo.setUserName(user.optString("name"));
                    userinfoVo.setUserImg(user.optString("icon"));
                    userinfoVo.setUserId(user.optInt("uid"));
                    group.itemList.add(userinfoVo);
                }
                dataList.add(group);
            }
        }

        // A single refresh after all groups are added, so the list redraws once per response.
        adapter.notifyDataSetChanged();
    }




    /**
     * Renders only ResultGroup rows. Each group's category is taken from the class of its first
     * item, and every item in the group is cast to that class.
     */
    private class MyArrayAdapter<T> extends ArrayAdapter<T> {

        public MyArrayAdapter(@NonNull Context context, List<T> dataList) {
            super(context, 0, dataList);
        }

        public static final int GROUP_TYPE_CHATROOM = 1;
        public static final int GROUP_TYPE_BOOK = 2;
        public static final int GROUP_TYPE_TOPIC = 3;
        public static final int GROUP_TYPE_USER = 4;
        /**
         * TYPE_GROUP has the same value as GROUP_TYPE_CHATROOM, but the two are compared in
         * separate switches, so they do not clash.
         */
        public static final int TYPE_GROUP = 1;


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_GROUP:
                    if (convertView == null) {
                        // A recycled convertView is reused as a group view. clearItems below
                        // removes rows left from its previous binding.
                        convertView = new GlobalResultGroupView(getContext());
                    }
                    GlobalResultGroupView groupView = (GlobalResultGroupView) convertView;
                    // 获取当前组
                    final ResultGroup group = (ResultGroup) getItem(position);
                    groupView.setTitle(group.title);
                    groupView.setMaxItemCount(group.maxItemCount);
                    groupView.setItemsContainerOrientation(group.horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                    groupView.clearItems();// 清除之前的控件

                    if (group.itemList.size() > 0) {
                        // An unrecognised first-item class maps to -1, which matches no case and
                        // leaves the group with no rows.
                        switch (getGroupItemType(group.itemList.get(0))) {
                            case GROUP_TYPE_CHATROOM:
                                // 聊天室
                                for (int i = 0; i < group.itemList.size(); i++) {
                                    final ChatRoomVo crv = (ChatRoomVo) group.itemList.get(i);
                                    View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_normal_search_result_chatroom, null);
                                    TextView tv = (TextView) v.findViewById(R.id.text);
                                    // colorKeyWords highlights the current key inside the room
                                    // name using main_color.
                                    tv.setText(StringUtil.colorKeyWords(crv.getName(), key, getContext().getResources().getColor(R.color.main_color)));

                                    ImageView imageView = (ImageView) v.findViewById(R.id.icon);
                                    ImgUtil.fill(imageView, crv.getImg());

                                    final int id = crv.getId();
                                    final String name = crv.getName();

                                    // 跳转到聊天室 需要 聊天室id,聊天室名称，是否已关注
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // The follow flag is 1 when the room id appears in
                                                // the JSON array stored under collect_chatroom_ids,
                                                // and 0 otherwise. For example, "[5,12]" with id 12
                                                // gives 1. If parsing throws, the exception is
                                                // printed and no navigation happens.
                                                String ids = GlobalValue.getValue("collect_chatroom_ids");
                                                JSONArray ja = new JSONArray(ids);
                                                int follow = 0;
                                                for (int i = 0; i < ja.length(); i++) {
                                                    if (ja.optInt(i) == id) {
                                                        follow = 1;
                                                        break;
                                                    }
                                                }
                                                JumpUtil.gotoChatroomActivity(v.getContext(), id, name, follow);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    groupView.addItem(v);
                                }


                                // Tapping the group outside the item rows opens the chat room
                                // search screen with the same key.
                                groupView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 查看更多,跳转到专门的页面处理
                                        JumpUtil.goChatRoomSearchActivity(v.getContext(), key);
                                    }
                                });
                                break;
                            case GROUP_TYPE_BOOK:
                                // 书
                                for (int i = 0; i < group.itemList.size(); i++) {
                                    final BookV3 book = (BookV3) group.itemList.get(i);
                                    View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_normal_search_result_book, null);
                                    TextView tv = (TextView) v.findViewById(R.id.text);
                                    tv.setText(StringUtil.colorKeyWords(book.getBookName(), key, getContext().getResources().getColor(R.color.main_color)));

                                    ImageView imageView = (ImageView) v.findViewById(R.id.icon);
                                    ImgUtil.fill(imageView, book.getImg());

                                    // Copied to a final local so the click listener captures this
                                    // row's id, not the loop variable.
                                    final long bookId = book.getId();

                                    // 跳转到书籍详情 需要 书籍id
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 跳转到书籍详情页面
                                            JumpUtil.goBookDetailActivity(v.getContext(),bookId);
                                        }
                                    });
                                    groupView.addItem(v);
                                }

                                groupView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 查看更多,跳转到专门的页面处理
                                        JumpUtil.goBookSearchActivity(v.getContext(),key);
                                    }
                                });
                                break;
                            case GROUP_TYPE_TOPIC:
                                // 话题
                                for (int i = 0; i < group.itemList.size(); i++) {
                                    TopicV3 topic = (TopicV3) group.itemList.get(i);
                                    View topicView = LayoutInflater.from(getContext()).inflate(R.layout.layout_normal_search_result_topic, null);
                                    TextView text1 = (TextView) topicView.findViewById(R.id.text1);
                                    TextView text2 = (TextView) topicView.findViewById(R.id.text2);
                                    groupView.addItem(topicView);
                                }
                                break;
                            case GROUP_TYPE_USER:
                                // 用户
                                for (int i = 0; i < group.itemList.size(); i++) {
                                    UserinfoVo userinfoVo = (UserinfoVo) group.itemList.get(i);
                                    View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_normal_search_result_user, null);
                                    TextView tv = (TextView) v.findViewById(R.id.text);
                                    tv.setText(StringUtil.colorKeyWords(userinfoVo.getUserName(), key, getContext().getResources().getColor(R.color.main_color)));

                                    ImageView imageView = (ImageView) v.findViewById(R.id.icon);
                                    ImgUtil.fill(imageView, userinfoVo.getUserImg());

                                    // Captured per row, so each user row opens its own profile.
                                    final int id = userinfoVo.getUserId();

                                    // 跳转到用户信息 需要 用户id
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 跳转到用户信息
                                            JumpUtil.goUserInfoActivity(v.getContext(),id);
                                        }
                                    });
                                    groupView.addItem(v);
                                }

                                // Tapping the group opens the user search screen with the current
                                // key.
                                groupView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 查看更多,跳转到专门的页面处理
                                        JumpUtil.goUserSearchActivity(v.getContext(),key);
                                    }
                                });
                                break;
                        }
                    }
            }
            // Returns the bound group view. For a non-group item, convertView is returned
            // unchanged.
            return convertView;
        }

        /**
         * ResultGroup --TYPE_GROUP
         **/
        @Override
        public int getItemViewType(int position) {
            final Object obj = getItem(position);
            // Uses exact class equality, so a subclass of ResultGroup is not treated as a group
            // and gets -1.
            return (obj.getClass() == ResultGroup.class) ? TYPE_GROUP : -1;
        }

        private int getGroupItemType(Object obj) {
            // Also uses exact class matching: ChatRoomVo gives 1, BookV3 2, TopicV3 3, UserinfoVo
            // 4, and anything else -1.
            return (obj.getClass() == ChatRoomVo.class) ? GROUP_TYPE_CHATROOM :
                    (obj.getClass() == BookV3.class) ? GROUP_TYPE_BOOK :
                            (obj.getClass() == TopicV3.class) ? GROUP_TYPE_TOPIC :
                                    (obj.getClass() == UserinfoVo.class) ? GROUP_TYPE_USER : -1;
        }
    }

    @Override
    public byte getSearchType() {
        // Asks the server for all categories in one request.
        return GlobalSearchActivity.TYPE_ALL;
    }

    public int getCurrentPage() {
        // Always page 1. Subclasses that page must override this.
        return 1;
    }
}
