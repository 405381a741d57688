/*
 * Shows the "huatitypelist" template as a list, built the same way as HuatiListActivity: template
 * data becomes rows with dividers between groups, or a remote command is sent with arguments
 * resolved through GlobalValue, and a timeout shows a tip. A handler under key 11 of
 * WebSocketUtil's handler pool forwards an empty message to key 10 and finishes this screen.
 * HuatiCreateMsgActivity messages key 11 after a topic is created, so this screen closes and
 * HuatiListActivity rebuilds.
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
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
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

public class HuatiTypeListActivity extends AppActivity {

    private ListView dynamicListView;
    private MyInfoAdapter adapter;
    private List<AppComponent> dynamicList = new ArrayList<>();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are built with the application context rather than the activity.
        context = getApplicationContext();
        setContentView(R.layout.dynamic_label_list);
        initView();
        registHandler();
    }

    private void initTitleBar(final TemplateJson templateJson){
        setTitle(templateJson.getTitle());
        if(templateJson.getReturn()){
            getAppTitleBar().showBackBtn();
        }
        // A non-empty img adds the add button, but the listener below reacts only to the back
        // button.
        if(templateJson.getImg() != null && !templateJson.getImg().equals("")){
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.mipmap.icon_add);
            getAppTitleBar().addRightBtn(R.id.title_bar_btn_save,iv);
        }
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.title_bar_btn_back:
                        finish();break;
                }
            }
        });
    }
    /**
     * Unlike HuatiListActivity, dynamicList is not reset here; initView runs only once, from
     * onCreate.
     */
    private void initView(){
        dynamicListView = (ListView) findViewById(R.id.pub_dynamic_listview);
        adapter = new MyInfoAdapter(this);
        TemplateJson templateJson = LocalFileUtil.INSTANCE.getTemplate("huatitypelist");
        if(templateJson !=null){
            if(templateJson .getTitle() != null && !templateJson .getTitle().equals("")){
                initTitleBar(templateJson);
            }
            if(templateJson.getRemoteCmd()!=null && !templateJson.getRemoteCmd().equals("")){
                getData(templateJson.getRemoteCmd(),templateJson.getArgs());
            }else{
                JSONArray dataArray = templateJson.getData();
                try {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONArray jsonArray =((JSONObject) dataArray.get(i)).getJSONArray("value");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jo = jsonArray.getJSONObject(j);
                            AppComponent ac = ViewFactory.LabelAppComponent(context,jo.getString("style"),jo);
                            dynamicList.add(ac);
                        }
                        // Dividers go only between groups: three groups get two dividers.
                        if(i < dataArray.length()-1){
                            AppComponent divider = ViewFactory.LabelAppComponent(context,"LabelDivider",null);
                            dynamicList.add(divider);
                        }
                    }
                    adapter.setLabelList(dynamicList);
                    dynamicListView.setAdapter(adapter);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void getData(final String  remoteCmd, JSONObject args){
        try {
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> argList = args.keys();
            while (argList.hasNext()) {
                String key = argList.next();
                // Each argument value names a GlobalValue key whose stored value is sent under the
                // argument's name.
                map.put(key,GlobalValue.getValue((String) args.get(key)));
            }
            sendRequest(remoteCmd, map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isUI) {
                    // The timeout tip names the command that timed out.
                    Tips.serverTimeOut(remoteCmd);
                }

                @Override
                public void onSocketResult(String result) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void registHandler(){
        // The handler is held only in a local variable, so the pool entry is this activity's only
        // reference to it.
        Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ((Handler) (WebSocketUtil.getLocalHandlerPool().get(10))).sendMessage(new Message());
                finish();
            }
        };
        // Putting under key 11 replaces any handler registered there before.
        WebSocketUtil.getLocalHandlerPool().put(11,messageHandler);
    }
}
