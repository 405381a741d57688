/*
 * Lists the users who follow the current user in a RecyclerView, and lets the user follow one
 * back. getData requests a fixed range, and onMyFans turns each JSON entry into a FansVo appended
 * to list. The inner MyFansAdapter is built on that same list, so notifyDataSetChanged refreshes
 * the rows. Tapping a row opens that user's profile. Tapping the row's follow button calls
 * guanzhuId, which sends a follow request and, on success, sets the entry's follow flag so convert
 * swaps the button for the followed label.
 */
package com.talmero.booktime.me;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.vo.me.FansVo;
import com.talmero.booktime.entity.vo.userinfo.UserinfoVo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝列表
 */

public class MyFansActivity extends AppActivity {

    private RecyclerView recyclerView;
    private MyFansAdapter adapter;
    private RelativeLayout emptyShow;
    private Context context;
    /**
     * Handed to MyFansAdapter in initView; entries are added and their follow flags changed in
     * place before each notify.
     */
    List<FansVo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, used both for profile jumps and for Picasso loads in convert.
        context = this.getApplicationContext();
        setContentView(R.layout.activity_my_fans_v3);
        initTitleBar();
        initView();
        getData();
    }

    private void initTitleBar() {
        setTitle("关注我的");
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
        recyclerView = (RecyclerView) findViewById(R.id.my_fans_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        adapter = new MyFansAdapter(list);
        recyclerView.setAdapter(adapter);
        // Reuses the id my_collection_empty, looked up in this activity's own layout.
        emptyShow = (RelativeLayout) findViewById(R.id.my_collection_empty);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Child clicks arrive only for views registered in convert through
                // addOnClickListener; this one is the follow button.
                if (view.getId() == R.id.my_fans_btn) {
                    guanzhuId(position);
                }

            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JumpUtil.goUserInfoActivity(context, list.get(position).getUserId());
            }
        });
    }

    private void guanzhuId(final int position) {
        // Taken at tap time so the response handler can check that the same user is still at this
        // position.
        final int fansId = list.get(position).getUserId();
        Map<String, Object> params = new HashMap<>();
        params.put("target", fansId);
        // Target is the fan's user id, and guanzhu true asks to follow.
        params.put("guanzhu", true);
        try {
            sendRequest("guanzhu", params, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isTimeOut) {
                    // A timeout only shows a tip; the follow flag is unchanged, so the button
                    // stays visible.
                    Tips.serverTimeOut("guanzhu");
                }

                @Override
                public void onSocketResult(String result) {
                    try {
                        // optString gives an empty string when "result" is missing, so such a
                        // response counts as failure instead of throwing.
                        boolean ok = new JSONObject(result).optString("result").equals("ok");
                        if (ok) {
                            Tips.toast("关注成功");
                        }
                        //列表可能已变化，确认仍是同一用户后再刷新
                        if (ok && position < list.size() && list.get(position).getUserId() == fansId) {
                            list.get(position).setFollow(true);
                            // Redraws every row; convert then hides my_fans_btn and shows
                            // my_fans_followed for this entry.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>(3);
            map.put("from", 1);
            // Asks for a fixed range from 1 to 20; no further entries are requested here.
            map.put("to", 20);
            sendRequest("getFansList", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isTimeOut) {
                    dealSocketTimeOut("getFansList");
                }

                @Override
                public void onSocketResult(String result) {
                    onMyFans(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onMyFans(String result) {
        try {
            // A missing "fansList" array throws, which skips the notify, but the empty-view check
            // below still runs.
            JSONArray ja = new JSONObject(result).getJSONArray("fansList");

            for (int i = 0; i < ja.length(); i++) {
                UserinfoVo user = JsonParser.json2FollowUser(ja.getJSONObject(i));
                FansVo vo = new FansVo();
                vo.setUserName(user.getUserName());
                vo.setUserImg(user.getUserImg());
                vo.setUserId(user.getUserId());
                // Follow state is read from the raw JSON entry rather than from the parsed
                // UserinfoVo, and is false when "guanzhu" is absent.
                vo.setFollow(ja.getJSONObject(i).optBoolean("guanzhu", false));
                list.add(vo);
            }
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decided from list's size, so entries parsed before a failure still count as content.
        if (list.size() == 0) {
            emptyShow.setVisibility(View.VISIBLE);
        } else {
            emptyShow.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class so that convert can use the activity's context field for Picasso.
     */
    private class MyFansAdapter extends BaseQuickAdapter<FansVo, BaseViewHolder> {

        public MyFansAdapter(@Nullable List<FansVo> data) {
            super(R.layout.item_my_fans, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FansVo item) {
            // Registers the follow button for the child-click listener set in initView; without it
            // onItemChildClick never fires for this view.
            helper.addOnClickListener(R.id.my_fans_btn);
            ImageView imageView = helper.getView(R.id.my_fans_icon);
            if (!TextUtils.isEmpty(item.getUserImg())) {
                Picasso.with(context)
                        .load(item.getUserImg())
                        .placeholder(R.mipmap.img_photo_default)
                        .into(imageView);
            } else {
                // Cancelling first stops a load still pending for a recycled ImageView from later
                // replacing the default image.
                Picasso.with(context).cancelRequest(imageView);
                imageView.setImageResource(R.mipmap.img_photo_default);
            }
            helper.setText(R.id.my_fans_name, item.getUserName());
            // Both views are set in each branch because recycled rows would otherwise keep the
            // previous item's visibility.
            if (item.getFollow()) {
                helper.getView(R.id.my_fans_btn).setVisibility(View.GONE);
                helper.getView(R.id.my_fans_followed).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.my_fans_btn).setVisibility(View.VISIBLE);
                helper.getView(R.id.my_fans_followed).setVisibility(View.GONE);
            }
        }

    }
}
