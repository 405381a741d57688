/*
 * Builds the "me" page as a list of components described by a local template named "me", used only
 * when the template has no remote command. Each entry in the template's data holds a "value" array
 * whose items become components by their "style", with a divider between entries. When the
 * fragment is shown again or a red-point event arrives, the same list is cleared and refilled.
 * Other EventBus events refresh the header component at position 0 with values read from
 * GlobalValue. The fragment registers with EventBus in onCreateView and unregisters in onDestroy.
 */
package com.talmero.booktime.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talmero.booktime.R;
import com.talmero.booktime.account.event.UserAccountLoginEvent;
import com.talmero.booktime.base.BaseFragment;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.components.AppComponent;
import com.talmero.booktime.components.ViewFactory;
import com.talmero.booktime.components.label.LabelDivider;
import com.talmero.booktime.components.label.UserHeaderBackView;
import com.talmero.booktime.components.label.json.TemplateJson;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.event.ColletBookChangeEvent;
import com.talmero.booktime.event.FanChangeEvent;
import com.talmero.booktime.event.GuanzhuChangeEvent;
import com.talmero.booktime.me.adapter.MainMeItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的主页面
 */

public class MainMeFragment extends BaseFragment{
    public static String TAG = "MainMeFragment";
    private ListView dynamicListView;
    /**
     * reloadUI clears and refills this list and then only calls notifyDataSetChanged, relying on
     * the adapter seeing this same list.
     */
    private List<AppComponent> dynamicList = new ArrayList<AppComponent>();
    private MainMeItemAdapter adapter;
    private Context context;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilt only when the fragment becomes visible, not when it is hidden.
        if(!hidden){
            reloadUI();
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_main, container, false);
        context = getActivity();
        initView(view);
        // EventBus throws if the same subscriber registers twice, so the check matters when the
        // view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }
    //初始化动态界面
    private void initView(View view) {
        dynamicListView = (ListView)view.findViewById(R.id.pub_dynamic_listview);
        adapter = new MainMeItemAdapter(context);
        //从本地模板文件里读取模板文件的数据源
        TemplateJson meDynamicTemplate = LocalFileUtil.INSTANCE.getTemplate("me");
        if(meDynamicTemplate != null) {
            // A null or empty remote command means the data is local; otherwise the list stays
            // empty and no adapter is attached.
            if(meDynamicTemplate.getRemoteCmd() == null || meDynamicTemplate.getRemoteCmd().equals("")){
                String s = GlobalValue.getValue("redpoint");
                try {
                    new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray dataList = meDynamicTemplate.getData();
                try {
                    // Example: three entries holding 2, 1 and 4 items give 7 components plus 2
                    // dividers, 9 rows in all.
                    for(int i = 0; i < dataList.length(); i++) {
                        JSONArray jsonSecondArray = ((JSONObject)dataList.get(i)).getJSONArray("value");
                        for(int j = 0; j < jsonSecondArray.length(); j++){
                            JSONObject jo = jsonSecondArray.getJSONObject(j);
                            AppComponent lc = ViewFactory.LabelAppComponent(context,jo.getString("style"),jo);
                            dynamicList.add(lc);
                        }
                        // A divider goes only between entries, never after the last.
                        if(i<dataList.length()-1){
                            LabelDivider ld = (LabelDivider) ViewFactory.LabelAppComponent(context,"LabelDivider",null);
                            dynamicList.add(ld);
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

    private void reloadUI() {
        // Cleared first so a reload does not duplicate rows.
        dynamicList.clear();
        //从本地模板文件里读取模板文件的数据源
        TemplateJson meDynamicTemplate = LocalFileUtil.INSTANCE.getTemplate("me");
        if(meDynamicTemplate != null) {
            if(meDynamicTemplate.getRemoteCmd() == null || meDynamicTemplate.getRemoteCmd().equals("")) {
                JSONArray dataList = meDynamicTemplate.getData();
                try {
                    for (int i = 0; i < dataList.length(); i++) {
                        JSONArray jsonSecondArray = ((JSONObject) dataList.get(i)).getJSONArray("value");
                        for (int j = 0; j < jsonSecondArray.length(); j++) {
                            JSONObject jo = jsonSecondArray.getJSONObject(j);
                            AppComponent lc = ViewFactory.LabelAppComponent(context, jo.getString("style"), jo);
                            dynamicList.add(lc);
                        }
                        if (i < dataList.length() - 1) {
                            AppComponent ld = ViewFactory.LabelAppComponent(context, "LabelDivider", null);
                            dynamicList.add(ld);
                        }
                    }
                    // Only notifies; the adapter was attached once in initView.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //接收返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes refresh the header's icon and name; other codes are ignored.
        switch (requestCode){
            case 502:
                updateUserHead();
                break;
            case 103:
                // The header is assumed to be the first row; if the template's first item is
                // another type, the cast throws ClassCastException.
                UserHeaderBackView userHeader = (UserHeaderBackView) adapter.getItem(0);
                userHeader.reloadUserImg(GlobalValue.getValue("user_icon"));
                userHeader.reloadUserName(GlobalValue.getValue("user_name"));
                break;
        }
    }

    private void updateUserHead() {
        UserHeaderBackView userHeader = (UserHeaderBackView) adapter.getItem(0);
        userHeader.reloadUserImg(GlobalValue.getValue("user_icon"));
        userHeader.reloadUserName(GlobalValue.getValue("user_name"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectBookCHange(ColletBookChangeEvent event){
        UserHeaderBackView userHeader = (UserHeaderBackView) adapter.getItem(0);
        userHeader.reloadCollectNum(GlobalValue.getValue("user_collect_num"));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserImageChange(Event.UserImageChange userImageChange){
        updateUserHead();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewRedPoint(Event.RedPointEvent redPointEvent){
        reloadUI();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuanzhuChange(GuanzhuChangeEvent guanzhuChangeEvent){
        UserHeaderBackView userHeader = (UserHeaderBackView) adapter.getItem(0);
        userHeader.reloadGuanzhuNum(GlobalValue.getValue("user_guanzhu_num"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFanChange(FanChangeEvent fanChangeEvent){
        UserHeaderBackView userHeader = (UserHeaderBackView) adapter.getItem(0);
        userHeader.reloadFanNum(GlobalValue.getValue("user_beguanzhu_num"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserAccountLoginEvent userAccountLoginEvent){
        // After login all five header values are reloaded: icon, name, collect count, fans and
        // follows.
        UserHeaderBackView userHeader = (UserHeaderBackView) adapter.getItem(0);
        userHeader.reloadUserImg(GlobalValue.getValue("user_icon"));
        userHeader.reloadUserName(GlobalValue.getValue("user_name"));
        userHeader.reloadCollectNum(GlobalValue.getValue("user_collect_num"));
        userHeader.reloadFanNum(GlobalValue.getValue("user_beguanzhu_num"));
        userHeader.reloadGuanzhuNum(GlobalValue.getValue("user_guanzhu_num"));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameChange(Event.UserNameChange userNameChange){
        UserHeaderBackView userHeader = (UserHeaderBackView) adapter.getItem(0);
        userHeader.reloadUserName(GlobalValue.getValue("user_name"));
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
