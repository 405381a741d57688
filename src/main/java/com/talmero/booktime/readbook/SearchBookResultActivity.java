/*
 * Shows search results for a query key passed in the launching intent's "bundle" extra. onCreate
 * reads the key first, because the title bar and request both use it. It builds the list before
 * loadData, because the request callback writes into dataList and notifies the adapter. loadData
 * sends a "search" request and replaces the list with the parsed "bookList" array. Tapping a row
 * starts the activity registered for the "BookDetailActivity" action with that book's id.
 */
package com.talmero.booktime.readbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.vo.BookV3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBookResultActivity extends AppActivity {

    private String queryKey;

    private ListView listView;

    private List<BookV3> dataList;
    private ArrayAdapter<BookV3> adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processIntent();
        setContentView(R.layout.activity_normal_list);
        initView();
        initTitleBar();
        loadData();
    }

    private void processIntent() {
        // Requires a "bundle" extra in the intent. Its "query_key" may be absent, in which case
        // loadData sends nothing.
        queryKey = getIntent().getBundleExtra("bundle").getString("query_key");
    }

    private void initTitleBar() {
        getAppTitleBar().setTitle(queryKey);
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        dataList = new ArrayList<>();
        // Reuses recycled rows by storing the looked-up child views in the row's tag, so
        // findViewById runs only when a row is first inflated.
        adapter = new ArrayAdapter<BookV3>(this, R.layout.add_book_into_shu_dan_item, dataList) {
            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                ItemViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_book_into_shu_dan_item, parent, false);
                    holder = new ItemViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
                    holder.hotNum = (TextView) convertView.findViewById(R.id.num_hot);
                    holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
                    holder.addBtn = (ImageView) convertView.findViewById(R.id.btn_select_add);

                    convertView.setTag(holder);
                } else {
                    holder = (ItemViewHolder) convertView.getTag();
                }
                BookV3 book = getItem(position);
                holder.bookName.setText(book.getBookName());
                holder.authorName.setText(book.getAuthorName());
                ImgUtil.fill(holder.icon, book.getImg());
                // The add button in this row layout is always hidden on this screen.
                holder.addBtn.setVisibility(View.GONE);

                return convertView;
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Starts the detail screen through an implicit intent matched by action name
                // rather than by class.
                Intent intent = new Intent("BookDetailActivity");
                intent.putExtra("bookId", adapter.getItem(position).getId());
                view.getContext().startActivity(intent);
            }
        });

        listView.setAdapter(adapter);

    }

    private void loadData() {
        // An empty or missing query sends no request, so the list stays empty.
        if (!StringUtil.isEmpty(queryKey)) {
            HashMap<String, Object> map = new HashMap<>();
            try {
                map.put("target", queryKey);
                sendRequest("search", map, new WebSocketCallBack() {
                    @Override
                    public void onSocketTimeOut(boolean isTimeOut) {
                        dealSocketTimeOut("search");
                    }
                    @Override
                    public void onSocketResult(String response) {
                        try {
                            Log.d("jsc=====>", response);
                            JSONObject json = new JSONObject(response);
                            Log.d(this.getClass().getName(), "handleMessage: " + json.toString());
                            JSONArray bookArray = json.getJSONArray("bookList");
                            List<BookV3> bookList = JsonParser.json2BookV3List(bookArray);
                            // Replaces rather than appends. If parsing throws, the previous
                            // results stay on screen.
                            dataList.clear();
                            dataList.addAll(bookList);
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
    }



    /**
     * Caches the child views of one list row; it is stored as the row view's tag.
     */
    static class ItemViewHolder {
        ImageView icon;
        TextView bookName;
        TextView hotNum;
        TextView authorName;
        ImageView addBtn;
    }
}
