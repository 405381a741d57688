/*
 * Shows a list of books for the user to pick one from, and hands the picked book back to the
 * activity that started it. The "add_type" value in the launching intent's "bundle" extra picks
 * the source. "shelf" loads the user's collected books through a "getCollectBookList" socket
 * request bounded by pagerBox. "stacks" sends a "search" request for the given query key. Either
 * reply is parsed into BookV3 objects and appended to dataList, which backs the ArrayAdapter.
 * Tapping a row's add button returns that book with RESULT_OK, and onNewIntent reruns the same
 * selection so a reused instance refreshes for a new request.
 */
package com.talmero.booktime.shudan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.PagerBox;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.entity.vo.BookV3;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBookIntoShuDanActivity extends AppActivity {
    private ListView bookList;
    private List<BookV3> dataList;
    private ArrayAdapter<BookV3> adapter;
    private PagerBox pagerBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(getClass().getName(), "onCreate: 新创建一个activity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book_into_shu_dan);
        initView();
        // Created before processIntent because the "shelf" branch calls pagerBox.reset() and
        // loadCollectedBooks reads its indexes; initView must also run first so dataList and
        // adapter exist there.
        pagerBox = new PagerBox(1, 10);
        processIntent();
        getAppTitleBar().showBackBtn();
    }

    public void initView() {
        bookList = findViewById(R.id.list_view);

        dataList = new ArrayList<>();
        // The adapter wraps dataList itself, so rows added to that list appear only after
        // notifyDataSetChanged is called.
        adapter = new ArrayAdapter<BookV3>(this, R.layout.add_book_into_shu_dan_item, dataList) {

            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                ItemViewHolder holder;
                // A fresh row is inflated and its child views are looked up once and kept in the
                // tag; recycled rows reuse those lookups.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_book_into_shu_dan_item, parent, false);
                    holder = new ItemViewHolder();
                    holder.icon = convertView.findViewById(R.id.icon);
                    holder.bookName = convertView.findViewById(R.id.book_name);
                    holder.hotNum = convertView.findViewById(R.id.num_hot);
                    holder.authorName = convertView.findViewById(R.id.author_name);
                    holder.addBtn = convertView.findViewById(R.id.btn_select_add);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                // Kept final so the click listener below captures the book for this exact
                // position.
                final BookV3 book = getItem(position);
                holder.bookName.setText(book.getBookName());
                holder.authorName.setText(book.getAuthorName());
                Glide.with((Activity) getActivityContext()).load(book.getImg()).into(holder.icon);
                // The listener is set again on every bind, because a recycled row would otherwise
                // still carry the listener and book of the position it showed before.
                holder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("type", "select_book_back");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("select_book", book);
                        intent.putExtra("bundle", bundle);
                        // The caller finds the chosen book as a Serializable under "select_book"
                        // inside the "bundle" extra, with "type" set to "select_book_back".
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                return convertView;
            }
        };

        bookList.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(getClass().getName(), "onNewIntent: 接受到一个新的Intent");
        super.onNewIntent(intent);
        // Required because processIntent reads getIntent(); without it the previous intent would
        // be processed again.
        setIntent(intent);
        processIntent();
    }

    private void processIntent() {
        // The intent must carry a "bundle" extra with "add_type"; any value other than "shelf" or
        // "stacks", including null, leaves the list and title unchanged.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String addType = bundle.getString("add_type");
        if ("shelf".equalsIgnoreCase(addType)) {
            getAppTitleBar().setTitle("书架添加");
            // Old rows are cleared before the request is sent, because showData appends rather
            // than replaces.
            pagerBox.reset();
            dataList.clear();
            adapter.notifyDataSetChanged();
            loadCollectedBooks();
        } else if ("stacks".equalsIgnoreCase(addType)) {
            String key = bundle.getString("query_key");
            getAppTitleBar().setTitle(key);
            dataList.clear();
            adapter.notifyDataSetChanged();
            searchBook(key);
        }
    }

    /**
     * 加载用户的收藏
     */
    private void loadCollectedBooks() {
        // The server receives the current window from pagerBox as "from" and "to".
        Map<String, Object> map = new HashMap<>();
        map.put("from", pagerBox.getFromIndex());
        map.put("to", pagerBox.getEndIndex());
        try {
            sendRequest("getCollectBookList", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean request) {
                    dealSocketTimeOut("getCollectBookList");
                }

                @Override
                public void onSocketResult(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray ja = json.getJSONArray("collect");
                        List<BookV3> list = JsonParser.json2BookV3List(ja);
                        showData(list);
                        // pagerBox is told how many books arrived, after they are shown.
                        pagerBox.success(list.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索书籍
     *
     * @param key
     */
    private void searchBook(String key) {
        try {
            WebSocketUtil.getInstance();
            HashMap<String, Object> sendData = new HashMap<>();
            sendData.put("target", key);
            // The query key is sent under "target", and the reply's "bookList" array holds the
            // results.
            sendRequest("search", sendData, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean request) {
                    dealSocketTimeOut("search");
                }

                @Override
                public void onSocketResult(String response) {
                    try {
                        Log.d("jsc=====>", response);
                        JSONObject json = new JSONObject(response);
                        Log.d(getClass().getName(), "handleMessage: " + json.toString());
                        JSONArray ja = json.getJSONArray("bookList");
                        List<BookV3> list = JsonParser.json2BookV3List(ja);
                        showData(list);
                        // An empty result still leaves the list cleared, so the user sees an empty
                        // screen plus this toast.
                        if (list.size() == 0) {
                            Tips.toast("没有找到相关书籍");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to whatever is already shown; both callers clear dataList first when a fresh result
     * is wanted.
     */
    private void showData(List<BookV3> list) {
        dataList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    static class ItemViewHolder {
        ImageView icon;
        TextView bookName, hotNum, authorName;
        ImageView addBtn;
    }
}
