/*
 * Builds a list screen from the local template "chatroomadminlist" and fills a ListView with label
 * components, either from the template's own data or from a websocket reply. onCreate sets the
 * layout and calls initView, which loads the template, sets up the title bar when a title is
 * present, and then picks one data path based on whether remoteCmd is empty. In the remote path,
 * getData sends the request, and its callback turns each entry of the reply array into a row by
 * rewriting the template's first row. The optional right title button opens an activity looked up
 * by name through TargetActivityMapping.
 */
package com.talmero.booktime.chatroom_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.TargetActivityMapping;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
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

public class ChatroomAdminListActivity extends AppActivity{
    private Context context;
    private ListView dynamicListView;

    private MyInfoAdapter adapter;
    /**
     * Both building paths append to this list and nothing clears it, so it holds whatever has been
     * built so far for the adapter.
     */
    private List<AppComponent> dynamicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        setContentView(R.layout.dynamic_label_list);

        initView();
    }

    //标题栏
    private void initTitleBar(final TemplateJson templateJson) {
        setTitle(templateJson.getTitle());

        if (templateJson.getReturn() == true) {
            getAppTitleBar().showBackBtn();
        }

        // The right button is added only when the template's img is non-empty, but it always shows
        // icon_add whatever that value is.
        if (templateJson.getImg() != null && !templateJson.getImg().equals("")) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.mipmap.icon_add);
            getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv);
        }
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        ChatroomAdminListActivity.this.finish();
                        break;
                    case R.id.title_bar_btn_save://右边按钮
                        // Navigation needs a target name; if the mapped class cannot be loaded,
                        // the exception is printed and the click does nothing.
                        if (templateJson.getTargetName() != null) {
                            try {
                                gotoTargetActivity(templateJson.getActionType(), templateJson.getTargetName(), templateJson.getTargetArg());
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });
    }

    private void initView() {
        dynamicListView = findViewById(R.id.pub_dynamic_listview);
        adapter = new MyInfoAdapter(this);

        // If the template is missing, the screen gets no title and no list.
        TemplateJson templateJson = LocalFileUtil.INSTANCE.getTemplate("chatroomadminlist");
        if (templateJson != null) {
            //标题栏
            if (templateJson.getTitle() != null && !templateJson.getTitle().equals("")) {
                initTitleBar(templateJson);
            }

            //请求数据
            if (templateJson.getRemoteCmd() != null && !templateJson.getRemoteCmd().equals("")) {
                getData(templateJson.getRemoteCmd(), templateJson.getArgs());
            } else {
                //获取数据
                JSONArray dataArray = templateJson.getData();
                try {
                    // Each data entry is a section whose "value" array holds rows, with a divider
                    // only between sections. For example, sections of 2, 1 and 2 rows give 2+1+2
                    // plus 2 dividers = 7 components.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONArray secondArray = ((JSONObject) dataArray.get(i)).getJSONArray("value");
                        for (int j = 0; j < secondArray.length(); j++) {
                            JSONObject jo = secondArray.getJSONObject(j);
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

    /**
     * Each arg value is cast to String and resolved through GlobalValue.getValue before sending; a
     * non-String value throws, is caught below, and no request is sent.
     */
    private void getData(String remoteCmd, JSONObject args) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator it = args.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                map.put(key, GlobalValue.getValue((String) args.get(key)));
            }

            sendRequest(remoteCmd, map, new WebSocketCallBack() {
                @Override
                public void onSocketResult(String message) {
                    try {
                        JSONObject returnJson = new JSONObject(message);
                        //取布局模版
                        TemplateJson templateJson = LocalFileUtil.INSTANCE.getTemplate("chatroomadminlist");
                        // The first section supplies both the reply key (sec.key) that names the
                        // array to read and the row template (the first item of value).
                        JSONObject keyJson = (JSONObject) templateJson.getData().get(0);
                        String returnKey = keyJson.getJSONObject("sec").getString("key");
                        JSONObject tpJson = (JSONObject) keyJson.getJSONArray("value").get(0);
                        JSONArray returnValues = returnJson.getJSONArray(returnKey);
                        for (int i = 0; i < returnValues.length(); i++) {
                            JSONObject valueJson = returnValues.getJSONObject(i);
                            // The same tpJson object is overwritten for every entry, with dataType
                            // 0 and the entry's name and icon, just before each component is built
                            // from it.
                            tpJson.getJSONObject("left").put("dataType", 0);
                            tpJson.getJSONObject("left").put("data", valueJson.getString("name"));
                            tpJson.getJSONObject("img").put("dataType", 0);
                            tpJson.getJSONObject("img").put("data", valueJson.getString("icon"));
                            AppComponent ac = ViewFactory.LabelAppComponent(context, tpJson.getString("style"), tpJson);
                            dynamicList.add(ac);
                        }

                        // The adapter is set again after rows arrive, so the list shows the remote
                        // rows.
                        adapter.setLabelList(dynamicList);
                        dynamicListView.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSocketTimeOut(boolean isSuccess) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gotoTargetActivity(int type, String targetName, JSONArray args) throws ClassNotFoundException {
        // The intent carries no extras. FLAG_ACTIVITY_NEW_TASK is needed because it is started
        // from the application context, and EXCLUDE_FROM_RECENTS keeps the new task out of the
        // recents list.
        String target = TargetActivityMapping.getTarget(targetName);
        Class<?> cls = Class.forName(target);
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getApplicationContext().startActivity(intent);
    }
}
