/*
 * Runs one chat room screen over a socket connection. On creation it builds the title bar and
 * views, sends a join request whose response fills the history list, topic, quiz panel and collect
 * state, and then registers a handler in the shared push pool so pushed messages are appended
 * live. Text and emoji messages go out through sendChat, which throttles and de-duplicates them.
 * The quiz panel can run a countdown that ends by triggering the quiz entry itself. initView must
 * run before any join response arrives, because the response code writes into the views and the
 * adapter. finish() removes the push handler and sends an exit request.
 */
package com.talmero.booktime.chatroom_v3;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.base.PopMenu;
import com.talmero.booktime.bookdetail.readbook.ScreenUtils;
import com.talmero.booktime.chatroom_v3.adapter.ChatRoomAdapter;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.HardwareUtil;
import com.talmero.booktime.comm.ImgUtil;
import com.talmero.booktime.comm.InputBar;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.ResUpdateTask;
import com.talmero.booktime.comm.TimeUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.vo.chatroom.ChatItemVo;
import com.talmero.booktime.entity.vo.chatroom.ChatroomUserItemVo;
import com.talmero.booktime.views.popwindow.CenterInfoPopWindow;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is keyed by roomId, which comes from the launching Intent and defaults to 0 when
 * the extra is missing.
 */
public class ChatroomActivity extends AppActivity {

    /**
     * Given to ChatRoomAdapter in initView. Later code reads allChatList.size() right after
     * chatAdapter.addData to find the last row, and trims this list before notifying the adapter,
     * so both are treated as one list.
     */
    private final ArrayList<ChatItemVo> allChatList = new ArrayList<>();
    // 当前页面上所有的聊天记录
    private RecyclerView chatListView;
    private ChatRoomAdapter chatAdapter;
    // 聊天室适配器

    private Integer roomId = 0;
    private String roomName;

    private ImageView huatiImg1;
    private TextView huatiTitleView;

    private RelativeLayout collentBtn;
    private RelativeLayout collectLayout;
    private ImageView colseBtn;

    private PopMenu popMenu;
    /**
     * 1 when the room is in the user's collected list, 0 otherwise. checkIsFollow and the collect
     * replies set it, and it picks both the menu label and the collect flag sent to the server.
     */
    private Integer roomFollow = 0;

    private String bookType;
    /**
     * True while a ResUpdateTask started by the quiz button is running, so repeated taps start
     * only one task. The task's handler callback clears it.
     */
    private boolean updating = false;
    /**
     * Topic object from the join response, or null when the response has none, in which case the
     * topic title view is hidden.
     */
    private JSONObject huatiJson;
    protected InputBar inputBar;
    private View rootView;
    private int screenHeight;
    private ImageView imgDati;//答题进度条图片
    private TextView tvDatiName;//答题名称
    private TextView tvDatiState;//答题状态 进度条文字
    private View datiView;
    /**
     * isTouching and lastTouchTime are written by the list's touch listener. Pushed messages
     * auto-scroll only when no finger is down and at least 1000 ms have passed since it lifted.
     */
    private boolean isTouching;
    private long lastTouchTime;
    private boolean refreshForDatiState;//答题时间提醒需要页面重新刷新
    private String topImg;


    /**
     * The steps run in order: the title bar is built with the Intent's roomName, views and the
     * adapter exist before getData's reply can touch them, and the push handler is registered
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom_v3);
        roomId = getIntent().getIntExtra("roomId", 0);
        roomName = getIntent().getStringExtra("roomName");
        initTitleBar();
        initView();
        // False here so the first join reply fills the history rather than refreshing only the
        // quiz panel.
        refreshForDatiState = false;
        getData();
        registerChatroomHandler();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same instance is reused. roomId and the title change. When the room differs, the old
        // room is exited and its list cleared before the new room's history is loaded.
        int newRoomId = intent.getIntExtra("roomId", 0);
        // roomId is an Integer and newRoomId an int, so the comparison unboxes and compares
        // values.
        if (newRoomId != roomId) {
            exitChatRoom();
            allChatList.clear();
            chatAdapter.notifyDataSetChanged();
            refreshForDatiState = false;
        }
        // Updated only after exitChatRoom has run, so the exit request still carries the old
        // room's id.
        roomId = newRoomId;
        roomName = intent.getStringExtra("roomName");
        setTitle(roomName);
        // When the id did not change, refreshForDatiState keeps its value, so after an onRestart
        // this reply refreshes only the quiz panel.
        getData();
    }

    /**
     * The right-hand "more" button reuses the id title_bar_btn_save. Back calls finish(), which
     * also leaves the room. The menu opens only when the user is logged in; otherwise
     * LoginActivity is started with request code 507, the code this screen uses for every login
     * redirect.
     */
    private void initTitleBar() {
        setTitle(roomName);
        getAppTitleBar().showBackBtn();
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.mipmap.ic_more);
        int padding = ScreenUtils.dpToPx(4);
        // Horizontal padding is converted from 4 dp, while the vertical 4 is passed as raw pixels.
        iv.setPadding(padding, 4, padding, 4);
        getAppTitleBar().addRightBtn(R.id.title_bar_btn_save, iv);
        getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.title_bar_btn_back:
                        finish();
                        break;
                    case R.id.title_bar_btn_save:

                        if (!LoginContext.INSTANCE.isLoginState()) {
                            Intent intent = new Intent(getActivityContext(), LoginActivity.class);
                            startActivityForResult(intent, 507);
                            return;
                        }

                        showPopMenu(view);
                        break;
                }
            }
        });
    }

    /**
     * The menu is built once. Item 0 is collect/uncollect and item 1 opens room info. Later opens
     * only rewrite item 0's label, because roomFollow can change between opens. For example,
     * roomFollow 0 shows "收藏聊天室", and after a successful collect roomFollow is 1, so the next open
     * shows "取消收藏".
     */
    private void showPopMenu(View view) {
        if (popMenu == null) {
            popMenu = new PopMenu(getActivityContext());
            popMenu.addMenu(R.mipmap.icon_collect_popover_view, getMenuCollectString());
            popMenu.addMenu(R.mipmap.btn_top__popoverview, "聊天室信息");
            popMenu.setItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    popMenu.dismiss();
                    // Click positions match the order of the addMenu calls above.
                    switch (i) {
                        case 0:
                            onCollectRoomClick();
                            break;
                        case 1:
                            JumpUtil.gotoChatroomManageActivity(getActivityContext(), roomId, roomName);
                            break;
                    }
                }
            });
        } else {
            popMenu.modifyMenu(0, R.mipmap.icon_collect_popover_view, getMenuCollectString());
        }
        // Drops the menu below the button, shifted 10 px right and 15 px down.
        popMenu.showAsDropDown(view, 10, 15);
    }

    private String getMenuCollectString() {
        return roomFollow == 0 ? "收藏聊天室" : "取消收藏";
    }

    // 收藏（取消收藏）聊天室
    private void onCollectRoomClick() {
        // Sends collect=true unless roomFollow is 1. Local state changes only in the success
        // callback, so on a timeout or an exception roomFollow stays as it was.
        Map<String, Object> map = new HashMap<>();
        map.put("id", roomId);
        map.put("collect", roomFollow != 1);
        try {
            sendRequest("collectChatRoom", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isServerTimeout) {
                    Tips.serverTimeOut("collectChatRoom");
                }

                @Override
                public void onSocketResult(String json) {
                    // The toast reads roomFollow before the flip below: with 0 it shows "收藏成功" and
                    // then becomes 1; with 1 it shows "取消收藏" and then becomes 0.
                    Tips.toast(roomFollow == 0 ? "收藏成功" : "取消收藏");
                    roomFollow = (roomFollow == 1 ? 0 : 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only looks up and wires views; no data is loaded here.
     */
    private void initView() {
        screenHeight = HardwareUtil.getScreenHeigth(this);
        rootView = findViewById(R.id.chatroom_activity_root);
        inputBar = findViewById(R.id.chatroom_input_bar);
        tvDatiState = findViewById(R.id.tv_dati_state);
        inputBar.showEmojiButton(true);
        imgDati = findViewById(R.id.img_dati);
        datiView = findViewById(R.id.layout_dati);
        tvDatiName = findViewById(R.id.tv_dati_name);

        // Both quiz views share the listener field. The timer's onFinish clicks imgDati, so the
        // automatic and the manual quiz entry take the same path.
        tvDatiState.setOnClickListener(listener);
        imgDati.setOnClickListener(listener);
        inputBar.setHint("吐个槽呗");
        inputBar.setTextListener(new InputBar.TextListener() {
            public void onSubmit(InputBar bar, CharSequence text) {

                if (!LoginContext.INSTANCE.isLoginState()) {
                    Intent intent = new Intent(getActivityContext(), LoginActivity.class);
                    startActivityForResult(intent, 507);
                } else {
                    // Blank or whitespace-only input is dropped without a message, and the trimmed
                    // text is what gets sent.
                    if (text == null || text.toString().trim().equals("")) {
                        return;
                    }

                    String str = text.toString().trim();
                    // Compared with the last text message the server acknowledged, because
                    // mLastSendText is set only in sendChat's reply for type 1. An unanswered send
                    // therefore does not block a retry of the same text.
                    if (str.equals(mLastSendText)) {
                        Tips.bookTosat("请不要发送重复内容");
                    } else {
                        sendChat(str, 1);
                    }
                }

            }
        });
        inputBar.setEmojiListener(new InputBar.EmojiListener() {
            @Override
            public void onEmojiClicked(InputBar bar, String strEmoji) {
                if (!LoginContext.INSTANCE.isLoginState()) {
                    Intent intent = new Intent(getActivityContext(), LoginActivity.class);
                    startActivityForResult(intent, 507);
                } else {
                    // Emoji go out as msgType 2 and skip the duplicate check, but still pass
                    // through the 5-second throttle in sendChat.
                    sendChat(strEmoji, 2);
                    bar.showEmojiView(false);
                }
            }
        });

        chatListView = findViewById(R.id.chatroom_chatListview);

        chatListView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        chatAdapter = new ChatRoomAdapter(getActivityContext(), allChatList);
        // Only taps on the sender-name view are handled; position indexes allChatList.
        chatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_chatroom_chatname:
                        onUserClicked(position);
                        break;
                }
            }
        });
        chatListView.setAdapter(chatAdapter);

        // Returns false so RecyclerView still gets every event and scrolls normally; the listener
        // only records touch state.
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouching = false;
                        lastTouchTime = System.currentTimeMillis();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // ---------------收藏
        collectLayout = findViewById(R.id.chatroom_collect_layout);
        collentBtn = findViewById(R.id.chatroom_collect_layout_collect_btn);
        collentBtn.setOnClickListener(listener);
        colseBtn = findViewById(R.id.chatroom_collect_layout_close);
        colseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectLayout.setVisibility(View.GONE);
            }
        });

        // initView runs from onCreate, before any join reply, so checkIsFollow repeats this hide
        // once the collected ids have been checked.
        if (roomFollow == 1) {
            collectLayout.setVisibility(View.GONE);
        }

        huatiImg1 = findViewById(R.id.chatroom_huati_img1);


        huatiTitleView = findViewById(R.id.chatroom_huati_img2);
    }

    private void onUserClicked(int position) {
        final ChatItemVo chatVo = allChatList.get(position);
        final int myId = MyConfig.INSTANCE.getUserId();
        // Tapping one's own name does nothing. Any other sender needs login, then a detail request
        // shown in a centered popup.
        if (myId != chatVo.getUserId()) {

            if (!LoginContext.INSTANCE.isLoginState()) {
                Intent intent = new Intent(getActivityContext(), LoginActivity.class);
                startActivityForResult(intent, 507);
            } else {

                HashMap<String, Object> map = new HashMap<String, Object>();
                // The id is sent as a String built by concatenation.
                map.put("friendsId", "" + chatVo.getUserId());
                try {
                    sendRequest("getFriendsDetail", map, new WebSocketCallBack() {
                        @Override
                        public void onSocketTimeOut(boolean isServerTimeout) {
                            Tips.serverTimeOut("getFriendsDetail");
                        }

                        @Override
                        public void onSocketResult(String json) {
                            try {

                                Log.d("chatroom=====>", json);
                                // A parse failure is caught below, so no popup appears.
                                ChatroomUserItemVo userVo = JsonParser.json2FriendChatroomUserItemVo(json);

                                CenterInfoPopWindow pop = new CenterInfoPopWindow(getActivityContext());
                                pop.init(userVo);
                                pop.show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Used by onCreate, onNewIntent and onRestart. Every reply goes to onGetDataSuccess and every
     * timeout to dealSocketTimeOut.
     */
    private void getData() {
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("roomId", roomId);
            sendRequest("joinChatRoom", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isServerTimeout) {
                    dealSocketTimeOut("joinChatRoom");
                }

                @Override
                public void onSocketResult(String json) {
                    onGetDataSuccess(json);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The quiz panel is parsed on every join reply; history, topic, title and collect state only
     * on a full load.
     */
    private void onGetDataSuccess(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            getDatiStateFromJson(jsonObject);
            // Once onRestart sets refreshForDatiState, it stays true until onNewIntent switches
            // rooms. Every later join response for the same room then only refreshes the quiz
            // panel. This also keeps the history from being appended a second time.
            if (!refreshForDatiState) {

                // The history is appended, not replaced, which is why a room switch clears the
                // list first.
                chatAdapter.addData(JsonParser.json2ChatVoList(json));
                chatListView.scrollToPosition(allChatList.size() - 1);

                // bookType falls back to "其他" and topImg to an empty string, which showHuatiImage
                // turns into the placeholder image.
                bookType = jsonObject.optString("bookType", "其他");
                topImg = jsonObject.optString("topImg", "");
                showHuatiImage();
                huatiJson = jsonObject.optJSONObject("topic");
                if (huatiJson == null) {
                    huatiTitleView.setVisibility(View.GONE);
                } else {
                    // getInt and getString throw when id or title is missing. The outer catch then
                    // skips the topic listener, the server title and checkIsFollow.
                    final int huatiId = huatiJson.getInt("id");
                    final String title = huatiJson.getString("title");
                    huatiTitleView.setText(title);
                    huatiTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            JumpUtil.gotoHuatiDetail(ChatroomActivity.this, huatiId);
                        }
                    });

                }

                // 用服务端返回的聊天室名称作为标题
                JSONObject obTree = jsonObject.optJSONObject("obTree");
                if (obTree != null) {
                    // optString yields an empty string when the key is missing, which would set an
                    // empty title.
                    String name = obTree.optString("chatroom_name");
                    setTitle(name);
                }

                // ##############检查当前聊天室是否被收藏
                checkIsFollow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断json中是否包含答题内容，组装布局
     *
     * @param jsonObject
     */
    private void getDatiStateFromJson(JSONObject jsonObject) {
        // Maps datiState.state to the panel. "today" starts a countdown of time seconds;
        // "tomorrow" and "long" show the start time; "over" shows the end text; "start" shows it
        // as running; "no" or any other value hides the panel. For example, tomorrow with hour 9
        // and min 5 gives "明日9:05", and long with month 3, day 12, hour 20, min 30 gives
        // "3月12日20:30".
        if (jsonObject.has("datiState")) {
            try {
                String name = jsonObject.optString("datiname");
                tvDatiName.setText(name);
                JSONObject jsonObjectState = jsonObject.getJSONObject("datiState");
                String state = jsonObjectState.getString("state");
                if ("today".equals(state)) {
                    // optInt gives 0 when time is missing, which starts a zero-length timer.
                    restSeconds = jsonObjectState.optInt("time");
                    imgDati.setImageResource(R.mipmap.dati_bg);
                    tvDatiState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    canJumpDati = true;
                    startTimer();
                } else if ("tomorrow".equals(state)) {//明日
                    int hour = jsonObjectState.getInt("hour");
                    int min = jsonObjectState.getInt("min");
                    tvDatiState.setText("明日" + hour + ":" + (min < 10 ? "0" : "") + min);
                    tvDatiState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                    imgDati.setImageResource(R.mipmap.dati_bg2);
                } else if ("over".equals(state)) {//结束
                    tvDatiState.setText("答题结束");
                    imgDati.setImageResource(R.mipmap.dati_bg2);
                } else if ("long".equals(state)) {//遥遥无期
                    int month = jsonObjectState.getInt("month");
                    int day = jsonObjectState.getInt("day");
                    int hour = jsonObjectState.getInt("hour");
                    int min = jsonObjectState.getInt("min");
                    tvDatiState.setText(month + "月" + day + "日" + hour + ":" + (min < 10 ? "0" : "") + min);
                    tvDatiState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                } else if ("start".equals(state)) {//答题开始
                    tvDatiState.setText("答题进行中");
                    tvDatiState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    imgDati.setImageResource(R.mipmap.dati_bg);
                    canJumpDati = true;
                } else if ("no".equals(state)) {//无答题
                    datiView.setVisibility(View.GONE);
                    return;
                } else {
                    datiView.setVisibility(View.GONE);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                datiView.setVisibility(View.GONE);
                return;
            }
            // Reached only for the four visible states, because the hidden ones return early.
            datiView.setVisibility(View.VISIBLE);
        } else {
            datiView.setVisibility(View.GONE);
        }
    }

    /**
     * Overlay added to android.R.id.content during the last seconds of the countdown; null means
     * it is not shown.
     */
    View countdownView;
    TextView tvNumber;
    /**
     * Set when the user closes the overlay, so later ticks do not add it again. Each startTimer
     * resets it.
     */
    private boolean countdownClosed;

    private int restSeconds;//答题剩余时间
    CountDownTimer timer;

    /**
     * Cancels any running timer first, because repeated join replies, for example after onRestart,
     * can call this again. It runs for restSeconds seconds with one tick per second. Each tick
     * decrements restSeconds and posts what=1 so timerHandler redraws the remaining time. From
     * time 15, five ticks bring restSeconds to 10, and from then on the overlay is shown or
     * updated.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        countdownClosed = false;
        timer = new CountDownTimer(restSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                --restSeconds;
                timerHandler.sendEmptyMessage(1);
                if (restSeconds <= 10 && !countdownClosed) {
                    showCountDownView();
                }
            }

            @Override
            public void onFinish() {
                // Posts what=0 to clear the text, also clears it directly, removes the overlay,
                // and then clicks imgDati to enter the quiz automatically.
                timerHandler.sendEmptyMessage(0);
                tvDatiState.setText("");
                removeCountDownView();
                imgDati.setImageResource(R.mipmap.dati_bg);
                imgDati.performClick();//主动点击
            }
        };
        timer.start();
    }

    /**
     * 页面倒计时弹层
     */
    private void showCountDownView() {
        // The first call inflates the overlay and attaches it to the window content; later calls
        // only update the number.
        if (countdownView == null) {
            countdownView = LayoutInflater.from(this).inflate(R.layout.view_chatroom_countdown, null, false);
            tvNumber = countdownView.findViewById(R.id.tv_countdown_number);
            ImageView imageClose = countdownView.findViewById(R.id.img_close);
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the overlay closed for the rest of this countdown and detaches it.
                    countdownClosed = true;
                    removeCountDownView();
                }
            });
            ViewGroup contentView = findViewById(android.R.id.content);
            contentView.addView(countdownView);
        } else {
            tvNumber.setText(String.valueOf(restSeconds));
        }
    }

    private void removeCountDownView() {
        if (countdownView != null) {
            ViewGroup contentView = findViewById(android.R.id.content);
            contentView.removeView(countdownView);
            // Cleared so the next showCountDownView inflates a fresh overlay.
            countdownView = null;
        }
    }

    /**
     * Last text message the server acknowledged; the submit listener compares against it to block
     * repeats.
     */
    private String mLastSendText;
    /**
     * Static, so the 5-second throttle is shared by every instance of this activity in the
     * process. It is set only on a server reply, so a timed-out send does not start the wait.
     */
    private static long mLastSendTime;

    // 发送消息(包括text/表情）
    private void sendChat(final String chatText, final int type) {

        // Blocks a send within 5000 ms of the last acknowledged one. With a reply at t=0, an
        // attempt at t=3000 shows the toast and returns, while t=5000 goes through.
        if (System.currentTimeMillis() - mLastSendTime < 5000) {
            Tips.bookTosat("不要急，慢慢讲");
            return;
        }

        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("roomId", roomId);
            map.put("msg", chatText);
            map.put("msgType", type);
            // The send button is disabled for one second after each attempt; the re-enable runs on
            // the main thread through timerHandler.
            inputBar.enableSend(false);
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputBar.enableSend(true);
                }
            }, 1000);

            sendRequest("talkInChatRoom", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isServerTimeout) {
                    dealSocketTimeOut("talkInChatRoom");
                }

                @Override
                public void onSocketResult(String json) {
                    mLastSendTime = System.currentTimeMillis();
                    if (type == 1) {
                        mLastSendText = chatText;
                    }

                    try {
                        Log.d("chatroom=====>", json);
                        // The input is cleared only after the server answers, so on a timeout the
                        // typed text stays for a retry.
                        inputBar.clearText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 添加收藏
    private void sendFollow(boolean follow) {
        // Called from the collect banner and always asks to collect. On success it marks the room
        // followed and hides the banner.
        Map<String, Object> map = new HashMap<>();
        map.put("id", roomId);
        map.put("collect", follow);
        try {
            sendRequest("collectChatRoom", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isServerTimeout) {

                    dealSocketTimeOut("collectChatRoom");
                }

                @Override
                public void onSocketResult(String json) {
                    Tips.toast("收藏成功");
                    roomFollow = 1;
                    collectLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 移除聊天室推送监听并通知服务端退出聊天室
    @Override
    public void finish() {
        // Both the title-bar back button and the system back, through Activity.onBackPressed, end
        // here. The handler is taken out of the pool before the exit request is sent.
        WebSocketUtil.getPushHandlerPool().remove(WebSocketUtil.PUSH_CHATROOM_NEWCHAT);
        exitChatRoom();
        super.finish();
    }

    /** Tells the server the user leaves roomId. */
    private void exitChatRoom() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("roomId", roomId);
            // Both callbacks ignore their results, so a failed exit is not reported. onNewIntent
            // also calls this before roomId changes.
            sendRequest("exitChatRoom", map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean isServerTimeout) {
                }

                @Override
                public void onSocketResult(String json) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 接收消息
    public void registerChatroomHandler() {
        // The no-argument Handler binds to the thread that creates it; this method is called from
        // onCreate, so messages are handled on the main thread. Messages with what 2 carry the
        // message JSON under "serverJson" in their data bundle.
        Handler receiverChatHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                final String serverJson = msg.getData().getString("serverJson");
                switch (msg.what) {
                    case 2:// 聊天室消息
                        try {
                            ChatItemVo vo = JsonParser.json2ChatVoSingle(serverJson);
                            chatAdapter.addData(vo);
                            // Auto-scroll and trimming happen only when the user is not
                            // interacting with the list, so while they read, the list keeps
                            // growing untrimmed.
                            if (!isTouching && System.currentTimeMillis() - lastTouchTime >= 1000) {
                                chatListView.smoothScrollToPosition(allChatList.size() - 1);
                                // subList().clear() removes the range from allChatList itself. For
                                // example, 301 messages drop their oldest 150, leaving 151.
                                if (allChatList.size() > 300) {
                                    // 消息过多时移除最早的150条
                                    List<ChatItemVo> tempList = allChatList.subList(0, 150);
                                    tempList.clear();
                                    chatAdapter.notifyDataSetChanged();
                                    chatListView.smoothScrollToPosition(allChatList.size() - 1);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Stored under the fixed key PUSH_CHATROOM_NEWCHAT, the same key finish() removes.
        WebSocketUtil.getPushHandlerPool().put(WebSocketUtil.PUSH_CHATROOM_NEWCHAT, receiverChatHandler);
    }

    private void showHuatiImage() {
        // An empty topImg, or the literal "[]", falls back to the image name img_gonggong; any
        // other value is passed as is, along with the placeholder resource.
        if (!topImg.equals("")) {
            if (topImg.equals("[]")) {
                topImg = "img_gonggong";
            }
            ImgUtil.fill(huatiImg1, topImg, R.mipmap.img_gonggong);
        } else {
            ImgUtil.fill(huatiImg1, "img_gonggong", R.mipmap.img_gonggong);
        }

    }

    // 判断当前聊天室ID是否包含在收藏ID列表中
    private void checkIsFollow() {
        // Reset first so that after a room switch the previous room's state does not carry over.
        roomFollow = 0;
        // Strips the brackets from the stored list and splits it on commas. For "[3,17,42]" with
        // roomId 17, the pieces are "3", "17", "42", and the second match sets roomFollow to 1.
        String[] ids = GlobalValue.getValue("collect_chatroom_ids").replace("[", "").replace("]", "").split(",");
        for (String s : ids) {
            if (s.equals("" + roomId)) {
                roomFollow = 1;
                break;
            }
        }

        if (roomFollow == 1) {
            collectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the collect banner button and both quiz views.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chatroom_collect_layout_collect_btn:
                    String phone = GlobalValue.getValue("user_phone");
                    // Collecting from the banner needs a bound phone in the global "user_phone"
                    // value: null, empty or "未绑定" sends the user to login instead.
                    if (phone == null || phone.equals("") || phone.equals("未绑定")) {
                        // jump to login
                        Intent intent = new Intent(getActivityContext(), LoginActivity.class);
                        startActivityForResult(intent, 507);
                        return;
                    }
                    sendFollow(true);
                    break;
                case R.id.tv_dati_state://答题按钮
                case R.id.img_dati://答题按钮
                    if (!updating) {
                        updating = true;
                        ResUpdateTask task = new ResUpdateTask(ChatroomActivity.this);
                        // The Handler is created here on the main thread, so the task's result is
                        // handled there even though the task runs on its own thread.
                        task.setHandler(new Handler() {
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);

                                // Skips all work when the activity is already destroyed by the
                                // time the task reports back.
                                if (isDestroyed()) {
                                    return;
                                }

                                updating = false;
                                if (!LoginContext.INSTANCE.isLoginState()) {
                                    Intent intent = new Intent(getActivityContext(), LoginActivity.class);
                                    startActivityForResult(intent, 507);
                                } else {
                                    Map<String, Object> args = new HashMap<>();
                                    args.put("roomId", roomId);
                                    try {
                                        // Only the request is sent; its reply and timeout are not
                                        // handled here.
                                        sendRequest("datiGetCurrentPage", args, new WebSocketCallBack() {
                                            @Override
                                            public void onSocketTimeOut(boolean isServerTimeout) {
                                            }

                                            @Override
                                            public void onSocketResult(String json) {

                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            }
                        });
                        new Thread(task).start();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Built at field initialization on the main thread. what=1 redraws the remaining time from
     * restSeconds and what=0 clears the panel; sendChat also uses it for its delayed re-enable.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tvDatiState.setText(TimeUtil.getRestHourMinSeconds(restSeconds));
            } else if (msg.what == 0) {
                tvDatiState.setText("");
                imgDati.setImageResource(R.mipmap.dati_bg);
            }
        }
    };

    /**
     * Set true for the "today" and "start" quiz states.
     */
    boolean canJumpDati = false;

    /**
     * Sets the refresh flag and joins again, so a return to this screen updates only the quiz
     * panel and does not append the history a second time.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshForDatiState = true;
        getData();
    }

    /**
     * The input bar gets the back press first; only when it does not handle the press does the
     * default back run, which finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (!(inputBar != null && inputBar.onBaclkpressed())) {
            super.onBackPressed();
        }

    }

    /**
     * Cancels the countdown so no tick or finish callback touches views after destruction.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }


}
