/*
 * Shows a user's activity feed as a list of label components built from the local "dongtai"
 * template. The launcher passes the feed as a JSON array string. If the template declares a remote
 * command, each array entry fills the template's first component and becomes one list item.
 * Otherwise the list is built from the template's own static data, with dividers between groups.
 * The template's title, return flag and image decide what the title bar shows.
 */
package com.talmero.booktime.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDongtaiActivity extends AppActivity {
    //动态组件列表
    private List<AppComponent> dynamicList = new ArrayList<AppComponent>();
    private ListView dynamicListView;
    private MyInfoAdapter adapter;
    private Context context;

    /**
     * dongtai is expected to be a JSON array string whose entries carry time, author, content, img
     * and name fields, as read by insertData.
     */
    public static void startActivity(Activity activity, String dongtai,int userId, String userName){
        Intent dongtaiIntent = new Intent(activity, UserDongtaiActivity.class);
        dongtaiIntent.putExtra("userName", userName);
        dongtaiIntent.putExtra("dongtai", dongtai);
        dongtaiIntent.putExtra("userId",userId);
        activity.startActivity(dongtaiIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is what components are created with in both build paths.
        context = getApplicationContext();
        setContentView(R.layout.dynamic_label_list);
        //获取上一个界面传来的数据
        Intent intent = getIntent();
        String dongtai = intent.getStringExtra("dongtai");
        String name = intent.getStringExtra("userName");
        int userId = intent.getIntExtra("userId",-1);
        //初始化界面
        initView(dongtai,name,userId);
    }

    /**
     * Called only when the template has a non-empty title; the back button appears only when the
     * template's return flag is set, and the add icon only when its img is non-empty.
     */
    private void initTitleBar(TemplateJson templateJson) {
        setTitle(templateJson.getTitle());
        if (templateJson.getReturn()) {
            getAppTitleBar().showBackBtn();
        }
        if (templateJson.getImg() != null && !templateJson.getImg().equals("")) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.mipmap.icon_add);
            getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv);
        }

        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the back button id is handled; it closes this screen.
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                }
            }
        });
    }


    private void initView(String dongtai, String name,int userId) {
        dynamicListView = (ListView) this.findViewById(R.id.pub_dynamic_listview);
        adapter = new MyInfoAdapter(this);
        TemplateJson templateJson = LocalFileUtil.INSTANCE.getTemplate("dongtai");
        // Without a template the method returns before any adapter is set, so the list stays
        // empty.
        if(templateJson == null) return;
        if (templateJson.getTitle() != null && !templateJson.getTitle().equals("")) {
            initTitleBar(templateJson);
        }
        //模板带远程命令时，插入传入的动态数据
        if (templateJson.getRemoteCmd() != null && !templateJson.getRemoteCmd().equals("")) {
            insertData(dongtai);
        } else {
            // Each data element is an object whose value array lists components, each built by the
            // factory from its style; for data [{value:[a,b]},{value:[c]}] the list becomes a, b,
            // divider, c, since a divider follows every group except the last.
            JSONArray dataArray = templateJson.getData();
            //如果每一个子组件中有多个组件组成的数组，在这进行取出
            try {
                int i = 0;
                while (i < dataArray.length()) {
                    JSONArray secondArray = ((JSONObject) dataArray.get(i)).getJSONArray("value");

                    AppComponent ac = null;
                    for (int j = 0; j < secondArray.length(); j++) {
                        JSONObject jo = secondArray.getJSONObject(j);
                        ac = ViewFactory.LabelAppComponent(context, jo.getString("style"), jo);
                        dynamicList.add(ac);
                    }
                    if (i < dataArray.length() - 1) {
                        ac = ViewFactory.LabelAppComponent(context, "LabelDivider", null);
                        dynamicList.add(ac);
                    }
                    i++;
                }
                adapter.setLabelList(dynamicList);
                dynamicListView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //把服务器动态数据插入数据列表
    private void insertData(String dongtai){
        try{
            TemplateJson templateJson = LocalFileUtil.INSTANCE.getTemplate("dongtai");
            // The first component of the template's first group is the model for every feed entry;
            // the same JSONObject is refilled on each pass before being handed to the factory.
            JSONObject tpJson = (JSONObject)((JSONObject)templateJson.getData().get(0)).getJSONArray("value").get(0);//组件json

            // Text that is not a JSON array throws here and lands in the catch, leaving the list
            // without an adapter.
            JSONArray returnValues = new JSONArray(dongtai);//动态列表json
            for (int m = 0; m < returnValues.length(); m++) {
                JSONObject valueJson = returnValues.getJSONObject(m);//单个动态json

                //获取服务器返回值，赋值给组件
                tpJson.getJSONObject("time").put("dataType", 0);
                tpJson.getJSONObject("time").put("data", valueJson.getString("time"));
                tpJson.getJSONObject("author").put("dataType", 0);
                tpJson.getJSONObject("author").put("data", valueJson.getString("author"));
                tpJson.getJSONObject("content").put("dataType", 0);
                tpJson.getJSONObject("content").put("data", valueJson.getString("content"));
                tpJson.getJSONObject("img").put("dataType", 0);
                tpJson.getJSONObject("img").put("data", valueJson.getString("img"));
                // The entry's name field fills the template's bookName slot.
                tpJson.getJSONObject("bookName").put("dataType", 0);
                tpJson.getJSONObject("bookName").put("data", valueJson.getString("name"));
                //获取一个动态组件
                AppComponent ac = ViewFactory.LabelAppComponent(context, tpJson.getString("style"), tpJson);
                dynamicList.add(ac);
            }
            adapter.setLabelList(dynamicList);
            dynamicListView.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getData(String remoteCmd, JSONObject args) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> temp = args.keys();
            while (temp.hasNext()) {
                String string = temp.next();
                map.put(string, GlobalValue.getValue((String) args.get(string)));
            }
            sendRequest(remoteCmd, map, new WebSocketCallBack() {
                @Override
                public void onSocketResult(String result) {
                }

                @Override
                public void onSocketTimeOut(boolean isSocketConnected) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
