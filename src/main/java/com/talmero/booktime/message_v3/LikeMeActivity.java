/*
 * Lists the users who liked the current user. onCreate sets the title bar, finds the list and
 * empty views, builds the adapter, and sends one "getAgreeList" websocket request with no
 * parameters. The callback parses the JSON reply into LikeMeItemVo objects and hands them to the
 * adapter. It then attaches the adapter, moves to the end of the list and shows the empty view
 * only when nothing came back. initView must run before getData, because the callback uses the
 * adapter and views it creates.
 */
package com.talmero.booktime.message_v3;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.vo.message.LikeMeItemVo;
import com.talmero.booktime.message_v3.adapter.LikeMeItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LikeMeActivity extends AppActivity {

    /**
     * This is the application context, used only for the failure toast.
     */
    private Context context;

    private ListView likeMeListView;
    /**
     * Each result replaces the whole list rather than appending to it.
     */
    private List<LikeMeItemVo> likeMeList = new ArrayList<>();
    private LikeMeItemAdapter likeMeAapter;
    private RelativeLayout emptyShow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getApplicationContext();
        setContentView(R.layout.activity_likeme_v3);
        initTitleBar();
        initView();
        getData();
    }

    private void initTitleBar(){
        setTitle("赞我");
        getAppTitleBar().showBackBtn();
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    default:

                        break;
                }
            }
        });
    }

    private void initView(){
        likeMeListView = (ListView) findViewById(R.id.likeme_listview);
        // The adapter is created once here but is attached to the ListView only when a result
        // arrives.
        likeMeAapter = new LikeMeItemAdapter(LikeMeActivity.this);
        emptyShow = (RelativeLayout) findViewById(R.id.my_collection_empty);
    }

    private void getData() {
        try {
            // The map stays empty, so the request carries no parameters.
            HashMap<String, Object> map = new HashMap<>();
            sendRequest("getAgreeList", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isTimeout) {
                    dealSocketTimeOut("getAgreeList");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        Log.d("devuser=====>",result);
                        likeMeList = JsonParser.json2LikeMeItemVoList(result);
                        likeMeAapter.setLikeMeList(likeMeList);
                        likeMeListView.setAdapter(likeMeAapter);
                        // This asks for position getCount(), one past the last index; with 5 rows
                        // it requests position 5, so the list is pushed to its bottom.
                        likeMeListView.setSelection(likeMeAapter.getCount());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from parsing or binding comes here. The empty view is
                        // hidden, a toast is shown, and the return skips the count check below.
                        emptyShow.setVisibility(View.GONE);
                        Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // This runs only when parsing succeeded. The empty view then follows the
                    // adapter's new contents.
                    if(likeMeAapter.getCount()==0){
                        emptyShow.setVisibility(View.VISIBLE);
                    }else {
                        emptyShow.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            // This only catches exceptions thrown while sending. Errors in the reply are handled
            // inside the callback.
            e.printStackTrace();
        }
    }


}
