/*
 * A screen for writing a new topic. The title bar's save button reads the title and content,
 * ignores the click if either is empty, disables itself, and sends "createTopic" with the stored
 * chat room id. On success it shows a toast, sends an empty message to the handler under key 11 of
 * WebSocketUtil's handler pool, and finishes. HuatiTypeListActivity registers that handler, and it
 * passes the message on to key 10, where HuatiListActivity rebuilds its list.
 */
package com.talmero.booktime.huati;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.value.GlobalValue;

import java.util.HashMap;

/**
 * 创建话题内容界面
 */
public class HuatiCreateMsgActivity extends AppActivity {
    private Context context;
    private EditText titleView;
    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.activity_huati_create);
        initView();
    }

    private void initTitleBar() {
        setTitle("话题内容");
        getAppTitleBar().showBackBtn();
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.mipmap.save);
        getAppTitleBar().addRightBtn(R.id.title_bar_btn_save,iv);
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    case R.id.title_bar_btn_save:
                        //保存
                        String title = titleView.getText().toString();
                        String content = contentView.getText().toString();
                        // bookId is read and passed along, but the request built in createHuati
                        // carries only roomId, title and content.
                        String bookId = GlobalValue.getValue("current_book_id");
                        // If either field is empty the click does nothing, and the button stays
                        // clickable.
                        if(title.equals("") || content.equals("")){
                            return;
                        }
                        // Disabling the button before sending keeps a second tap from sending a
                        // duplicate createTopic.
                        view.setClickable(false);
                        createHuati(bookId,title,content);
                        break;
                }
            }
        });
    }

    private void initView() {
        initTitleBar();
        titleView = (EditText) findViewById(R.id.huati_create_text1);
        contentView = (EditText) findViewById(R.id.huati_create_text2);
    }

    private void createHuati(final String bookId, final String title, final String content){
        try {
            // Both inputs are cleared before the request goes out; a timeout puts them back.
            titleView.setText("");
            contentView.setText("");
            HashMap<String, Object> map = new HashMap<>();
            // The room comes from the global "chatroom_id" value, not from the book id.
            map.put("roomId", GlobalValue.getValue("chatroom_id"));
            map.put("title", title);
            map.put("content", content);
            sendRequest("createTopic", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isUI) {
                    // A timeout shows a tip and gives the typed text back; the screen stays open.
                    Tips.serverTimeOut("createTopic");
                    titleView.setText(title);
                    contentView.setText(content);
                }
                @Override
                public void onSocketResult(String result) {
                    Tips.toast("创建话题成功");
                    ((Handler) (WebSocketUtil.getLocalHandlerPool().get(11))).sendMessage(new Message());
                    finish();
                }
            });
        }catch (Exception e){
            // An exception while building or sending is printed and swallowed; the fields cleared
            // above stay empty.
            e.printStackTrace();
        }
    }
}
