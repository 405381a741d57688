/*
 * Shows a paged, read-only history of the messages between two users, taken from the local
 * database, with a button to clear it. onCreate reads the two user ids and the friend's name, then
 * init wires up the list, the clear button and the previous/next buttons, and calls getData once.
 * getData loads every stored message into totalLocalMsgList and works out totalPage. switchPage
 * then copies the PAGE_SIZE items for nowPage from that list into a fresh localMsgList and hands
 * it to the adapter. Each of these steps rewrites the label to read nowPage/totalPage.
 */
package com.talmero.booktime.message_v3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.entity.po.Message;
import com.talmero.booktime.entity.vo.message.MessageVo;
import com.talmero.booktime.event.ClearMessageHistoryEvent;
import com.talmero.booktime.message_v3.adapter.MsgHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageHistoryActivity extends AppActivity {

  private Context context;
  private ListView msgDetailListView;
  private MsgHistoryAdapter adapter;
  private List<MessageVo> localMsgList = new ArrayList<>();
  private List<Message> totalLocalMsgList = new ArrayList<>();
  private Integer myId = -1;
  private Integer friendId;
  private String friendName;
  private TextView clearBtn;
  private TextView leftBtn;
  private TextView pages;
  private TextView rightBtn;
  private Integer nowPage = 1;
  private Integer totalPage = 1;
  private int PAGE_SIZE = 10;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = this;
    setContentView(R.layout.activity_msg_history_v3);
    // Missing extras become 0, which replaces the -1 default of myId; both ids are passed to every
    // SQLUtil call.
    myId = getIntent().getIntExtra("myId", 0);
    friendId = getIntent().getIntExtra("friendId", 0);
    friendName = getIntent().getStringExtra("friendName");

    initTitleBar();
    init();
  }
  private void initTitleBar() {
    setTitle("聊天记录");
    getAppTitleBar().showBackBtn();

    ImageView iv = new ImageView(this);
    iv.setImageResource(R.mipmap.icon_search);
    getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv);

    // Only the back button has an action here; clicks on the search icon added above fall into
    // default and do nothing.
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
  private void init() {

    msgDetailListView = (ListView) findViewById(R.id.msg_history_list);
    msgDetailListView.setDividerHeight(0);
    adapter = new MsgHistoryAdapter(getActivityContext(), friendName);
    // The adapter starts on the empty list; getData later hands it the first page.
    adapter.setMsgList(localMsgList);
    msgDetailListView.setAdapter(adapter);


    clearBtn = (TextView) findViewById(R.id.msg_history_clear_btn);
    leftBtn = (TextView) findViewById(R.id.msg_history_page1_btn);
    pages = (TextView) findViewById(R.id.msg_history_pages);
    rightBtn = (TextView) findViewById(R.id.msg_history_page2_btn);

    clearBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The delete runs first. If it throws, the list, page counter, event and toast are left
        // untouched.
        try {
          SQLUtil.deleteMessage(myId, friendId);
        } catch (Exception e) {
          e.printStackTrace();
          Tips.toast("聊天记录清除失败");
          return;
        }
        localMsgList.clear();
        adapter.notifyDataSetChanged();
        nowPage = 1;
        totalPage =1;
        pages.setText(String.valueOf(nowPage)+"/"+String.valueOf(totalPage));
        EventBus.getDefault().post(new ClearMessageHistoryEvent(friendId));
        Tips.toast("聊天记录已清除");
      }
    });

    leftBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // There is no bounds check here; switchPage clamps nowPage back into 1..totalPage and
        // shows a toast if it stepped outside.
        nowPage -= 1;
        switchPage();
      }
    });
    rightBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        nowPage += 1;
        switchPage();
      }
    });

    // This must run after the pages label is found above, because getData writes to it.
    getData();
  }
  private void getData() {
    localMsgList = new ArrayList<>();

    try {
      totalLocalMsgList = SQLUtil.getMessages(myId, friendId, 9999, 9999);
      // totalPage is the ceiling of size / PAGE_SIZE, never below 1: 0 or 10 messages give 1 page,
      // 20 give 2, and 25 give 25/10+1 = 3.
      if (totalLocalMsgList.size() <= PAGE_SIZE) {
        totalPage = 1;
      } else if (totalLocalMsgList.size() % PAGE_SIZE == 0) {
        totalPage = totalLocalMsgList.size() / PAGE_SIZE;
      } else {
        totalPage = totalLocalMsgList.size() / PAGE_SIZE +1;
      }
    } catch (Exception e) {
      // If the query throws, totalLocalMsgList and totalPage keep their previous values, which
      // start as an empty list and 1.
      e.printStackTrace();
    }

    nowPage = 1;
    // The first page holds all messages when they fit, otherwise the first PAGE_SIZE in the order
    // getMessages returns them.
    if (totalLocalMsgList.size() <= PAGE_SIZE) {
      for (Message po : totalLocalMsgList) {
        localMsgList.add(po.toVo());
      }
    } else {
      for (int i = 0; i < PAGE_SIZE; i++) {
        localMsgList.add(totalLocalMsgList.get(i).toVo());
      }
    }
    // The new list object is passed to the adapter because localMsgList was replaced at the top of
    // getData.
    adapter.setMsgList(localMsgList);
    adapter.notifyDataSetChanged();
    pages.setText(nowPage+"/"+totalPage);
  }
  /**
   * When clamping, the displayed list and label stay unchanged, so pressing past either end only
   * shows the toast.
   */
  private void switchPage() {
    if (nowPage<1) {
      nowPage = 1;
      Tips.toast("已达到第一页");
    } else if (nowPage > totalPage) {
      nowPage = totalPage;
      Tips.toast("已达到最后一页");
    } else {
      localMsgList = new ArrayList<>();
      // Indices run from PAGE_SIZE*(nowPage-1) for PAGE_SIZE items; on the last page an
      // out-of-range get throws and the break ends the loop. With 25 messages, page 3 covers
      // indices 20..29 and stops after index 24, giving 5 rows.
      for (int i=PAGE_SIZE*(nowPage-1);i<(PAGE_SIZE*(nowPage-1)+PAGE_SIZE);i++) {
        try {
          localMsgList.add(totalLocalMsgList.get(i).toVo());
        } catch (Exception e) {break;}
      }
      adapter.setMsgList(localMsgList);
      adapter.notifyDataSetChanged();
      pages.setText(nowPage+"/"+totalPage);
    }
  }

}
