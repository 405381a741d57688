/*
 * Shows another user's profile, identified by the targetUid intent extra, and lets the viewer add
 * or delete that user as a friend and follow or unfollow them. initView first reads the local
 * friend row to set isFriend, then sends a "getFriendsDetail" socket request. onGetResult fills
 * the views from the reply and refreshes the stored friend row when the name or image changed. It
 * also picks the bottom button's mode from fromWhere and the stored row. The title bar's more
 * button opens a two-item menu that reads and flips isFriend and isFollow.
 */
package com.talmero.booktime.userinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.base.PopMenu;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.methods.RequestUtil;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.vo.userinfo.UserinfoVo;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends AppActivity {

    private Context context;

    /**
     * Both default to 0 when the intent lacks the extra; fromWhere is compared with the JumpUtil
     * constants in onGetResult.
     */
    private Integer fromWhere;
    private Integer targetUid;

    private ImageView imgView;
    private TextView nameView;
    private TextView idView;
    private TextView remarkView;
    private TextView followView;
    private TextView fromView;
    private TextView newsView;
    private Button sendBtn;
    private LinearLayout userNewsLayout;

    /**
     * Starts from the local database in initView and is only cleared here, by the delete dialog; a
     * later add does not set it back.
     */
    private boolean isFriend = false;//判断是否为好友
    /**
     * Taken from the server reply in onGetResult, then flipped locally by the menu and the delete
     * dialog.
     */
    private boolean isFollow = false;//判断是否关注
    /**
     * Loaded in initView; onGetResult dereferences it from the comparison on, so a failed lookup
     * leaves it null and the outer catch stops the update there.
     */
    private Friend friend;
    /**
     * Stays null until onGetResult has parsed a reply, so each add-friend path checks it first.
     */
    private UserinfoVo userinfoVo;
    /**
     * Built on the first tap of the more button and reused afterwards.
     */
    PopMenu popMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivityContext();
        setContentView(R.layout.activity_userinfo);
        fromWhere = getIntent().getIntExtra("fromWhere",0);
        targetUid = getIntent().getIntExtra("targetUid",0);
        initView();
    }

    private void initTitleBar(){
        // Placeholder title, replaced by the user's name once the reply arrives.
        setTitle("用户昵称");
        getAppTitleBar().showBackBtn();
        getAppTitleBar().addMoreBtn(getActivityContext());
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                switch(view.getId())
                {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    case R.id.title_bar_btn_more:
                        showPopMenu(view);
                        break;
                }
            }
        });
    }

    /**
     * The first call builds the menu with item 0 for the friend action and item 1 for the follow
     * action. Later calls only relabel the same two positions, so their text always matches the
     * current flags when shown.
     */
    private void showPopMenu(View view){
        if(popMenu == null){
            popMenu = new PopMenu(getActivityContext());
            popMenu.addMenu(-1,getIsFrienfString());
            popMenu.addMenu(-1,getGuanzhuString());
            popMenu.setItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    popMenu.dismiss();
                    switch (position){
                        case 0 :
                            addOrDeleteFriend();
                            break;
                        case 1 :
                            // Sends the opposite of the current state and flips the flag at once,
                            // without waiting for a reply. For example, with isFollow true it
                            // sends false, and the next menu opening shows the follow label again.
                            RequestUtil.sendGuanzhuRequest(context,targetUid,!isFollow);
                            isFollow = isFollow?false:true;
                            break;
                    }
                }
            });
        }else{
            popMenu.modifyMenu(0,-1,getIsFrienfString());
            popMenu.modifyMenu(1,-1,getGuanzhuString());
        }
        // The drop-down is offset 10 px right and 15 px down from the more button.
        popMenu.showAsDropDown(view,10,15);
    }

    private String getIsFrienfString(){
        return isFriend?"删除好友":"添加好友";
    }
    private String getGuanzhuString(){
        return isFollow ?"取消关注":"关注TA";
    }

    /**
     * Non-friends go to the add-friend screen, which reads userinfoVo, once it is set. userinfoVo is assigned only
     * once onGetResult has parsed the reply. Friends get a confirmation dialog instead.
     */
    private void addOrDeleteFriend(){
        if(!isFriend){
            if(userinfoVo == null) return;
            JumpUtil.gotoAddFriendActivity(context,targetUid,userinfoVo.getUserName(),userinfoVo.getUserImg());
        }else{
            // Only checked[0] is read, because there is a single option; it starts true, so
            // unfollowing is pre-ticked.
            String[] arrayFruit = new String[] {"同时取消关注"};
            final boolean checked[] =new boolean[]{true,false};
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("是否删除好友?")
                    .setMultiChoiceItems(arrayFruit,
                            checked, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which, boolean isChecked) {
                                    // Keeps the array in step with the user's ticks so the delete
                                    // button sees the final choice.
                                    checked[which] = isChecked;
                                }
                            })
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Bundle bundle = new Bundle();
                            // Ticked: both the delete and the unfollow requests go out and both
                            // flags are cleared. Unticked: only the friend is deleted and the
                            // follow state is kept.
                            if(checked[0]){
                                bundle.putBoolean("isFollow",false);
                                RequestUtil.sendDeleteFriend(context, MyConfig.INSTANCE.getUserId(),targetUid);
                                RequestUtil.sendGuanzhuRequest(context,targetUid,false);
                                isFollow = false;
                                isFriend = false;
                            }else{
                                //删除好友
                                RequestUtil.sendDeleteFriend(context, MyConfig.INSTANCE.getUserId(),targetUid);
                                isFriend = false;
                            }
                            // After deletion the bottom button switches to add-friend mode, now
                            // using the id from userinfoVo instead of targetUid.
                            sendBtn.setText("添加好友");
                            sendBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(userinfoVo == null) return;
                                    JumpUtil.gotoAddFriendActivity(context,userinfoVo.getUserId(),userinfoVo.getUserName(),userinfoVo.getUserImg());
                                }
                            });
                        }
                    })
                    .setNegativeButton("取消", null).create();
            dialog.show();
        }
    }

    private void initView(){
        initTitleBar();
        imgView = (ImageView)findViewById(R.id.userinfo_img);
        nameView = (TextView)findViewById(R.id.userinfo_name);
        idView = (TextView)findViewById(R.id.userinfo_id);
        followView = (TextView)findViewById(R.id.userinfo_follow);
        remarkView = (TextView)findViewById(R.id.userinfo_remark2);
        fromView = (TextView)findViewById(R.id.userinfo_from2);
        newsView = (TextView)findViewById(R.id.userinfo_news2);
        userNewsLayout = (LinearLayout)findViewById(R.id.userinfo_linear);
        sendBtn = (Button)findViewById(R.id.userinfo_btn);

        try {
            // A stored row with a positive user id counts as a friend; any exception from the
            // lookup is swallowed and leaves isFriend false.
            friend = SQLUtil.getFriendById(targetUid);
            if(friend.getUserId() > 0){
                isFriend = true;
            }
        } catch (Exception e) { }

        try {
            getTargetInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getTargetInfo() throws Exception{
        HashMap<String,Object> map = new HashMap<>();
        // The id is sent as a string under the "friendsId" key.
        map.put("friendsId",""+targetUid);
        sendRequest("getFriendsDetail",map,new WebSocketCallBack() {
            @Override
            public void onSocketTimeOut(boolean hasConnect) {
                // The timeout is reported under the same command name as the request.
                dealSocketTimeOut("getFriendsDetail");
            }

            @Override
            public void onSocketResult(String vo) {
                onGetResult(vo);
            }
        });
    }

    private void onGetResult(String vo){
        try {
            final UserinfoVo info = JsonParser.json2OtherUser(vo);
            final String fullDongtai = info.getDongtai();
            // Publishes the shown user's id under "dongtai_uid" for other screens to read.
            GlobalValue.fillGlobal("dongtai_uid",info.getUserId());
            setTitle(info.getUserName());
            ImgUtil.fill(imgView, info.getUserImg(), R.mipmap.img_photo_default);
            nameView.setText(info.getUserName());
            idView.setText("书友号:"+info.getUserId());
            followView.setText("粉丝:"+info.getGuanzhudu());
            this.remarkView.setText(info.getRemark());
            this.fromView.setText(info.getFrom());
            isFollow = info.getMeGuanzhu();
            // Assigned before the friend row is touched, so the add-friend paths work even if the
            // later steps throw.
            userinfoVo = info;
            //信息有更改，更新数据库表并把needsInfo设为0
            if(!info.getUserImg().equals(friend.getUserImg()) || !info.getUserName().equals(friend.getUserName())){
                friend.setUserImg(info.getUserImg());
                friend.setUserName(info.getUserName());
                friend.setNeedsInfo(0);
                SQLUtil.updateFriend(friend);
            }
            // The raw dongtai string is reduced to one "content" text. "[]" becomes empty, an
            // object gives its own content, and an array gives its first element's content.
            // Anything else becomes empty; for example, [{"content":"hi"}] yields "hi".
            // fullDongtai keeps the raw string for the detail screen.
            if(info.getDongtai().equals("[]")){
                info.setDongtai("");
            }else{
                try{
                    JSONObject object = new JSONObject(info.getDongtai());
                    info.setDongtai(object.getString("content"));
                }catch (JSONException e1){
                    try {
                        JSONArray array = new JSONArray(info.getDongtai());
                        info.setDongtai(((JSONObject) array.get(0)).getString("content"));
                    } catch (JSONException e2) {
                        info.setDongtai("");
                    }
                }
            }
            this.newsView.setText(info.getDongtai());
            // The news row is only clickable when some content was found.
            if(!info.getDongtai().equals("")){
                userNewsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDongtaiActivity.startActivity(getActivityContext(),fullDongtai, info.getUserId(), info.getUserName());
                    }
                });
            }
            // Opened from message detail or chat settings, the button is hidden because the viewer
            // came from a chat.
            if(fromWhere == JumpUtil.INFO_FROM_WHERE_MESSAGEDETAIL || fromWhere == JumpUtil.INFO_FROM_WHERE_CHATSETTING){
                sendBtn.setVisibility(View.GONE);
            }else{
                sendBtn.setVisibility(View.VISIBLE);
                try {
                    // The mode follows the stored friend row, not isFriend. A positive id gives
                    // send-message, which opens the chat with the stored name and image; otherwise
                    // the button opens add-friend with the reply's values.
                    if(friend.getUserId() > 0){
                        sendBtn.setText("发送消息");
                        sendBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(fromWhere == JumpUtil.INFO_FROM_WHERE_MESSAGEDETAIL){
                                    finish();
                                }else if(fromWhere == JumpUtil.INFO_FROM_WHERE_CHATSETTING){
                                    finish();
                                }else{
                                    JumpUtil.gotoDetailActivity(context,friend.getUserId(),friend.getUserName(),friend.getUserImg());
                                }
                            }
                        });
                    }else{
                        sendBtn.setText("添加好友");
                        sendBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JumpUtil.gotoAddFriendActivity(context,info.getUserId(),info.getUserName(),info.getUserImg());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
