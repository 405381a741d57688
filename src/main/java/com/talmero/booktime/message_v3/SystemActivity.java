/*
 * Fetches system messages from the server once, on creation, and shows them in a list, with an
 * empty-state layout when there are none. initView finds the list and the empty layout and creates
 * the adapter. getData sends the request, and its callback parses the reply, attaches the adapter,
 * scrolls to the end and shows or hides the empty layout.
 */
package com.talmero.booktime.message_v3;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.vo.message.SystemMessageVo;
import com.talmero.booktime.message_v3.adapter.SystemItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemActivity extends AppActivity {

  private Context context;
  private ListView systemListView;
  private SystemItemAdapter systemAapter;
  private List<SystemMessageVo> systemList = new ArrayList<>();
  private RelativeLayout emptyShow;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.context = getApplicationContext();
    setContentView(R.layout.activity_system_v3);
    initTitleBar();
    initView();
    getData();
  }
  private void initTitleBar() {
    setTitle("系统消息");
    getAppTitleBar().showBackBtn();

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

    // 系统消息
    systemListView = (ListView) findViewById(R.id.system_listview);
    // The adapter is attached only in the getData callback, after its list has been set.
    systemAapter = new SystemItemAdapter(this);
    emptyShow = (RelativeLayout) findViewById(R.id.my_collection_empty);
  }
  private void getData() {
    try {
      HashMap<String, Object> map = new HashMap<>();
      sendRequest("getSysMsg", map, new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean noConnection) {
          dealSocketTimeOut("getSysMsg");
        }
        @Override
        public void onSocketResult(String response) {
          try {
            // Logs the raw reply at debug level.
            Log.d("devlog=====>",response);
            systemList = JsonParser.json2SystemMessageVoList(response);
            systemAapter.setSystemList(systemList);
            systemListView.setAdapter(systemAapter);
            // Selecting the position equal to the item count scrolls the list to its last rows.
            systemListView.setSelection(systemAapter.getCount());
          } catch (Exception e) {
            e.printStackTrace();
          }
          // This check runs after the try block, so the empty layout is updated even when parsing
          // throws; it then reflects whatever the adapter already held.
          if( systemAapter.getCount() == 0){
            emptyShow.setVisibility(View.VISIBLE);
          }else{
            emptyShow.setVisibility(View.GONE);
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
