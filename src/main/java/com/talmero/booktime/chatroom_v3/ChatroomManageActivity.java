/*
 * Shows a list built from the local template "chatroommanager", using ChatroomManageItemAdapter.
 * onCreate reads roomId and roomName from the intent, sets the layout, and calls initView.
 * initView configures the title bar when the template has a title and builds rows from the
 * template's static data. The list is filled only when the template has no remoteCmd; otherwise it
 * stays empty.
 */
package com.talmero.booktime.chatroom_v3;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.chatroom_v3.adapter.ChatroomManageItemAdapter;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.ViewFactory;
import com.talmero.booktime.components.label.json.TemplateJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatroomManageActivity extends AppActivity {
    private Context context;
    private ChatroomManageItemAdapter adapter;
    private List<AppComponent> dynamicList = new ArrayList<>();
    private ListView dynamicListView;
    /**
     * When the intent has no "roomId" extra this becomes 0, and roomName is null if its extra is
     * absent.
     */
    private Integer roomId = 0;
    private String roomName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        setContentView(R.layout.dynamic_label_list);
        roomId = getIntent().getIntExtra("roomId", 0);
        roomName = getIntent().getStringExtra("roomName");
        initView();
    }

    //标题栏
    private void initTitleBar(final TemplateJson templateJson) {
        setTitle(templateJson.getTitle());

        if (templateJson.getReturn() == true) {
            getAppTitleBar().showBackBtn();
        }

        // A right button may be added, but the listener below reacts only to the back button.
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
                        ChatroomManageActivity.this.finish();
                        break;
                }
            }
        });
    }


    private void initView() {
        dynamicListView = findViewById(R.id.pub_dynamic_listview);
        adapter = new ChatroomManageItemAdapter(this);

        TemplateJson templateJson = LocalFileUtil.INSTANCE.getTemplate("chatroommanager");
        if (templateJson != null) {
            //标题栏
            if (templateJson.getTitle() != null && !templateJson.getTitle().equals("")) {
                initTitleBar(templateJson);
            }

            //请求数据
            if (templateJson.getRemoteCmd() == null || templateJson.getRemoteCmd().equals("")) {
                //获取数据
                JSONArray dataArray = templateJson.getData();
                try {
                    // Sections and dividers are built as in the admin list: rows from each
                    // section's "value" array, with a divider only between sections.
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

}
