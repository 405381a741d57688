/*
 * Shows one conversation between the signed-in user and a friend, paging older messages in by
 * pull-down and appending new ones at the bottom. getData reads the conversation record and starts
 * either showCurrentPage or getDataFromServer. showCurrentPage reads a page ending at
 * frontMsgIndex from the local database and falls back to a "getChatMsgBetweenFriend" socket
 * request. Both paths go through onCurrentPageDataLoad, which prepends the page and moves
 * frontMsgIndex back. Sent text and EventBus messages from this friend are appended through
 * addSingleData. localMsgList, the index fields and needMoveToEnd are state shared across these
 * callbacks.
 */
package com.talmero.booktime.message_v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.bookdetail.readbook.ScreenUtils;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.HardwareUtil;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.InputBar;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.po.Message;
import com.talmero.booktime.entity.po.MessageSort;
import com.talmero.booktime.entity.vo.message.MessageVo;
import com.talmero.booktime.event.ClearMessageHistoryEvent;
import com.talmero.booktime.pay.DateUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that a pull-down on the list loads the next older page through
 * showCurrentPage.
 */
public class MessageDetailActivity extends AppActivity implements OnRefreshListener {
    @BindView(R.id.msg_input_bar)
    InputBar msgInputBar;
    @BindView(R.id.recycler_talk)
    RecyclerView recyclerTalk;
    @BindView(R.id.refreshView)
    SmartRefreshLayout refreshLayout;

    /**
     * Backing list for talkAdapter: pages are inserted at index 0 through the adapter, while
     * addSingleData appends here directly and notifies by position, so both must refer to this
     * same list.
     */
    private List<MessageVo> localMsgList = new ArrayList<>();
    private TalkAdapter talkAdapter;

    private String myName;
    private String myImg;
    /**
     * Stays -1 if the stored user info cannot be read; each message's sender is compared with it
     * to pick my name and icon or the friend's.
     */
    private Integer myId = -1;
    private Integer friendId;
    private String friendName;
    private String friendImg;

    // Server id of the newest message in this conversation
    private int latestMsgIndex = 0;
    // Server id just before the oldest message shown so far
    private int frontMsgIndex = -1;
    // Highest server id marked as read
    private Integer readMsgId = -1;
    // Server id up to which messages are already stored locally
    private int appReadIndex = 0;

    private Context context;
    /**
     * Used both as the row limit of the local query and as the width of the server id range
     * requested in getDataFromServer.
     */
    private static final int PAGE_LENGTH = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before initTitleBar touches refreshLayout and
        // recyclerTalk, friendName must be read before it becomes the title, and the adapter must
        // exist before init loads the first page.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_msg_detail_v3);
        ButterKnife.bind(this);
        getIntentAndMyInfo();
        initTitleBar();
        init();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads my id, name and icon from the stored user info and the friend's id, name and icon from
     * the launching intent; a JSON failure leaves my fields at their defaults.
     */
    private void getIntentAndMyInfo() {
        try {
            JSONObject jo = LocalFileUtil.INSTANCE.getUserInfo();
            myId = jo.getInt("uid");
            myName = jo.getString("name");
            myImg = jo.getString("icon");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Defaults to 0 when the intent carries no friendId.
        friendId = getIntent().getIntExtra("friendId", 0);
        friendName = getIntent().getStringExtra("friendName");
        friendImg = getIntent().getStringExtra("friendImg");
    }

    private void initTitleBar() {
        setTitle(friendName);
        getAppTitleBar().showBackBtn();
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.mipmap.img_me);
        int padding = ScreenUtils.dpToPx(8);
        iv.setPadding(padding, padding, padding, padding);
        // The right title button reuses the save id; its click opens ChatSettingActivity with both
        // user ids and the friend's name and icon.
        getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv);

        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        MessageDetailActivity.this.finish();
                        break;
                    case R.id.title_bar_btn_save:
                        Intent intent = new Intent(context, ChatSettingActivity.class);
                        intent.putExtra("myId", myId);
                        intent.putExtra("friendId", friendId);
                        intent.putExtra("friendName", friendName);
                        intent.putExtra("friendImg", friendImg);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Only pull-down refresh is enabled, because pulling loads older history; newer messages
        // are appended by sending or by events instead of load-more.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableOverScrollBounce(false);
        ClassicsHeader header = new ClassicsHeader(getActivityContext());
        header.setEnableLastTime(false);
        header.setDrawableSize(0);
        header.setDrawableProgressSize(12);
        header.setProgressResource(R.mipmap.loading_circle);
        // A 15dp header with a 0.2 trigger rate starts a refresh after a short drag.
        refreshLayout.setHeaderHeight(HardwareUtil.dip2px(getActivityContext(), 15));
        refreshLayout.setHeaderMaxDragRate(1 );
        refreshLayout.setHeaderTriggerRate(0.2f);
        refreshLayout.setRefreshHeader(header);

        recyclerTalk.setItemAnimator(new DefaultItemAnimator());
        recyclerTalk.setLayoutManager(new LinearLayoutManager(this));
        talkAdapter = new TalkAdapter(this.getActivityContext(), localMsgList);
        recyclerTalk.setAdapter(talkAdapter);
    }

    private void init() {
        msgInputBar.setHint("");
        msgInputBar.setReplaceSensitiveEnabled(false);
        // Empty or null input is not sent.
        msgInputBar.setTextListener(new InputBar.TextListener() {
            @Override
            public void onSubmit(InputBar inputBar, CharSequence text) {
                if (text != null && !text.toString().equals(""))
                    sendText(text.toString());
            }
        });
        getData();
    }

    /**
     * Decides where the first page comes from, based on the stored conversation record for this
     * friend.
     */
    private void getData() {
        try {
            List<MessageSort> sortList = SQLUtil.getMessageSortList(friendId);
            // No conversation entry yet: create an empty one
            if (sortList == null || sortList.size() == 0) {
                // Builds the new record from the friend's stored name and image, so a friend
                // missing from the database ends in the catch below.
                Friend f = SQLUtil.getFriendById(friendId);
                MessageSort ms = new MessageSort();
                ms.setWhoId(friendId);
                ms.setShowImg(f.getUserImg());
                ms.setWhoName(f.getUserName());
                ms.setNeedsInfo(0);
                ms.setNewIndex(0);
                ms.setUpdateText(null);
                ms.setUpdateTime(null);
                // Both indices at 0 mean nothing older to load, so later pull-downs stop at the
                // first check in showCurrentPage.
                latestMsgIndex = 0;
                frontMsgIndex = 0;
                SQLUtil.insertOrUpdateMessageSort(ms);
            }
            else {
                appReadIndex = sortList.get(0).getReadIndex();
                // The first page ends at the newest known server id, so frontMsgIndex starts equal
                // to latestMsgIndex.
                latestMsgIndex = frontMsgIndex= sortList.get(0).getNewIndex();
                // Newer messages exist on the server than are stored locally
                if (appReadIndex < latestMsgIndex) {
                    // Example: readIndex 30 and newIndex 35 mean ids 31 to 35 are not stored yet,
                    // so they are fetched first, scrolling to the end.
                    getDataFromServer(true);
                    return;
                }
                showCurrentPage(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        showCurrentPage(false);
    }

    /**
     * One callback is reused for every page request; because it takes no argument, the scroll
     * choice is passed through the needMoveToEnd field.
     */
    WebSocketCallBack callBack = new WebSocketCallBack() {
        @Override
        public void onSocketTimeOut(boolean isSendTimeOut) {
            // On timeout the refresh header is closed as failed so the user can pull again.
            dealSocketTimeOut("getChatMsgBetweenFriend");
            if (refreshLayout.isRefreshing())
                refreshLayout.finishRefresh(false);
        }

        @Override
        public void onSocketResult(String result) {
            if (result != null) {
                List<Message> messsagePoList = new ArrayList<>();
                try {
                    JSONObject jo = LocalFileUtil.INSTANCE.getUserInfo();
                    myId = jo.getInt("uid");
                    messsagePoList.addAll(JsonParser.json2MessagePoList(result, friendId, myId));
                    for (Message msgPo: messsagePoList) {
                        // Each fetched message is saved before display so the same page can later
                        // be read from the database.
                        SQLUtil.insertOrUpdateMessage(msgPo);
                    }
                    List<MessageVo> temp = new ArrayList<>();
                    for (int i = 0; i < messsagePoList.size(); i++) {
                        Message message = messsagePoList.get(i);
                        MessageVo vo = message.toVo();
                        if (vo.getSender().intValue() == myId.intValue()) {
                            vo.setSenderName(myName);
                            vo.setSenderImg(myImg);
                        } else {
                            vo.setSenderName(friendName);
                            vo.setSenderImg(friendImg);
                        }
                        temp.add(vo);
                    }
                    // Prepends the fetched messages; when any arrived, frontMsgIndex has moved
                    // back and showCurrentPage continues with the next older page, locally or from
                    // the server.
                    onCurrentPageDataLoad(messsagePoList, needMoveToEnd);
                    if (messsagePoList.size() != 0)
                        showCurrentPage(needMoveToEnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // Shows the page before frontMsgIndex, from the local database or the server
    public void showCurrentPage(boolean moveToEnd) {
        // frontMsgIndex 0 means the oldest message is already shown, so refresh is turned off.
        if (frontMsgIndex == 0) {
            refreshLayout.finishRefresh();
            refreshLayout.setEnableRefresh(false);
        }
        else {
            List<Message> msgList = new ArrayList<>();
            try {
                msgList.addAll(getLocalPageData());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nothing local and nothing newer on the server than what is stored, so there is no
            // more history.
            if (msgList.size() == 0 && appReadIndex >= latestMsgIndex) {
                refreshLayout.finishRefresh();
                refreshLayout.setEnableRefresh(false);
            }
            else if (msgList.size() == PAGE_LENGTH) {
                onCurrentPageDataLoad(msgList, moveToEnd);
            } else if (msgList.size() != 0 && msgList.get(msgList.size() - 1).getServerId() == 0) {
                onCurrentPageDataLoad(msgList, moveToEnd);
            } else if (msgList.size() != 0 && msgList.get(msgList.size() - 1).getServerId() <= appReadIndex) {
                onCurrentPageDataLoad(msgList, moveToEnd);
            } else {
                // Otherwise the local page is short and newer stored ids are missing, so the range
                // is requested from the server.
                getDataFromServer(moveToEnd);
            }
        }
    }

    /**
     * Takes the first element as the oldest and the last as the newest; synchronized because it
     * runs both from the UI and from the socket callback.
     */
    private synchronized void onCurrentPageDataLoad(List<Message> msgList, boolean moveToEnd) {
        List<MessageVo> temp = new ArrayList<>();
        for (int i = 0; i < msgList.size(); i++) {
            Message msg = msgList.get(i);
            MessageVo vo = msg.toVo();
            if (vo.getSender().intValue() == myId.intValue()) {
                vo.setSenderName(myName);
                vo.setSenderImg(myImg);
            } else {
                vo.setSenderName(friendName);
                vo.setSenderImg(friendImg);
            }
            temp.add(vo);
        }
        // Inserts the page above everything shown, keeping older messages on top.
        talkAdapter.addData(0, temp);
        if (moveToEnd)
            recyclerTalk.smoothScrollToPosition(localMsgList.size() - 1);
        if (temp.size() != 0) {
            int lastMsgIndex = msgList.get(msgList.size() - 1).getServerId();
            // Marks everything up to the newest id of this page as read.
            updateReadMsgIndex(lastMsgIndex);
            // Example: a page with server ids 41 to 60 sets frontMsgIndex to 40, so the next pull
            // asks for the page ending at 40.
            frontMsgIndex = msgList.get(0).getServerId() - 1;
        }
        if (refreshLayout.isRefreshing())
            refreshLayout.finishRefresh(true);
        // Below 1 no older server id can exist, so pull-down is turned off.
        if (frontMsgIndex < 1)
            refreshLayout.setEnableRefresh(false);
    }

    /**
     * Only moves the read mark forward; a lower or equal id changes nothing, so the database
     * update and the unread-count event happen at most once per new high id.
     */
    private void updateReadMsgIndex(int msgIndex) {
        if (msgIndex > readMsgId) {
            readMsgId = msgIndex;
            try {
                SQLUtil.setMessageAllRead(readMsgId, friendId);
                EventBus.getDefault().post(new UnReadPointsChangeEvent(-1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scroll choice for the pending page request, set just before sendRequest and read by the
     * shared callBack.
     */
    boolean needMoveToEnd;

    /**
     * Requests ids from just after the locally stored range up to frontMsgIndex, at most
     * PAGE_LENGTH below it and never below 1.
     */
    private void getDataFromServer(boolean moToEnd) {
        int endIndex = frontMsgIndex;
        int beginIndex;
        // Example: frontMsgIndex 50 and appReadIndex 45 give 30 < 46, so beginIndex is 46 and ids
        // 46 to 50 are asked for; with appReadIndex 10 the range is 30 to 50.
        if (frontMsgIndex - PAGE_LENGTH < appReadIndex + 1)
            beginIndex = appReadIndex + 1;
        else
            beginIndex = frontMsgIndex - PAGE_LENGTH;
        if (beginIndex <= 0)
            beginIndex = 1;
        // An empty or reversed range means there is nothing to fetch, so refresh ends and is
        // disabled.
        if (endIndex <= 0 || beginIndex > endIndex) {
            refreshLayout.finishRefresh();
            refreshLayout.setEnableRefresh(false);
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("friendId", friendId);
        map.put("chatBeginId", beginIndex);
        map.put("chatEndId", endIndex);
        try {
            needMoveToEnd = moToEnd;
            sendRequest("getChatMsgBetweenFriend", map, callBack);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the outgoing message first, sends it over the socket, and only saves and shows it
     * once the server replies with its chatId.
     */
    private void sendText(String text) {
        try {
            Message tempPo = new Message();
            tempPo.setIsRead(0);
            tempPo.setSender(myId);
            tempPo.setSendTime(TimeUtil.getNowTimeDefaultFormat());
            tempPo.setText(text);
            tempPo.setReceiver(friendId);
            tempPo.setSenderImg(myImg);
            tempPo.setSenderName(myName);

            HashMap<String, Object> map = new HashMap<>();
            map.put("clientId", 0);
            map.put("friendId", friendId);
            map.put("msg", text);
            sendRequest("talkToFriend", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isSendTimeOut) {
                    dealSocketTimeOut("talkToFriend");
                }

                @Override
                public void onSocketResult(String result) {
                    if (result != null) {
                        // The input is cleared only when a reply arrives, so on timeout the typed
                        // text remains.
                        msgInputBar.clearText();
                        try {
                            JSONObject jsObj = new JSONObject(result);
                            int serverId = jsObj.getInt("chatId");
                            tempPo.setServerId(serverId);
                            SQLUtil.insertOrUpdateMessage(tempPo);
                            MessageSort ms = new MessageSort();
                            ms.setWhoId(friendId);
                            ms.setNeedsInfo(0);
                            // The sent message becomes both the newest and the read index of the
                            // conversation, so reopening it does not fetch this message again.
                            ms.setNewIndex(tempPo.getServerId());
                            ms.setReadIndex(tempPo.getServerId());
                            ms.setUpdateText(tempPo.getText());
                            ms.setUpdateTime(tempPo.getSendTime());
                            SQLUtil.insertOrUpdateMessageSort(ms);

                            MessageVo vo = new MessageVo();
                            // My own message is created already read.
                            vo.setIsRead(1);
                            vo.setSender(myId);
                            vo.setSendTime(tempPo.getSendTime());
                            vo.setText(tempPo.getText());
                            vo.setReceiver(friendId);
                            vo.setSenderImg(myImg);
                            vo.setSenderName(myName);
                            vo.setServerId(serverId);
                            addSingleData(vo, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A bad reply or a failed save shows a generic toast and the message
                            // is not added to the list.
                            Tips.toast("error");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one message at the bottom, optionally scrolls to it, and raises the read mark to its
     * server id.
     */
    private void addSingleData(MessageVo messageVo, boolean send) {
        localMsgList.add(messageVo);
        talkAdapter.notifyItemInserted(localMsgList.size() - 1);
        if (send)
            recyclerTalk.smoothScrollToPosition(localMsgList.size() - 1);
        updateReadMsgIndex(messageVo.getServerId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMsg(NewFriendMsgEvent event) {
        String str = event.getResult();
        try {
            Message po = JsonParser.json2MessagePoSingle(str, LocalFileUtil.INSTANCE.getUserInfo().getInt("uid"));
            // Messages from anyone other than this friend are ignored here.
            if (po.getSender().intValue() == friendId.intValue()) {
                MessageVo vo = new MessageVo();
                vo.setIsRead(1);
                vo.setServerId(po.getServerId());
                vo.setSender(po.getSender());
                vo.setSendTime(po.getSendTime());
                vo.setText(po.getText());
                vo.setReceiver(myId);
                vo.setSenderImg(friendImg);
                vo.setSenderName(friendName);
                addSingleData(vo, true);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Asks the database for up to PAGE_LENGTH messages of this pair, bounded by frontMsgIndex.
     */
    private List<Message> getLocalPageData() throws Exception {
        return SQLUtil.getMessages(myId, friendId, frontMsgIndex, PAGE_LENGTH);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearMessage(ClearMessageHistoryEvent event) {
        localMsgList.clear();
        talkAdapter.notifyDataSetChanged();
    }


    /**
     * Renders each message with the right-hand layout for my messages and the left-hand one for
     * the friend's, and adds a time label between distant messages.
     */
    public class TalkAdapter extends BaseMultiItemQuickAdapter<MessageVo, BaseViewHolder> {
        private Activity activity;
        private List<MessageVo> data;

        public TalkAdapter(Activity activity, List<MessageVo> data) {
            super(data);
            // 2: message from the friend, 1: message sent by me
            addItemType(2, R.layout.listitem_section_left);
            addItemType(1, R.layout.listitem_section_right);
            this.activity = activity;
            // The same list the activity shows, read in convert to compare each item with the one
            // above it.
            this.data = data;
        }

        @Override
        protected void convert(final BaseViewHolder helper, final MessageVo item) {
            // Registers the avatar as a child click target on every row.
            helper.addOnClickListener(R.id.img_head);
            switch (helper.getItemViewType()) {
                case 1:
                    helper.setText(R.id.tv_content, item.getText());
                    ImageView imageView = helper.getView(R.id.img_head);
                    // My rows always show the global user icon, not the icon stored on the
                    // message.
                    ImgUtil.fill(imageView, GlobalValue.getValue("user_icon"), R.mipmap.img_photo_default);
                    break;
                case 2:
                    helper.setText(R.id.tv_content, item.getText());
                    final ImageView imageView2 = helper.getView(R.id.img_head);
                    ImgUtil.fill(imageView2, item.getSenderImg(), R.mipmap.img_photo_default);
                    // Tapping the friend's avatar opens that sender's profile from this screen.
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpUtil.goUserInfoActivity(context, item.getSender(), JumpUtil.INFO_FROM_WHERE_MESSAGEDETAIL);
                        }
                    });
                    break;
            }

            // Show the time for the first message and after gaps of more than three minutes
            int position = helper.getAdapterPosition();
            if (position == 0) {
                helper.getView(R.id.tv_data).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_data, DateUtils.getFriendlyTimeString(item.getSendTime()));
            } else {
                boolean showTime;
                // The threshold is 180000 ms: messages at 10:00:00 and 10:02:59 are 179000 ms
                // apart and hide the label, while 10:03:01 shows it.
                if (TimeUtil.getLongTime(item.getSendTime()) - TimeUtil.getLongTime(data.get(position - 1).getSendTime()) > 3 * 60 * 1000)
                    showTime = true;
                else
                    showTime = false;
                if (showTime) {
                    helper.getView(R.id.tv_data).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_data, DateUtils.getFriendlyTimeString(item.getSendTime()));
                } else {
                    helper.getView(R.id.tv_data).setVisibility(View.GONE);
                }
            }
        }
    }
}
