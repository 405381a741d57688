/*
 * Runs the startup network login as a started service, moving work between background threads and
 * the main thread in a fixed order. Each start command fetches host info over HTTP on a new
 * thread, then connects the websocket. Each connect event runs a resource check on an io thread
 * (template version, JS file, resource zip) and then sends the login request. The login response
 * saves user info and syncs friends and new-message senders, then posts LOGIN_SUCCESS to the
 * handler, which marks the login, broadcasts UserNetworkLogin and stops the service. Static
 * WebSocketUtil fields set by getHostInfo are read by every later step.
 */
package com.talmero.booktime.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.talmero.booktime.BuildConfig;
import com.talmero.booktime.SplashActivity;
import com.talmero.booktime.account.event.UserNetworkLogin;
import com.talmero.booktime.base.ImageDownLoadService;
import com.talmero.booktime.base.NetStateChangeEvent;
import com.talmero.booktime.base.WebSocketStateChangeEvent;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.ResUpdateTask;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.http.HttpConnectionUtil;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.methods.RequestUtil;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.comm.websocket.request.SimpleCallRequest;
import com.talmero.booktime.comm.websocket.request.WebSocketRequest;
import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.po.MessageSort;
import com.chemanman.lib_mgson.MGson;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginService extends Service {

    private static final int MESSAGE_ADV = 1;

    private Context context;

    /**
     * Subscription of the most recent connectServer chain, kept so onNetChange can drop it before
     * starting a new one.
     */
    Disposable disposable;

    /**
     * Created lazily by sendRequest and appended to on every send, so it holds every request of
     * this service's lifetime until onDestroy clears it.
     */
    private List<WebSocketRequest> requestList;

    /**
     * Carries the remote version from onTemplateVersionGet to the getTemplet callback; a second
     * version response arriving before the template overwrites it.
     */
    private int pendingTemplateVersion;

    private static final int LOGIN_SUCCESS = 2;

    /**
     * Created on the thread that builds the service, so LOGIN_SUCCESS runs on the main thread;
     * stopSelf comes last, after the flag is set and the event is posted.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case LOGIN_SUCCESS: {
                    LoginContext.INSTANCE.setNetWorkLogin(true);
                    Tips.testToast("login");
                    EventBus.getDefault().post(new UserNetworkLogin());
                    stopSelf();
                }
            }
        }
    };



    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if(requestList!=null) {
            requestList.clear();
        }
        EventBus.getDefault().unregister(this);
        // Drops a LOGIN_SUCCESS still queued, so stopSelf and the login event do not run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command opens a new connect chain, even if an earlier one is still running.
        connectServer();
        return super.onStartCommand(intent, flags, startId);
    }

    public void connectServer(){
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                // Runs before the connect so WebSocketUtil.hostAddress and hostInfo are set; the
                // blocking HTTP call is why this chain subscribes on a new thread.
                getHostInfo();
                try {
                    WebSocketUtil.getInstance();
                    WebSocketUtil.connectToServer();
                }catch (IllegalStateException exception){
                    // Only an IllegalStateException reaches this branch: if the socket is neither
                    // connected nor reconnecting it starts a reconnect, otherwise it skips the
                    // connect event and goes straight to the resource check. Other exceptions
                    // reach onError, which ignores them.
                    if(!WebSocketUtil.getIsConnected() && !WebSocketUtil.getIsReconnecting()){
                        //执行ws的重连
                        WebSocketUtil.reconnect();
                    }else{
                        checkResource();
                    }
                }
            }
        }).subscribeOn(Schedulers.newThread())//在新线程中执行连接任务
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Integer integer) {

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
     * Each connect event, including one after a reconnect, runs a full resource check and login
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebSocketStateChange(WebSocketStateChangeEvent event){
        if(event.isConnected()){ //执行资源检测
            checkResource();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChange(NetStateChangeEvent event){
        if(event.isAvailable()) { //网络可用
            // Errors from dispose are only printed, and the reconnect below runs either way.
            if(disposable!=null) {
                try {
                    disposable.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //网络由不可用-->可用
            connectServer(); //重连socket
        }
    }

    /**
     * Steps run in order on an io thread: template version request, JS update, zip update. Login
     * starts in onComplete on the main thread. If updateJs or doUpdate throws, or hostInfo was
     * never set, onError shows the toast and no login is sent.
     */
    private void checkResource(){
        //云端资源和本地资源比较，更新本地资源
        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                // Only sends the request; its answer comes through the callback later, and nothing
                // here waits for it before the JS and zip steps and the login.
                getTemplateVersion();
                updateJs();
                ResUpdateTask task = new ResUpdateTask(context, WebSocketUtil.hostInfo.getZipver(),WebSocketUtil.hostInfo.getDtzip());
                task.doUpdate();
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Integer integer) {

            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                Tips.toast("启动异常，请稍后重试");
            }

            @Override
            public void onComplete() {
                //一切进行正常,可以进行登陆操作
                try{
                    doLoginServer();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parse or network failures, including the null-result IllegalStateException, are caught and
     * printed here. WebSocketUtil.hostInfo then keeps whatever value it had before.
     */
    private void getHostInfo(){
        try {
            String hostString = HttpConnectionUtil.requestGet("http://chatapp-assets.app.example/hostwork.txt",null);
            Gson gson = MGson.newGson();
            SplashActivity.HostInfo hostInfo = gson.fromJson(hostString, SplashActivity.HostInfo.class);
            if (hostInfo == null) throw new IllegalStateException("host info empty");
            WebSocketUtil.hostInfo = hostInfo;
            WebSocketUtil.hostAddress = hostInfo.getHost();
            if (hostInfo.getHost() != null && "product".equals("inner")) {
                if (BuildConfig.USE_FUFU) {
                    WebSocketUtil.hostAddress = "192.168.0.228";
                } else if (BuildConfig.USE_SHUANG) {
                    WebSocketUtil.hostAddress = "192.168.0.199";
                }else {
                    WebSocketUtil.hostAddress = hostInfo.getHost();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    //更新js资源
    private void updateJs() throws Exception{
        // Downloads only when the remote version is higher: remote 5 and local 3 downloads, remote
        // 3 and local 5 does nothing. The text is stored wrapped as {"js": ...}. The content is
        // written before the version, so a throw in the first write keeps the old version and the
        // next run retries. A null download writes nothing.
        int jsver = WebSocketUtil.hostInfo.getJsver();
        int localVersion = LocalFileUtil.INSTANCE.getJSVersion();
        if(jsver > localVersion){
            String hostString = HttpConnectionUtil.requestGet(WebSocketUtil.hostInfo.getJsadd(),null);
            if (hostString != null) {
                JSONObject jsJson = new JSONObject();
                jsJson.put("js",hostString);
                LocalFileUtil.INSTANCE.writeFile("chat_js",jsJson.toString());
                LocalFileUtil.INSTANCE.writeFile("chat_js_version",jsver+"");
            }
        }
    }

    //获取模版版本号
    private void getTemplateVersion() throws Exception{
        HashMap<String,Object> map=new HashMap<>();
        sendRequest("getTempletVersion", map, new WebSocketCallBack() {
            @Override
            public void onSocketTimeOut(boolean noConnection) {
                Tips.serverTimeOut("getTempletVersion");
            }

            @Override
            public void onSocketResult(String response) {
                onTemplateVersionGet(response);
            }
        });
    }

    /**
     * Wraps the callback in a SimpleCallRequest and records it before sending; a send exception is
     * only printed, and nothing here reports it to the callback.
     */
    private void sendRequest(String cmd, HashMap<String, Object> paramsMap,WebSocketCallBack webSocketCallBack){
        WebSocketRequest webSocketRequest = new SimpleCallRequest(webSocketCallBack);
        if (requestList == null) {
            requestList = new ArrayList<>();
        }
        requestList.add(webSocketRequest);

        try {
            WebSocketUtil.send(cmd, paramsMap, webSocketRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTemplateVersionGet(String response){
        try{
            JSONObject jsonObject = new JSONObject(response);
            int remoteVersion = jsonObject.getInt("version");
            int localVersion = LocalFileUtil.INSTANCE.getTemplateVersion();
            // optString gives an empty string when first_img is absent, and the image service is
            // started on every parsed response, whatever the version.
            String imaPath=jsonObject.optString("first_img");
            Intent intent=new Intent(this, ImageDownLoadService.class);
            intent.putExtra("first_img",imaPath);
            startService(intent);
            // Any difference triggers a fetch, not only a newer version: remote 4 with local 6
            // still downloads the template. Parse errors above are swallowed, so no fetch happens
            // then.
            if (remoteVersion != localVersion) {//进行模版获取并更改本地模版版本号
                pendingTemplateVersion = remoteVersion;
                getTemplate();
            }
        }catch (Exception e){

        }
    }

    private void getTemplate() throws Exception{
        HashMap<String,Object> map=new HashMap<>();
        sendRequest("getTemplet", map, new WebSocketCallBack() {
            @Override
            public void onSocketTimeOut(boolean noConnection) {
                Tips.serverTimeOut("getTemplet");
            }

            @Override
            public void onSocketResult(String response) {
                try {
                    // The template body is written even when null; only the version file is
                    // guarded, written as {"version":N}, e.g. {"version":7} when
                    // pendingTemplateVersion is 7.
                    LocalFileUtil.INSTANCE.writeFile("chat_template", response);
                    if (response != null) {
                        LocalFileUtil.INSTANCE.writeFile("chat_template_version", "{\"version\":" + pendingTemplateVersion + "}");
                    }
                }catch (Exception e){

                }
            }
        });
    }

    //做登录操作
    private void doLoginServer() throws  Exception{
        HashMap<String,Object> params=new HashMap<>();
        JSONObject userInfo = LocalFileUtil.INSTANCE.getUserInfo();
        if(userInfo==null){ //游客登录
            params.put("uid",0);
            params.put("sid","00000001");
        }else{
            // A missing uid gives -1 and a missing sid gives an empty string, both falling back to
            // guest credentials. Stored {"uid":42,"sid":"abc"} sends 42/abc; stored {"uid":42}
            // alone sends the guest pair.
            Integer uid=userInfo.optInt("uid",-1);
            String sid=userInfo.optString("sid");
            if (uid==-1 || sid==null || sid.equals("")){//游客登录
                params.put("uid",0);
                params.put("sid","00000001");
            }else {
                params.put("uid",uid);
                params.put("sid",sid);
            }
        }
        sendRequest("login", params, new WebSocketCallBack() {
            @Override
            public void onSocketTimeOut(boolean noConnection) {
                Tips.serverTimeOut("login");
            }

            @Override
            public void onSocketResult(String response) {
                onLoginSuccess(response);
            }
        });
    }

    private void onLoginSuccess(String json){
        // A null response only shows the toast: no login flag, no event, and the service is not
        // stopped.
        if(json!=null) {
            WebSocketUtil.setLoginOK(true);//已经登陆好了
            //在localStoge文件中写入指定内容
            LocalFileUtil.INSTANCE.writeFile("chat_storage_userinfo", json);
            String tduid = "";
            //进行需要再app打开的时候进行的一些操作
            MyConfig.INSTANCE.loadUserConfig();
            try{
                //TalkingData统计的账号设置
                JSONObject userInfo = LocalFileUtil.INSTANCE.getUserInfo();
                tduid = "" + userInfo.optInt("uid");
                String tdphone = "" + userInfo.optLong("phone");
                TCAgent.onLogin(tduid, TDAccount.AccountType.TYPE1, tdphone);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                //删除联系的人
                JSONArray array = LocalFileUtil.INSTANCE.getUserFriendsId();
                int[] remoteIds = new int[array.length()];
                for (int i = 0; i < array.length(); i++){
                    Integer id = array.getInt(i);
                    remoteIds[i] = id;
                    // A stored friend id whose looked-up record has user id 0 is queued for detail
                    // fetching. A throw anywhere in this loop skips the remaining ids and the
                    // deletion below.
                    Friend f = SQLUtil.getFriendById(id);
                    if(f.getUserId() == 0)
                        SQLUtil.addFriendNeedsInfo(id);

                }
                // Receives every remote id, so the deletion is decided against the full stored
                // list.
                SQLUtil.deleteFriendHadBeenDeleted(remoteIds);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                //用户登陆以后统一进行的操作局部
                sendLocation(); //对location的post操作
                getFriendData();
            }
        }else{
            Tips.toast("启动异常，请稍后重试");
        }
    }

    private void getFriendData(){
        try {
            List<Friend> exist = SQLUtil.getFriendsNeedsInfo();
            // The empty case skips the request and also avoids the substring below on an empty
            // builder.
            if (exist.size() == 0){
                checkNewMesssage(); //对收到的信件进行处理
            }else {
                StringBuilder sb = new StringBuilder();
                for (Friend friend : exist) {
                    sb.append(friend.getUserId()).append(",");
                }
                HashMap<String, Object> map = new HashMap<>();
                // Drops the trailing comma: ids 5 and 9 build "5,9," and send "5,9".
                map.put("friendsId", sb.toString().substring(0, sb.toString().length() - 1));
                sendRequest("getFriendsDetail", map, new WebSocketCallBack() {
                    @Override
                    public void onSocketTimeOut(boolean noConnection) {
                        Tips.serverTimeOut("getFriendsDetail");
                        // A timeout still continues to checkNewMesssage, so LOGIN_SUCCESS is
                        // reached on both callback paths.
                        checkNewMesssage();
                    }

                    @Override
                    public void onSocketResult(String response) {
                        try{
                            List<Friend> list = JsonParser.json2FriendPoList(response);
                            for (Friend friend : list) {
                                SQLUtil.updateFriend(friend);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            checkNewMesssage();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            // If the lookup or send throws, LOGIN_SUCCESS is posted directly and checkNewMesssage
            // is skipped.
            handler.sendEmptyMessage(LOGIN_SUCCESS);
        }
    }

    private void checkNewMesssage(){
        try{
            JSONArray array = LocalFileUtil.INSTANCE.getWhoSendNewMessage();
            // For each sender id, upserts a MessageSort with that friend's image and name, marked
            // with needsInfo 1.
            for (int i = 0; i < array.length(); i++){
                int uid = array.getInt(i);
                Friend f = SQLUtil.getFriendById(uid);
                MessageSort ms = new MessageSort();
                ms.setWhoId(uid);
                ms.setShowImg(f.getUserImg());
                ms.setWhoName(f.getUserName());
                ms.setNeedsInfo(1);
                SQLUtil.insertOrUpdateMessageSort(ms);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Posted whether or not the loop failed; this is the normal point where the service
            // stops itself.
            handler.sendEmptyMessage(LOGIN_SUCCESS);
        }
    }

    private void sendLocation(){
        try{
            RequestUtil.sendLocation(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
