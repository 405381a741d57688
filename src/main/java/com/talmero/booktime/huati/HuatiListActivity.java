/*
 * Builds the topic list from the local "huatimanager" template. If the template names a remote
 * command, it sends that command with arguments resolved through GlobalValue, then turns each
 * returned item into a row by filling the template's row entry. Otherwise it builds the rows
 * straight from the template data, with dividers between groups. A handler under key 10 of
 * WebSocketUtil's shared handler pool rebuilds everything when any message arrives. onResume
 * claims the key again, and onDestroy releases it only if this instance still holds it.
 */
package com.talmero.booktime.huati;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.ViewFactory;
import com.talmero.booktime.components.label.json.TemplateJson;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.me.adapter.MyInfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题列表界面
 */
public class HuatiListActivity extends AppActivity {
    private ListView dynamicListView;
    private MyInfoAdapter adapter;

    private List<AppComponent> dynamicList = new ArrayList<>();
    private Context context;
    /**
     * Set true once a refresh message arrives, so a rebuild does not add a second add button to
     * the title bar.
     */
    private boolean handlerRefresh = false;
    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.dynamic_label_list);
        handlerRefresh = false;
        initView();
        registHandler();
    }

    private void initTitleBar(final TemplateJson templateJson) {
        setTitle(templateJson.getTitle());
        if (templateJson.getReturn()) {
            getAppTitleBar().showBackBtn();
        }
        // The add button is added only on the first build, and only when the template has a
        // non-empty img.
        if (!handlerRefresh && templateJson.getImg() != null && !templateJson.getImg().equals("")) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.mipmap.icon_add);
            getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv);
        }
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    case R.id.title_bar_btn_save:
                        // With no target name the add button does nothing; the jump uses the
                        // application context.
                        if (templateJson.getTargetName() != null)
                            try {
                                JumpUtil.gotoTargetActivity(getApplicationContext(), templateJson.getActionType(), templateJson.getTargetName(), templateJson.getTargetArg());
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        break;
                }
            }
        });
    }

    private void initView() {
        // A fresh list on each build keeps a rebuild from appending to the old rows.
        dynamicList = new ArrayList<>();
        dynamicListView = (ListView) findViewById(R.id.pub_dynamic_listview);
        adapter = new MyInfoAdapter(this);
        TemplateJson templateJson = LocalFileUtil.INSTANCE.getTemplate("huatimanager");
        if (templateJson != null) {
            // Without a title the title bar is left untouched, including its click listener.
            if (templateJson.getTitle() != null && !templateJson.getTitle().equals("")) {
                initTitleBar(templateJson);
            }
            if (templateJson.getRemoteCmd() != null && !templateJson.getRemoteCmd().equals("")) {
                getData(templateJson.getRemoteCmd(), templateJson.getArgs());
            } else {
                JSONArray dataArray = templateJson.getData();
                try {
                    // Each data entry is a group of rows, with a divider only between groups:
                    // groups of 3 and 2 values give 3 rows, a divider and 2 rows, 6 items in all.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONArray jsonArray = ((JSONObject) dataArray.get(i)).getJSONArray("value");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jo = jsonArray.getJSONObject(j);
                            AppComponent ac = ViewFactory.LabelAppComponent(context, jo.getString("style"), jo);
                            dynamicList.add(ac);
                        }
                        if (i < dataArray.length() - 1) {
                            AppComponent divider = ViewFactory.LabelAppComponent(context, "LabelDivider", null);
                            dynamicList.add(divider);
                        }
                    }
                    adapter.setLabelList(dynamicList);
                    dynamicListView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getData(String remoteCmd, JSONObject args) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> argList = args.keys();
            while (argList.hasNext()) {
                String key = argList.next();
                // Each argument value is a GlobalValue key, so {"roomId":"chatroom_id"} sends the
                // stored chatroom_id under roomId; a non-string value throws and is caught below.
                map.put(key, GlobalValue.getValue((String) args.get(key)));
            }
            sendRequest(remoteCmd, map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isUI) {
                }

                @Override
                public void onSocketResult(String result) {
                    onGetData(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取话题列表
    private void onGetData(String result) {
        try {
            JSONObject returnJson = new JSONObject(result);
            TemplateJson templateJson = LocalFileUtil.INSTANCE.getTemplate("huatimanager");
            // The template's first group describes the response: sec.key names the array to read,
            // and value[0] is the row template.
            JSONObject keyJson = (JSONObject) templateJson.getData().get(0);
            String returnKey = keyJson.getJSONObject("sec").getString("key");
            JSONObject tpJson = (JSONObject) keyJson.getJSONArray("value").get(0);
            JSONArray returnValues = returnJson.getJSONArray(returnKey);
            for (int i = 0; i < returnValues.length(); i++) {
                JSONObject valueJson = returnValues.getJSONObject(i);
                // The same row template object is overwritten with each item's title, time,
                // content and comment count before it is handed to ViewFactory.
                tpJson.getJSONObject("title").put("dataType", 0);
                tpJson.getJSONObject("title").put("data", valueJson.getString("title"));

                tpJson.getJSONObject("time").put("dataType", 0);
                tpJson.getJSONObject("time").put("data", valueJson.getString("time"));

                tpJson.getJSONObject("content").put("dataType", 0);
                tpJson.getJSONObject("content").put("data", valueJson.getString("content"));

                tpJson.getJSONObject("commentNum").put("dataType", 0);
                tpJson.getJSONObject("commentNum").put("data", valueJson.getString("commentNum"));

                // The id is stored under huatiId, the same name HuatiDatailActivity reads as its
                // intent extra.
                tpJson.put("huatiId",valueJson.getInt("id"));

                AppComponent ac = ViewFactory.LabelAppComponent(context, tpJson.getString("style"), tpJson);
                // Rows go into the list that initView has just reset.
                dynamicList.add(ac);
            }
            adapter.setLabelList(dynamicList);
            dynamicListView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registHandler(){
        // The no-argument Handler binds to the current thread's Looper, here the main thread, so
        // the rebuild runs on the UI thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                msg.getData();
                // The message contents are ignored; any message causes a full rebuild with the add
                // button suppressed.
                handlerRefresh = true;
                initView();
            }
        };
        // Putting under key 10 replaces any handler another instance put there.
        WebSocketUtil.getLocalHandlerPool().put(10,messageHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list in front owns key 10 again, also after a later instance was destroyed.
        WebSocketUtil.getLocalHandlerPool().put(10, messageHandler);
    }

    @Override
    protected void onDestroy() {
        if (messageHandler != null) {
            // Dropping pending messages stops a rebuild from running on a destroyed activity.
            messageHandler.removeCallbacksAndMessages(null);
            // The key is removed only if this instance still holds it, so an instance that claimed
            // it later keeps it.
            if (WebSocketUtil.getLocalHandlerPool().get(10) == messageHandler) {
                WebSocketUtil.getLocalHandlerPool().remove(10);
            }
        }
        super.onDestroy();
    }
}
