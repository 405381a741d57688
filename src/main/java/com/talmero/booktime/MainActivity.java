package com.talmero.booktime;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmero.booktime.account.LoginContext;
import com.talmero.booktime.account.UserLoginService;
import com.talmero.booktime.account.event.UserAccountLoginEvent;
import com.talmero.booktime.account.event.UserNetworkLogin;
import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.base.update.UpdateDialogFragment;
import com.talmero.booktime.chatroom_v3.MainChatRoomFragment;
import com.talmero.booktime.comm.APKVersionCodeUtil;
import com.talmero.booktime.comm.IWebHandler;
import com.talmero.booktime.comm.LocalConfig;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.JumpUtil;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.po.MessageSort;
import com.talmero.booktime.entity.vo.BookV3;
import com.talmero.booktime.homepage.MainFindFragment;
import com.talmero.booktime.httpserver.service.WebService;
import com.talmero.booktime.me.Event;
import com.talmero.booktime.me.MainMeActivity;
import com.talmero.booktime.me.MyCollectionActivity;
import com.talmero.booktime.message_v3.MsgActivity;
import com.talmero.booktime.message_v3.NewFriendMsgEvent;
import com.talmero.booktime.message_v3.UnReadPointsChangeEvent;
import com.talmero.booktime.readbook.MainReadBookFragment;
import com.talmero.booktime.search.BookSearchActivity;
import com.talmero.booktime.search.GlobalSearchActivity;
import com.talmero.booktime.views.MainTitleBar;
import com.talmero.booktime.views.MsgView;
import com.inmobi.sdk.InMobiSdk;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private MainReadBookFragment readBookFragment;
    private MainChatRoomFragment chatRoomFragment;
    private WebviewFragment webviewFragment;
    private MainFindFragment findFragment;

    private FragmentManager fragmentManager;

    private MainTitleBar mMainTitleBar;
    private MsgView msgView;
    private ImageView ivChatRoom;
    private ImageView ivMsg;
    private ImageView ivFind;
    private ImageView ivReadBook;

    private TextView tvChatRoom;
    private TextView tvMsg;
    private TextView tvFind;
    private TextView tvReadBook;


    private boolean updateChecked = false;
    boolean isFirst = true;

    private int vstate = 0;
    private String update_address = null;
    private String update_msg = "";
    private Handler mHandler = new Handler();

    public static int fragmentIndex = 0;

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (chatRoomFragment == null && fragment instanceof MainChatRoomFragment) {
            chatRoomFragment = (MainChatRoomFragment) fragment;
        }
        if (readBookFragment == null && fragment instanceof MainReadBookFragment) {
            readBookFragment = (MainReadBookFragment) fragment;
        }
        if (webviewFragment == null && fragment instanceof WebviewFragment) {
            webviewFragment = (WebviewFragment) fragment;
        }
        if (findFragment == null && fragment instanceof MainFindFragment) {
            findFragment = (MainFindFragment) fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        fragmentManager = getSupportFragmentManager();
        showUserImage();
        setTabSelection(0);
        BookV3 continueReadBook = MyConfig.INSTANCE.getContinueReadBook();
        if (continueReadBook != null) {
            JumpUtil.goReadbookActivity(this, continueReadBook);
        }
        doBackGroundOperate();
        startService(new Intent(getApplicationContext(), WebService.class));
        EventBus.getDefault().register(this);

        if (MyConfig.INSTANCE.getShowAdv()) {
            InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        }
    }

    @Override
    protected void onResume() {
        if (isFirst) {
            checkUpdate();   //检测版本是否更新
            checkPermission();
            isFirst = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        initPushSDK();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        super.onResume();
    }

    private void checkPermission() {
        List<String> needPermisssions = new ArrayList<>();
        int hasPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasPermission == -1) { //无访问SD卡权限
            needPermisssions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)
                == -1) { //没有通过定位权限
            needPermisssions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (needPermisssions.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needPermisssions.toArray(new String[needPermisssions.size()]), 1);
        }
    }

    /**
     * 检查是否需要更新
     */
    private boolean checkUpdate() {
        if (WebSocketUtil.hostInfo != null && WebSocketUtil.hostInfo.getAndroid() != null && WebSocketUtil
                .hostInfo.getAndroid().getUpdate() != null) {
            int lastTipVersion;
            updateChecked = true;
            final SplashActivity.HostInfo.AndroidBean.UpdateBean update = WebSocketUtil.hostInfo.getAndroid()
                    .getUpdate();
            int verCode = APKVersionCodeUtil.getVersionCode(getActivityContext());
            if (verCode < update.getRemoteVer()) {
                // 非强制更新且提示方式为"ones"时，同一版本只提示一次
                if (verCode <= update.getMinVer() ||
                        !"ones".equals(update.getNotice()) || update.getRemoteVer() != (lastTipVersion =
                        LocalConfig.INSTANCE.getLastTipVersion())) {

                    try {
                        UpdateDialogFragment fragment = UpdateDialogFragment.newInstance();
                        AppCompatActivity currentActivity = (AppCompatActivity) BaseApplication.getInstance()
                                .getActivityHelper().getCurrentActivity();
                        fragment.show(currentActivity.getSupportFragmentManager(), "update");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            }
        }
        return false;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserAccountLoginEvent login) {
        showUserImage();
        getUnReadMsg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkLogin(UserNetworkLogin login) {
        if (!updateChecked) {
            checkUpdate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserHeadChange(Event.UserImageChange userImageChange) {
        showUserImage();
    }

    /**
     * 显示用户头像
     */
    private void showUserImage() {
        String url = GlobalValue.getValue("user_icon");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(getActivityContext())
                .load(url)
                .error(R.mipmap.img_photo_default)
                .into(mMainTitleBar.getImgHead());
    }

    /**
     * 构造后台操作
     */
    private void doBackGroundOperate() {
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                e.onNext(0);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Integer>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Integer integer) {
                getUnReadMsg();
                onNewRedPoint(null);
                registerMessageHandler(); //注册私信通知进来的
                registerFriendHandler();//注册加粉信息
                registerPrepareDatiHandler();
                registerWebPopWindowHandler();
                registerMsgHandler();  //注册采菊或者赠花消息
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * 得到未读消息
     */
    private void getUnReadMsg() {
        try {
            final List<MessageSort> needs = SQLUtil.getMessageSortNeedsInfo();
            if (needs.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (MessageSort ms : needs) {
                    sb.append(ms.getWhoId()).append(",");
                }
                HashMap<String, Object> map = new HashMap<>();
                String whoIds = sb.toString().substring(0, sb.toString().length() - 1);
                map.put("friendsId", whoIds);
                sendRequest("getFriendsLastMsg", map, new WebSocketCallBack() {
                    @Override
                    public void onSocketTimeOut(boolean b) {
                        Tips.serverTimeOut("getFriendsLastMsg");
                        onNewUnReadMsg(null);
                    }

                    @Override
                    public void onSocketResult(String s) {
                        if (s != null) {   //获得更新的信息，更新本地未读记录
                            List<MessageSort> list = new ArrayList<MessageSort>();
                            try {
                                int myId = LocalFileUtil.INSTANCE.getUserInfo().getInt("uid");
                                list = JsonParser.json2MsgSortList(s);
                                for (final MessageSort ms : list) {
                                    ms.setNeedsInfo(0);
                                    SQLUtil.updateMessageSort(ms, myId, ms.getWhoId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            onNewUnReadMsg(null);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViews() {
        mMainTitleBar = (MainTitleBar) findViewById(R.id.main_titleBar);
        mMainTitleBar.setListener(listener);
        msgView = mMainTitleBar.getMsgView();

        ivChatRoom = (ImageView) findViewById(R.id.img_chat_room);
        ivMsg = (ImageView) findViewById(R.id.img_msg);
        ivFind = (ImageView) findViewById(R.id.img_find);
        ivReadBook = (ImageView) findViewById(R.id.img_read_book);
        tvChatRoom = (TextView) findViewById(R.id.text_chat_room);
        tvMsg = (TextView) findViewById(R.id.text_msg);
        tvFind = (TextView) findViewById(R.id.text_find);
        tvReadBook = (TextView) findViewById(R.id.text_read_book);
        findViewById(R.id.rl_chat_room).setOnClickListener(this);
        findViewById(R.id.rl_msg).setOnClickListener(this);
        findViewById(R.id.rl_find).setOnClickListener(this);
        findViewById(R.id.rl_read_book).setOnClickListener(this);
    }

    /**
     * 根据传入的index参数来设置选择的tab
     */
    private void setTabSelection(int index) {
        fragmentIndex = index;
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                mMainTitleBar.showSearchMode();
                ivReadBook.setImageResource(R.mipmap.icon_read_s);
                tvReadBook.setTextColor(getResources().getColor(R.color.shu_green));
                if (readBookFragment == null) {
                    readBookFragment = new MainReadBookFragment();
                    transaction.add(R.id.content, readBookFragment, MainReadBookFragment.TAG);
                } else {
                    transaction.show(readBookFragment);
                }
                break;
            case 1:
                mMainTitleBar.showSearchMode();
                ivFind.setImageResource(R.mipmap.icon_find_s);
                tvFind.setTextColor(getResources().getColor(R.color.shu_green));
                if (findFragment == null) {
                    findFragment = new MainFindFragment();
                    transaction.add(R.id.content, findFragment);
                } else {
                    transaction.show(findFragment);
                }
                break;
            case 2:
                mMainTitleBar.showSearchMode();
                ivChatRoom.setImageResource(R.mipmap.icon_chatroom_s);
                tvChatRoom.setTextColor(getResources().getColor(R.color.shu_green));
                if (chatRoomFragment == null) {
                    chatRoomFragment = new MainChatRoomFragment();
                    transaction.add(R.id.content, chatRoomFragment);
                } else {
                    transaction.show(chatRoomFragment);
                }
                break;
            case 3:
                mMainTitleBar.showTitleMode("社区");
                ivMsg.setImageResource(R.mipmap.icon_community_s);
                tvMsg.setTextColor(getResources().getColor(R.color.shu_green));
                if (webviewFragment == null) {
                    webviewFragment = WebviewFragment.newInstance(WebSocketUtil.hostInfo.getGameweb(), "");
                    transaction.add(R.id.content, webviewFragment);
                } else {
                    transaction.show(webviewFragment);
                }
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有的fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (readBookFragment != null) {
            transaction.hide(readBookFragment);
        }
        if (chatRoomFragment != null) {
            transaction.hide(chatRoomFragment);
        }
        if (webviewFragment != null) {
            transaction.hide(webviewFragment);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
    }

    /**
     * 清除所有的选中状态
     */
    private void clearSelection() {
        ivReadBook.setImageResource(R.mipmap.icon_read_n);
        tvReadBook.setTextColor(getResources().getColor(R.color.text_666666));

        ivChatRoom.setImageResource(R.mipmap.icon_chatroom_n);
        tvChatRoom.setTextColor(getResources().getColor(R.color.text_666666));

        ivMsg.setImageResource(R.mipmap.icon_community_n);
        tvMsg.setTextColor(getResources().getColor(R.color.text_666666));

        ivFind.setImageResource(R.mipmap.icon_find_n);
        tvFind.setTextColor(getResources().getColor(R.color.text_666666));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_read_book:
                setTabSelection(0);
                break;
            case R.id.rl_find:
                setTabSelection(1);
                break;
            case R.id.rl_chat_room:
                setTabSelection(2);
                break;
            case R.id.rl_msg:
                if (webviewFragment != null || WebSocketUtil.hostInfo != null) {
                    setTabSelection(3);
                }
                break;
            default:
                break;
        }
    }

    private long lastBackTime;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && webviewFragment != null && webviewFragment.isVisible() && webviewFragment.onBaclkpressed()) {
            return true;
        }

        if (keyCode==KeyEvent.KEYCODE_BACK){
            long now=System.currentTimeMillis();
            if(now-lastBackTime>1000){
                Tips.toast("再次点击退出程序");
                lastBackTime=now;
                return true;
            }else{
               finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    MainTitleBar.TitleMenuSelectedListener listener = new MainTitleBar.TitleMenuSelectedListener() {
        @Override
        public void onMsgClick() {
            startActivity(new Intent(getActivityContext(), MsgActivity.class));
        }

        @Override
        public void onHeadClick() {
            startActivity(new Intent(getActivityContext(), MainMeActivity.class));
        }

        @Override
        public void onShujiaClick() {
            LoginContext.INSTANCE.startActivity(getActivityContext(), new Intent(getActivityContext(), MyCollectionActivity.class));
        }

        @Override
        public void onSearchClick() {
            if (fragmentIndex != 0) {
                startActivity(new Intent(getActivityContext(), GlobalSearchActivity.class));
            } else {
                startActivity(new Intent(getActivityContext(), BookSearchActivity.class));
            }
        }
    };

    private void registerMessageHandler() {
        Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String str = msg.getData().getString("serverJson");

                final com.talmero.booktime.entity.po.Message po;
                try {
                    po = JsonParser.json2MessagePoSingle(str, LocalFileUtil.INSTANCE.getUserInfo().getInt("uid"));
                    Friend f = SQLUtil.getFriendById(po.getSender());
                    MessageSort ms = new MessageSort();
                    ms.setWhoId(po.getSender());
                    ms.setShowImg(f.getUserImg());
                    ms.setWhoName(f.getUserName());
                    ms.setNeedsInfo(0);
                    ms.setNewIndex(po.getServerId());
                    ms.setUpdateText(po.getText());
                    ms.setUpdateTime(po.getSendTime());
                    SQLUtil.insertOrUpdateMessageSort(ms);
                    addRedPoint(1);

                    SQLUtil.insertMessage(po);

                    EventBus.getDefault().post(new NewFriendMsgEvent(str));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        WebSocketUtil.getPushHandlerPool().put(WebSocketUtil.PUSH_NEW_MESSAGE, messageHandler);
    }

    //推送的提示消息，直接toast显示
    private void registerMsgHandler() {
        Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    String str = msg.getData().getString("serverJson");
                    JSONObject js = new JSONObject(str);
                    String strMsg = js.optString("msg");
                    Tips.toast(strMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        WebSocketUtil.getPushHandlerPool().put(WebSocketUtil.PUSH_MSG, messageHandler);
    }

    private void registerFriendHandler() {
        Handler friendHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String str = msg.getData().getString("serverJson");
                try {
                    Friend f = JsonParser.json2AddFriendPo(str);
                    f.setLv(1);
                    SQLUtil.addNewFriend(f);  //这里没有接受就保存
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        WebSocketUtil.getPushHandlerPool().put(WebSocketUtil.PUSH_APPLY_FRIEND, friendHandler);
    }


    long lastShowDatiTime;

    private void registerPrepareDatiHandler() {
        Handler datiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String str = msg.getData().getString("serverJson");
                if (System.currentTimeMillis() - lastShowDatiTime > 60000) {
                    lastShowDatiTime = System.currentTimeMillis();
                    Log.e("dati", str);
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        int hour=jsonObject.optInt("hour");
                        int min=jsonObject.optInt("min");
                        int  money=jsonObject.optInt("money");
                        String  name=jsonObject.optString("name");
                        int roomId=jsonObject.optInt("roomId");
                        String imgUrl=jsonObject.optString("img");
                        Activity activity = BaseApplication.getInstance().getActivityHelper().getCurrentActivity();
                        if (activity != null) {
                            ((BaseActivity)activity).prepareShowDatiTipView(hour,min,money,roomId,name,imgUrl);
                        }
                    }catch (Exception e ){
                        e.printStackTrace();
                    }
                } else {
                    Log.e("dati", "Dati not show,  smaller than 60s");
                }
            }
        };
        WebSocketUtil.getPushHandlerPool().put(WebSocketUtil.PUSH_CHATROOM_DATI, datiHandler);
    }

    /**
     * 注册一个全局们的webView弹出窗口handler
     * //需要一个标志，是否允许当前Activity弹出新窗口，目前来说，当前Activity应该都是webview ，增加一个接口，如果是就加载，否则就弹出
     */
    private void registerWebPopWindowHandler() {
        Handler receiverWebViewPopWindowHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String str = msg.getData().getString("serverJson");
                try {
                    JSONObject json = new JSONObject(str);
                    String url = json.optString("add");
                    String title = json.optString("title");
                    boolean isOpen=json.optBoolean("isOpen",false);
                    boolean isOpenNewWeb = true;
                    Activity curActivity = BaseApplication.getInstance().getActivityHelper().getCurrentActivity();
                    if (isOpen|| curActivity == null || !(curActivity instanceof IWebHandler)) {
                        isOpenNewWeb = true;
                    } else {    //当前页面可以直接加载网页，不弹出新窗口
                        isOpenNewWeb = false;
                    }

                    int type = json.optInt("type");
                    String injectData = null;
                    try {
                        injectData = json.optJSONObject("data").toString(); // 需要注入的数据
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean showLoading = (type & 0x8) > 0;
                    boolean useCache = !((type & 0x4) > 0);  //缓存标志位
                    boolean showTitle = (type & 0x1) > 0;
                    //判断是否需要登录
                    boolean needLogin = (type  & 0x20 )>0;
                    boolean needUpdate = (type & 0x40) >0;
                    String updateId = null;
                    if (needUpdate) {
                        updateId = json.optString("updateId");
                    }

                    if (needLogin && !LoginContext.INSTANCE.isLoginState()) {
                        LoginContext.INSTANCE.startLoginActivity(curActivity, false);
                    } else {
                        if (isOpenNewWeb) {
                            JumpUtil.goCommWebActivity(getActivityContext(), url, title, injectData, useCache, showTitle, showLoading, needUpdate, updateId);
                        } else {
                            IWebHandler webHandler = (IWebHandler) curActivity;
                            webHandler.loadUrl(url, injectData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        WebSocketUtil.getPushHandlerPool().put(WebSocketUtil.PUSH_WEB_VIEW_POP_WINDOW, receiverWebViewPopWindowHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 503:
            case 504:
                // 拍照和选图的结果在这里不处理
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void addRedPoint(int num) {
        msgView.addMsgNum(num);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewUnReadMsg(UnReadPointsChangeEvent e) {
        try {
            int redPointNum = 0;
            List<MessageSort> msgList = SQLUtil.getMessageSortList(null);

            for (MessageSort ms : msgList) {
                if (ms.getNewIndex() - ms.getReadIndex() > 0) {
                    redPointNum += ms.getNewIndex() - ms.getReadIndex();
                }
            }
            msgView.setMsgNum(redPointNum);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewRedPoint(Event.RedPointEvent e) {
        String value = GlobalValue.getValue("redpoint");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject.has("4") && jsonObject.getBoolean("4")) {
                    if (mMainTitleBar != null) {
                        mMainTitleBar.showRedPoint(true);
                    }
                } else {
                    if (mMainTitleBar != null) {
                        mMainTitleBar.showRedPoint(false);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    private MobPushReceiver pushReceiver;

    private void initPushSDK() throws Exception {
        MobPush.setAlias("androidpush");
        MobPush.addTags(new String[]{"tag1", "tag2"});

        MobSDK.init(getApplicationContext());

        // 设置别名
        MobPush.setAlias("androidpush");
        // 设置标签
        MobPush.addTags(new String[]{"tag1", "tag2"});
        // 获取regId
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String s) {

            }
        });

        // 监听推送消息
        pushReceiver = new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
                // 自定义消息的回调方法
                System.out.println("onCustomMessageReceive,content=" + mobPushCustomMessage.getContent());
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                // 通知消息的回调方法
                System.out.println("onNotifyMessageReceive,content=" + mobPushNotifyMessage.getContent());
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                // 通知消息被打开后的回调方法
                System.out.println("onNotifyMessageOpenedReceive,content=" + mobPushNotifyMessage.getContent() + " | " + mobPushNotifyMessage.getMessageId() + " | " + mobPushNotifyMessage.getTimestamp());
            }

            @Override
            public void onTagsCallback(Context context, String[] strings, int i, int i1) {
                // 为推送添加标签或者删除标签的回调方法
                System.out.println("onTagsCallback");
            }

            @Override
            public void onAliasCallback(Context context, String s, int i, int i1) {
                // 为推送添加别名的回调方法
                System.out.println("onAliasCallback");
            }
        };

        MobPush.addPushReceiver(pushReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @android.support.annotation.NonNull String[] permissions,
                                           @android.support.annotation.NonNull int[] grantResults) {
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == -1) {
                        Tips.toast("未获取访问SD卡权限，可能导致无法发送图片或修改头像");
                    }
                } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                        grantResults[i] == -1) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        WebSocketUtil.getPushHandlerPool().clear();
        WebSocketUtil.getLocalHandlerPool().clear();

        EventBus.getDefault().unregister(this);
        stopService(new Intent(getApplicationContext(), WebService.class));
        stopService(new Intent(getApplicationContext(), UserLoginService.class));
        if (pushReceiver != null) {
            MobPush.removePushReceiver(pushReceiver);
        }

        BaseApplication.getInstance().exitApp();

        super.onDestroy();
    }
}
