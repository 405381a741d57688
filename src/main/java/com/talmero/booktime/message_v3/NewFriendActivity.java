/*
 * Shows incoming friend requests with accept and refuse buttons, plus a list of recommended users,
 * both fetched through sendRequest. onCreate sets up the title bar and the request list, then
 * getData sends two independent requests whose callbacks fill newsList and recommendList. Tapping
 * accept or refuse on a row calls sendRequestResult, which reports the choice and, on reply,
 * changes that row's requestType so convert redraws it. Accepted friends are also saved to the
 * local database.
 */
package com.talmero.booktime.message_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.vo.friend.FriendRequestItemVo;
import com.talmero.booktime.message_v3.adapter.FriendTuijianItemAdapter;
import com.talmero.booktime.search.UserSearchActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendActivity extends AppActivity {

  private Context context;
  private RecyclerView newsListView;
  private ListView recommendListView;
  private FriendRequestAdapter newsAapter;
  private FriendTuijianItemAdapter recommendAapter;
  private List<FriendRequestItemVo> newsList = new ArrayList<>();
  private List<FriendRequestItemVo> recommendList = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This application context is what FriendRequestAdapter passes to Glide, so image loads follow
    // the application's lifecycle rather than this activity's.
    this.context = getApplicationContext();
    setContentView(R.layout.activity_message_v3);
    initTitleBar();
    initView();
    getData();
  }
  private void initTitleBar() {
    setTitle("新的朋友");
    getAppTitleBar().showBackBtn();

    ImageView iv = new ImageView(this);
    iv.setImageResource(R.mipmap.icon_search);
    getAppTitleBar().addRightBtn(R.id.title_bar_btn_search, iv);

    getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.title_bar_btn_back:
            finish();
            break;
          case R.id.title_bar_btn_search:
            Intent intent = new Intent(getActivityContext(), UserSearchActivity.class);
            startActivity(intent);
            break;
          default:
            break;
        }
      }
    });
  }
  private void initView() {

    // 好友请求
    newsListView = (RecyclerView) findViewById(R.id.new_friends_request);
    newsListView.setHasFixedSize(true);
    newsListView.setLayoutManager(new LinearLayoutManager(getActivityContext()));

    // The adapter wraps newsList itself, so getData can append to that list and then only needs to
    // call notifyDataSetChanged.
    newsAapter = new FriendRequestAdapter(newsList);
    // Shows the no-request layout while newsList is empty.
    newsAapter.setEmptyView(R.layout.empty_no_request, newsListView);
    newsListView.setAdapter(newsAapter);

    // Only the two child views registered in convert with addOnClickListener reach this listener;
    // position is the row index in newsList.
    newsAapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
          case R.id.item_message_new_freinds_pass:
            sendRequestResult(true, position);
            break;
          case R.id.item_message_new_freinds_refuse:
            sendRequestResult(false, position);
            break;
          default:
            break;
        }
      }
    });

    // 系统推荐
    recommendListView = (ListView) findViewById(R.id.new_friends_recommend);
    // This adapter is attached to recommendListView only once the recommendations arrive in
    // getData.
    recommendAapter = new FriendTuijianItemAdapter(this);
  }
  private void sendRequestResult(boolean pass, int position) {
    // The user id is read before the request is sent, while position still points at the tapped
    // row.
    int userId = newsList.get(position).getUserId();
    Map<String, Object> params = new HashMap<>();
    params.put("friendId", userId);
    params.put("agree", pass);
    // Every reply, whether accept or refuse, is sent with guanzhu set to true.
    params.put("guanzhu", true);
    sendRequest("excuteFriendApplication", params, new WebSocketCallBack() {
      @Override
      public void onSocketTimeOut(boolean noConnection) {
        Tips.serverTimeOut("excuteFriendApplication");
      }
      @Override
      public void onSocketResult(String response) {
        // The reply arrives asynchronously; the size check skips the update if newsList no longer
        // has this index.
        if (position < newsList.size()) {
          if (pass) {
          // 同意，保存到本地数据库
            try {
              // On accept, the response is parsed as the new friend and stored with lv 1; a parse
              // or save failure is only logged, and the row is still marked as accepted.
              Friend f = JsonParser.json2FriendPoSingle(response);
              f.setLv(1);
              SQLUtil.addNewFriend(f);
            } catch (Exception e){ e.printStackTrace();}
            // requestType 2 and 1 are the values convert maps to the check icon and to the refused
            // label.
            newsList.get(position).setRequestType(2);
            Tips.toast("已通过好友申请");
          } else {
            // 不同意
            newsList.get(position).setRequestType(1);
          }
          newsAapter.notifyDataSetChanged();
        }
      }
    });
  }
  /**
   * Sends two independent requests; each callback touches only its own list, so either reply can
   * arrive first or fail on its own. Timeouts go to dealSocketTimeOut rather than to the toast
   * used in sendRequestResult.
   */
  private void getData() {
    try {
      HashMap<String, Object> map = new HashMap<>();
      sendRequest("getFriendApplications", map, new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean noConnection) {
          dealSocketTimeOut("getFriendApplications");
        }
        @Override
        public void onSocketResult(String response) {
          try {
            // The parsed requests are appended, not swapped in, so they add to whatever newsList
            // already holds.
            newsList.addAll(JsonParser.json2NewFriendsVoList(response));
            newsAapter.notifyDataSetChanged();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      HashMap<String, Object> map = new HashMap<>();
      sendRequest("getFriendTuijian", map, new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean noConnection) {
          dealSocketTimeOut("getFriendTuijian");
        }
        @Override
        public void onSocketResult(String response) {
          try {
            // recommendList is replaced with the parsed list and handed to the adapter before the
            // adapter is attached to the view.
            recommendList = JsonParser.json2TuijianVoList(response);
            recommendAapter.setNewsList(recommendList);
            recommendListView.setAdapter(recommendAapter);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Binds each FriendRequestItemVo to a row and redraws the row's buttons from its requestType.
   */
  private class FriendRequestAdapter extends
      BaseQuickAdapter<FriendRequestItemVo, BaseViewHolder> {
    public FriendRequestAdapter(@Nullable List<FriendRequestItemVo> data) {
      super(R.layout.item_message_new_friends_v3, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, FriendRequestItemVo item) {
      // Registers both buttons for the item-child listener set in initView; this runs on every
      // bind, so recycled rows stay registered.
      helper.addOnClickListener(R.id.item_message_new_freinds_refuse)
          .addOnClickListener(R.id.item_message_new_freinds_pass);
      // set bmp
      ImageView imageView =(ImageView) helper.getView(R.id.item_message_new_freinds_icon);
      // The default photo shows while the user image loads.
      RequestOptions options = new RequestOptions().placeholder(R.mipmap.img_photo_default);
      Glide.with(context).load(item.getUserImg()).apply(options).into(imageView);
      // set others
      helper.setText(R.id.item_message_new_freinds_name, item.getUserName());
      helper.setText(R.id.item_message_new_freinds_msg, item.getMsg());

      ImageView imgRefuse = (ImageView)helper.getView(R.id.item_message_new_freinds_refuse);
      ImageView imgAgree = (ImageView)helper.getView(R.id.item_message_new_freinds_pass);
      TextView textView = (TextView) helper.getView(R.id.item_message_new_refused);

      // 0未处理、1已拒绝、2已通过
      switch (item.getRequestType()) {
        case 0:
          imgRefuse.setVisibility(View.VISIBLE);
          imgAgree.setImageResource(R.mipmap.btn_add_friend);
          imgAgree.setEnabled(true);
          imgAgree.setVisibility(View.VISIBLE);
          textView.setVisibility(View.INVISIBLE);
          break;
        case 1:
          imgRefuse.setVisibility(View.INVISIBLE);
          imgAgree.setVisibility(View.INVISIBLE);
          textView.setVisibility(View.VISIBLE);
          break;
        case 2:
          imgRefuse.setVisibility(View.INVISIBLE);
          imgAgree.setVisibility(View.VISIBLE);
          imgAgree.setImageResource(R.mipmap.icon_check);
          imgAgree.setEnabled(false);
          textView.setVisibility(View.INVISIBLE);
          break;
        default:
          break;
      }
    }
  }
}
