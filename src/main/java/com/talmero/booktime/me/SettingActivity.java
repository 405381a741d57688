/*
 * Builds a settings list from a locally stored template named "setting". The template supplies the
 * title, the back button, an optional add icon and grouped item definitions. initView reads the
 * template and sets up the title bar only when a title is present. When the template names no
 * remote command, it turns each item into a component through ViewFactory and gives the list to a
 * MyInfoAdapter on the list view.
 */
package com.talmero.booktime.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.DynamicLabelBaseAdapter;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.ViewFactory;
import com.talmero.booktime.components.label.json.TemplateJson;
import com.talmero.booktime.me.adapter.MyInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends AppActivity {

    private Context context;
    private DynamicLabelBaseAdapter adapter;
    private ListView dynamicListView;

    private List<AppComponent> dynamicList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.dynamic_label_list);
        initView();
    }

    /**
     * The add icon reuses the save-button id and the listener handles only back, so tapping the
     * icon does nothing on this screen.
     */
    private void initTitleBar(TemplateJson tTemplateJson) {
        setTitle(tTemplateJson.getTitle());
        if(tTemplateJson.getReturn()){
            getAppTitleBar().showBackBtn();
        }
        if(tTemplateJson.getImg() != null && !tTemplateJson.getImg().equals("")){
            ImageView iv_add = new ImageView(this);
            iv_add.setImageResource(R.mipmap.icon_add);
            getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv_add);
        }
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * 初始化页面视图
     */
    private void initView() {
        dynamicListView = (ListView) findViewById(R.id.pub_dynamic_listview);
        adapter = new MyInfoAdapter(this);

        TemplateJson tTemplateJson = LocalFileUtil.INSTANCE.getTemplate("setting");
        // With no template the screen stays blank, with no title-bar setup and no adapter on the
        // list.
        if(tTemplateJson == null){
            return;
        }
        if(tTemplateJson.getTitle() != null && !tTemplateJson.getTitle().equals("")){
            initTitleBar(tTemplateJson);
        }
        // When a remote command is named, nothing is built here and the list stays empty.
        if(tTemplateJson.getRemoteCmd() == null || tTemplateJson.getRemoteCmd().equals("")){
            JSONArray array = tTemplateJson.getData();
            try {
                // Each entry of data is a group whose "value" array holds items keyed by "style".
                // A divider goes between groups but not after the last, so groups of 2, 1 and 2
                // items give 5 rows plus 2 dividers, 7 in all.
                for(int i = 0;i < array.length(); i++){
                    JSONObject object = (JSONObject) array.get(i);
                    JSONArray childArray = object.getJSONArray("value");
                    for(int j =0; j<childArray.length(); j++){
                        JSONObject joc = childArray.getJSONObject(j);
                        AppComponent tAppComponent = ViewFactory.LabelAppComponent(context, joc.getString("style"), joc);
                        dynamicList.add(tAppComponent);
                    }
                    if(i<array.length()-1){
                        AppComponent divider = ViewFactory.LabelAppComponent(context,"LabelDivider",null);
                        dynamicList.add(divider);
                    }
                }
                // Any JSON error above skips these two lines, so a malformed template leaves the
                // list without an adapter even if earlier rows were built.
                adapter.setLabelList(dynamicList);
                dynamicListView.setAdapter(adapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
