/*
 * Lists the users the current user follows in a ListView and opens a user's profile when a row is
 * tapped. The list is loaded once, from a fixed range, when the activity is created. getData sends
 * the request, and onMyGuanzhu turns each JSON entry into a FollowVo marked as followed. It then
 * hands the list to MyFollowItemAdapter and shows the empty view when the adapter has no rows.
 */
package com.talmero.booktime.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.vo.me.FollowVo;
import com.talmero.booktime.entity.vo.userinfo.UserinfoVo;
import com.talmero.booktime.me.adapter.MyFollowItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGuanzhuActivity extends AppActivity {
    private ListView followListView;
    private RelativeLayout emptyShow;

    private MyFollowItemAdapter adapter;
    private Context context;
    /**
     * Filled only in onMyGuanzhu and read by position in the row click listener.
     */
    List<FollowVo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();
        setContentView(R.layout.activity_my_follow_v3);
        initTitleBar();
        initView();
        getData();
    }

    private void initTitleBar() {
        setTitle("我关注的");
        this.getAppTitleBar().showBackBtn();
        this.getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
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
        followListView = (ListView) findViewById(R.id.my_follow_list);
        adapter = new MyFollowItemAdapter(this);
        // The empty-view id is the same as on the other screens, looked up in this activity's
        // layout.
        emptyShow = (RelativeLayout) findViewById(R.id.my_collection_empty);
        followListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes list directly, so rows must map one-to-one onto its entries.
                FollowVo followVo = list.get(position);
                JumpUtil.goUserInfoActivity(context, followVo.getUserId());
            }
        });
    }

    private void getData() {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>(3);
            map.put("from", 1);
            // Asks for a fixed range from 1 to 20; no further entries are requested.
            map.put("to", 20);
            sendRequest("getGuanZhuList", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isTimeOut) {
                    dealSocketTimeOut("getGuanZhuList");
                }

                @Override
                public void onSocketResult(String result) {
                    onMyGuanzhu(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onMyGuanzhu(String result) {
        try {
            // A missing "guanzhuList" array throws, so the adapter is never attached, but the
            // empty check below still runs.
            JSONArray ja = new JSONObject(result).getJSONArray("guanzhuList");

            for (int i = 0; i < ja.length(); i++) {
                UserinfoVo user = JsonParser.json2FollowUser(ja.getJSONObject(i));
                FollowVo vo = new FollowVo();
                vo.setUserName(user.getUserName());
                vo.setUserImg(user.getUserImg());
                vo.setUserId(user.getUserId());
                // Every entry here is a followed user, so the flag is set to true rather than read
                // from the JSON.
                vo.setFollow(true);
                list.add(vo);
            }

            adapter.setFollowList(list);
            // The adapter is attached only once data is parsed, so before the response arrives the
            // ListView has none.
            followListView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter's count decides the empty view, even when parsing failed and the adapter was
        // never attached.
        if (adapter.getCount() == 0) {
            emptyShow.setVisibility(View.VISIBLE);
        } else {
            emptyShow.setVisibility(View.GONE);
        }
    }
}
