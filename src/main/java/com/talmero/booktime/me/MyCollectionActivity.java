/*
 * Shows the user's collected books in a list loaded once over the WebSocket request layer, and
 * lets the user open or delete entries. Tapping a row opens the reader for that entry's BookV3. A
 * long press opens a confirmation dialog whose OK button only sends an un-collect message. The row
 * is removed later, in onCollectBookCHange, when a ColletBookChangeEvent arrives on the main
 * thread. The list field is shared by the click handlers, the response parser and the event
 * handler. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.talmero.booktime.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.base.MyAlertDialog;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.entity.vo.me.MyCollectionVo;
import com.talmero.booktime.event.ColletBookChangeEvent;
import com.talmero.booktime.me.adapter.MyCollectionItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 */

public class MyCollectionActivity extends AppActivity {
    private ListView collectionListView;
    private MyCollectionItemAdapter adapter;
    private RelativeLayout emptyShow;
    private Context context;
    /**
     * Filled by onMyCollect, then read by position in the click listeners and by book id in
     * onCollectBookCHange.
     */
    List<MyCollectionVo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        setContentView(R.layout.activity_my_collection_v3);
        initTitleBar();
        initView();
        getData();
        // Registration comes after the request is sent, so a ColletBookChangeEvent posted before
        // this line does not reach this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to this
        // activity, or holding a reference to it, once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initTitleBar() {
        setTitle("书架");
        this.getAppTitleBar().showBackBtn();
        this.getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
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
        collectionListView = (ListView) findViewById(R.id.my_collection_list);
        adapter = new MyCollectionItemAdapter(this);
        emptyShow = (RelativeLayout) findViewById(R.id.my_collection_empty);
        collectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into list, so adapter rows and
                // list entries must stay in the same order.
                JumpUtil.goReadbookActivity(context, list.get(position).getBookV3());
            }
        });
        collectionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured as final so the OK listener can still read the book id after this
                // long-click handler has returned.
                final BookV3 bookV3 = list.get(position).getBookV3();
                // A new dialog is built for each long press and kept in the field so
                // onCollectBookCHange can close it once removal is confirmed.
                removeDialog = new MyAlertDialog(getActivityContext(), true);
                removeDialog.setMessage("确认删除本书吗?");
                removeDialog.setOkButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only sends the request with false; the dialog stays open and the row
                        // stays until a matching event with action 0 arrives.
                        WebSocketUtil.sendBookCollect(bookV3.getId(), false);
                    }
                });
                removeDialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDialog.cancel();
                    }
                });
                removeDialog.show();
                // Returning true consumes the long press, so the ListView does not also fire the
                // normal item click.
                return true;
            }
        });
    }

    private void getData() {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>(3);
            // Asks for a fixed range from 1 to 20; this activity never requests further entries.
            map.put("from", 1);
            map.put("to", 20);
            sendRequest("getCollectBookList", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isTimeOut) {
                    dealSocketTimeOut("getCollectBookList");
                }

                @Override
                public void onSocketResult(String result) {
                    onMyCollect(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onMyCollect(String result) {
        try {
            // A response without a "collect" array throws here, so the loop and adapter setup are
            // skipped, but the empty-view check below still runs.
            JSONArray ja = new JSONObject(result).getJSONArray("collect");

            for (int i = 0; i < ja.length(); i++) {
                BookV3 book = JsonParser.json2BookV3(ja.getJSONObject(i));
                MyCollectionVo vo = new MyCollectionVo();
                vo.setBookV3(book);
                vo.setId(book.getId());
                vo.setIcon(book.getImg());
                vo.setAuthorName(book.getAuthorName());
                vo.setBookName(book.getBookName());
                vo.setType(book.getTag1());
                // Entries are appended as they parse; if entry 3 throws, entries 0 to 2 stay in
                // list but the adapter is not set on the ListView.
                list.add(vo);
            }

            adapter.setCollectionList(list);
            collectionListView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Visibility comes from the adapter's count, not from list, and is decided even after a
        // parse failure.
        if (adapter.getCount() == 0) {
            emptyShow.setVisibility(View.VISIBLE);
        } else {
            emptyShow.setVisibility(View.GONE);
        }
    }

    /*取消收藏*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectBookCHange(ColletBookChangeEvent colletBookChangeEvent) {
        // The timeout toast shows only if this screen has opened a remove dialog at least once and
        // is currently visible.
        if (colletBookChangeEvent.isTimeOut()) {
            if (removeDialog != null && this.mIsVisible) {
                Tips.toast("请求超时，请稍后重试");
            }
        } else {
            // Only action 0 is handled; events with any other action are ignored.
            if (colletBookChangeEvent.getAction() == 0) {
                long id = colletBookChangeEvent.getBookId();
                for (int i = 0; i < list.size(); i++) {
                    MyCollectionVo item = list.get(i);
                    // Matches by book id and returns after the first match, so at most one row is
                    // removed per event.
                    if (item.getId() == id) {
                        adapter.remove(item);
                        if (removeDialog != null) {
                            removeDialog.cancel();
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Null until the first long press; shared by the long-click listener and the event handler.
     */
    MyAlertDialog removeDialog;
}
