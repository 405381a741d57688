/*
 * Keeps one static WebSocket client to the book server and carries request/response calls and
 * server pushes over it in a small binary frame format. Each outgoing command takes the next value
 * of the shared seq counter, and its request object is stored in callbackWeakHandlers under that
 * number. addHeadData then writes cmd, seq and a JSON body built by mapToJson into one frame.
 * onMessage splits incoming frames: responses are matched back by seq, optionally cached, and
 * their callbacks posted to the main thread, while pushes use the seq field as a type code and go
 * to EventBus or a registered Handler. While the socket is down, realSend parks one request and
 * reconnects, and onOpen re-sends it; business commands trigger a login first when loginOK is
 * false, and TimeoutThread expires unanswered requests every 3 seconds. getInstance must run
 * before connectToServer or any send, since it creates the client, sets the context and starts the
 * timeout thread.
 */
package com.talmero.booktime.comm.websocket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talmero.booktime.BuildConfig;
import com.talmero.booktime.SplashActivity;
import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.base.RequestCache;
import com.talmero.booktime.base.WebSocketStateChangeEvent;
import com.talmero.booktime.comm.APKVersionCodeUtil;
import com.talmero.booktime.comm.HardwareUtil;
import com.talmero.booktime.comm.NetUtils;
import com.talmero.booktime.comm.localfile.FileCache;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.websocket.request.SimpleCallRequest;
import com.talmero.booktime.comm.websocket.request.WebSocketRequest;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.event.ColletBookChangeEvent;
import com.talmero.booktime.event.FanChangeEvent;
import com.talmero.booktime.event.GuanzhuChangeEvent;
import com.talmero.booktime.me.Event;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so whichever instance is currently in client drives the shared
 * flags through its onOpen, onClose and onError callbacks; reconnect and clearClient replace that
 * instance rather than reusing it.
 */
public class WebSocketUtil extends WebSocketClient {
    /**
     * 该类用于websocket协议的连接、重连及数据发送。
     */
    public static SplashActivity.HostInfo hostInfo = new SplashActivity.HostInfo();
    /**
     * Current connection; null until getInstance or reconnect builds one, and set back to null by
     * clearClient so the next getInstance builds a new client and replaces the timeout thread.
     */
    private static WebSocketUtil client;
    private static Context context;
    /**
     * Only one timeout thread is meant to run: getInstance interrupts the previous one before
     * starting a new one, while reconnect keeps the existing thread.
     */
    private static TimeoutThread timeoutThread;
    /**
     * Set true in onOpen and false in onClose or onError; realSend only writes to the socket when
     * this is true and client.isOpen() agrees.
     */
    private static boolean socketOK = false;
    /**
     * Becomes true when the login that realSend sends on its own is answered, or through
     * setLoginOK, and is reset whenever the socket closes or fails, so each new connection logs in
     * again before business commands go out.
     */
    private static boolean loginOK = false;
    /**
     * Monitor that realSend and reSend hold while reading or replacing wattingRequest.
     */
    private static Byte lock = 1;
    private static FileCache fileCache;
    public static boolean useHost = BuildConfig.USE_HOST;
    public static String hostAddress = "";
    ;
    /**
     * Handlers keyed by push code; dealSystemPush, running on the socket's receive thread, sends
     * them any push it does not handle itself, with Message.what set to the code.
     */
    static ConcurrentHashMap<Integer, Handler> pushHandlerPool = new ConcurrentHashMap<Integer, Handler>();
    static Map<Integer, Handler> localHandlerPool = new HashMap<Integer, Handler>();
    /**
     * True while a reconnect attempt is in flight; reconnect sets it and onOpen, onClose and
     * onError clear it, so repeated realSend failures start at most one new connection until the
     * current attempt ends.
     */
    private static boolean isReconnect = false;

    /**
     * With false, the next business command in realSend sends a login first and re-sends itself
     * once the login answers.
     */
    public static void setLoginOK(boolean loginOK) {
        WebSocketUtil.loginOK = loginOK;
    }

    public static Map<Integer, Handler> getPushHandlerPool() {
        return pushHandlerPool;
    }

    public static Map<Integer, Handler> getLocalHandlerPool() {
        return localHandlerPool;
    }

    public static void clearClient() {
        client = null;
    }

    /**
     * Not synchronized. On a malformed URI the error is printed and null is returned, though
     * context is still set; context is what realSend needs for the login device code and version.
     */
    public static WebSocketUtil getInstance() {
        if (client == null) {
            try {
                if (useHost && !hostAddress.equals("")) {
                    client = new WebSocketUtil(new URI("ws://" + hostAddress + ":18080"), new Draft_6455());
                } else {
                    client = new WebSocketUtil(new URI(WS_SERVER), new Draft_6455());
                }
                // Stops any earlier timeout thread, so a rebuilt client does not leave two threads
                // scanning callbackWeakHandlers.
                if (timeoutThread != null && timeoutThread.isAlive()) {
                    timeoutThread.interrupt();
                }
                timeoutThread = new TimeoutThread();
                timeoutThread.start();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            context = BaseApplication.getInstance();
        }
        return client;
    }

    /**
     * Requires a client from getInstance. connect starts the handshake in the background, so the
     * 100 ms sleep only gives it a head start; the open state still arrives later through onOpen.
     */
    public static void connectToServer() {
        client.connect();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public WebSocketUtil(URI serverUri, Draft draft) {

        super(serverUri, draft);
    }

    public WebSocketUtil(URI serverURI) {
        super(serverURI);

    }

    /**
     * Text frames are ignored; replies and pushes come only as binary frames, handled below.
     */
    @Override
    public void onMessage(String message) {

    }

    /**
     * Incoming frame: a 2-byte big-endian length that counts everything after itself, 1
     * response-flag byte, a 4-byte big-endian seq, then the UTF-8 JSON body. Example: length 10
     * means a 5-byte body at indexes 7 to 11, 12 bytes in all. This runs on the socket's receive
     * thread, so request callbacks are posted to mHandler on the main thread.
     */
    @Override
    public void onMessage(ByteBuffer bytes) {// 接收到服务器发送数据
        super.onMessage(bytes);
        // 返回的状态包括，消息长度(两个字节，长度为a)、是否响应(一个字节)、请求唯一序号(四个字节)、消息(长度为a减去5)
        byte[] data = bytes.array();
        int packageLen;
        byte[] lenBytes = new byte[2];
        System.arraycopy(data, 0, lenBytes, 0, 2);
        // Read as unsigned, 0 to 65535.
        packageLen = shortBytes2Int(lenBytes);
        byte isResp = data[2];
        int seq;
        byte[] seqBytes = new byte[4];
        System.arraycopy(data, 3, seqBytes, 0, 4);
        seq = bytes2Int(seqBytes);
        // 获取返回信息
        int dataLen = packageLen - 1 - 4;
        // Body length is the frame length minus the flag byte and the 4 seq bytes; a length below
        // 5 gives a negative array size and throws.
        byte[] bodyBytes = new byte[dataLen];
        System.arraycopy(data, 7, bodyBytes, 0, dataLen);

        String returnJson;
        try {
            if (isResp == 1) {// 是响应
                returnJson = new String(bodyBytes, "utf-8");
                // The follow count is read before and after fillGlobal merges the reply into the
                // global values, so a change carried by any reply can be detected.
                String guanzhuNum = GlobalValue.getValue("user_guanzhu_num");
                GlobalValue.fillGlobal(returnJson);
                String newGuanzhuNum = GlobalValue.getValue("user_guanzhu_num");
                // No event when the old count was empty, so the first fill after start-up stays
                // silent; the new value must parse as an integer or parseInt throws.
                if (!TextUtils.isEmpty(guanzhuNum) && !guanzhuNum.equals(newGuanzhuNum)) {
                    // 关注数变化时通知
                    EventBus.getDefault().post(new GuanzhuChangeEvent(Integer.parseInt(newGuanzhuNum)));
                }
                Bundle bundle = new Bundle();
                bundle.putString("serverJson", returnJson);
                Message message = new Message();
                message.setData(bundle);
                // Removing by seq makes each reply fire its request at most once; a reply whose
                // seq already timed out or was removed finds nothing and is dropped.
                WebSocketRequest request = callbackWeakHandlers.remove(seq);
                if (request != null) {
                    // Replies to commands listed in mCacheCmds are stored under their command and
                    // parameters, which offLineInterceptor reads back when the network is down.
                    if (request.getCmd() != null && mCacheCmds.contains(request.getCmd())) {
                        RequestCache requestCache = RequestCache.getSocketCache();
                        requestCache.writeCache(request.getCmd(), request.getValueMap(), returnJson);
                        requestCache.close();
                    }
                    // The callback runs on the main thread; removing the request later does not
                    // cancel a callback already posted here.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callBack(returnJson);
                        }
                    });
                }
            } else {// 推送
                // In push frames the seq field carries the push type code instead of a request
                // number.
                returnJson = new String(bodyBytes, "utf-8");
                GlobalValue.fillGlobal(returnJson);
                dealSystemPush(returnJson, seq);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses by push code: fan count, friend request and red point are turned into EventBus
     * events here, and any other code is forwarded to the Handler registered for it in
     * pushHandlerPool, or dropped when none is.
     */
    private void dealSystemPush(String json, int seq) {
        switch (seq) {
            case PUSH_FAN_CHANGE:
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean guanzhu = jsonObject.getBoolean("guanzhu");
                    // Adjusts the locally stored follower count by one instead of reloading it; a
                    // missing or non-numeric stored value throws, and the push is then only
                    // logged.
                    Integer fanNum = Integer.parseInt(GlobalValue.getValue("user_beguanzhu_num"));
                    if (guanzhu) {
                        fanNum++;
                    } else {
                        fanNum--;
                        // Clamped at zero: a stored 0 with guanzhu false would give -1 and is
                        // written back as 0.
                        if (fanNum < 0) {
                            fanNum = 0;
                        }
                    }
                    GlobalValue.fillGlobal("user_beguanzhu_num", fanNum);
                    FanChangeEvent event = new FanChangeEvent(fanNum);
                    EventBus.getDefault().post(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PUSH_FRIEND_REQUEST:
                // Carries the raw push JSON for subscribers to parse.
                Event.FriendRequestEvent event = new Event.FriendRequestEvent(json);
                EventBus.getDefault().post(event);
                break;
            case PUSH_RED_POINT:
                // 将redpoint更新到全局变量中
                GlobalValue.fillGlobal("redpoint", json);
                // The event carries no data; subscribers read the redpoint global stored just
                // above.
                Event.RedPointEvent redPointEvent = new Event.RedPointEvent();
                EventBus.getDefault().post(redPointEvent);
                break;
            default:
                Bundle bundle = new Bundle();
                bundle.putString("serverJson", json);
                Message message = new Message();
                message.what = seq;
                message.setData(bundle);
                // A registered push handler receives the code in Message.what and the JSON under
                // the Bundle key serverJson.
                Handler pushHandler = pushHandlerPool.get(seq);
                if (pushHandler != null) {
                    pushHandler.sendMessage(message);
                }
        }
    }

    /**
     * Marks the socket usable and re-sends the parked request, but only while it is still in
     * callbackWeakHandlers, that is, not yet timed out or removed while it waited.
     */
    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        socketOK = true;
        //通知mainActivity
        EventBus.getDefault().post(new WebSocketStateChangeEvent(true));
        System.out.println("【opened connection】");
        if (wattingRequest != null && callbackWeakHandlers.containsValue(wattingRequest)) {
            wattingRequest.noteSendTime();
            reSend();
        }
        isReconnect = false;
    }

    /**
     * Closing drops both flags, so the next realSend parks its request and reconnects, and a login
     * is sent again before any business command.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.println("【Connection closed by " + (remote ? "remote peer" : "us") + ", code= " + code + " 】");
        socketOK = false;
        loginOK = false;
        isReconnect = false;
    }

    /**
     * Same reset as onClose, so a failed connect or read also lets the next send start a new
     * reconnect.
     */
    @Override
    public void onError(Exception ex) {
        socketOK = false;
        loginOK = false;
        isReconnect = false;
    }

    /**
     * 重连
     */
    public static synchronized void reconnect() {
        // Only one attempt at a time: the flag stays set until the new client reports open, close
        // or error. The new client uses the same host choice as getInstance, and connect returns
        // at once, with the outcome arriving in those callbacks.
        if (!isReconnect) {
            try {
                isReconnect = true;
                client = null;
                if (!useHost || hostAddress.equals("")) {
                    client = new WebSocketUtil(new URI(WS_SERVER), new Draft_6455());
                } else {
                    client = new WebSocketUtil(new URI("ws://" + hostAddress + ":18080"), new Draft_6455());
                }
                client.connect();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the parked request out under the lock before sending, so a second onOpen or a later
     * park sees wattingRequest empty; failures while sending are only logged.
     */
    private static void reSend() {
        if (wattingRequest == null) {
            return;
        }
        String cmd;
        Map<String, Object> paramsMap;
        WebSocketRequest request;
        try {
            synchronized (lock) {
                cmd = wattingRequest.getCmd();
                paramsMap = wattingRequest.getValueMap();
                request = wattingRequest;
                wattingRequest = null;
            }
            // Goes through the request-based send, which assigns a new seq and drops the request's
            // old map entry, so the reply is matched to the new number.
            send(cmd, paramsMap, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds at most one request parked while the socket is down; later ones just wait in
     * callbackWeakHandlers until they time out. Cleared by reSend, removeRequest and the timeout
     * thread.
     */
    private static WebSocketRequest wattingRequest;

    /**
     * Used both for first sends and for re-sends of an existing request object. cmd and params are
     * stored on the request first because offLineInterceptor, reSend and the reply cache read them
     * from there.
     */
    public static synchronized void send(String cmd, Map<String, Object> paramsMap, @NonNull final WebSocketRequest webSocketRequest) throws Exception {
        webSocketRequest.setCmd(cmd);
        webSocketRequest.setValueMap(paramsMap);
        // When the device reports no network, the request is answered from cache or timed out
        // right away, on the caller's thread, and gets no seq.
        if (offLineInterceptor(cmd, paramsMap, webSocketRequest)) {
            return;
        }
        // addHeadData reads seq again inside realSend, so the increment and the send must stay in
        // one synchronized call for the frame to carry the same number as the map key.
        seq++;
        webSocketRequest.noteSendTime();
        callbackWeakHandlers.values().remove(webSocketRequest); // sent again: only the new seq waits
        callbackWeakHandlers.put(seq, webSocketRequest);
        realSend(cmd, paramsMap, webSocketRequest);
    }


    /**
     * Sends without a callback and without the offline check; the SimpleCallRequest with a null
     * callback is registered so a reply or the timeout thread clears it like any other entry.
     */
    public static synchronized void send(String cmd, Map<String, Object> paramsMap) throws Exception {
        seq++;
        WebSocketRequest webSocketRequest = new SimpleCallRequest(null);
        callbackWeakHandlers.put(seq, webSocketRequest);
        realSend(cmd, paramsMap, webSocketRequest);
    }

    /**
     * 加入回调
     * cmd和Map指令集合以及回调函数
     */
    public static synchronized void send(String cmd, Map<String, Object> paramsMap, WebSocketCallBack callBack) throws Exception {
        // Here seq is incremented before the offline check, so an intercepted call still uses up a
        // number.
        seq++;
        WebSocketRequest webSocketRequest = new SimpleCallRequest(callBack);
        webSocketRequest.setCmd(cmd);
        webSocketRequest.setValueMap(paramsMap);
        // setSeq and the send time are only recorded for requests that actually go out.
        if (offLineInterceptor(cmd, paramsMap, webSocketRequest)) return;
        webSocketRequest.setSeq(seq);
        webSocketRequest.noteSendTime();
        callbackWeakHandlers.put(seq, webSocketRequest);
        realSend(cmd, paramsMap, webSocketRequest);
    }

    /**
     * If the socket is not open, the request is parked and a reconnect begins. Otherwise login and
     * the two template commands go out at once without credentials, while every other command gets
     * uid and sid added and is sent only after a login; a missing login triggers one, and the
     * command is re-sent from its callback.
     */
    public static synchronized void realSend(String cmd, Map<String, Object> paramsMap, WebSocketRequest webSocketRequest) throws Exception {
        if (socketOK && client.isOpen()) {
            byte[] data;
            if (cmd.equals("login") || cmd.equals("getTempletVersion") || cmd.equals("getTemplet")) {
                if (cmd.equals("login")) {
                    // The login call also carries the device code and the app version as "2." plus
                    // the version code, so version code 37 gives "2.37"; both are written into the
                    // caller's map.
                    paramsMap.put("uuid", HardwareUtil.getUniqueCode(context));
                    paramsMap.put("version", "2." + APKVersionCodeUtil.getVersionCode(context));
                }
                // The frame takes the current seq, the one the calling send just assigned.
                data = addHeadData(cmd, mapToJson(paramsMap).getBytes("utf-8"));
                if (socketOK) {
                    System.out.println("socket正常，发送登陆请求,cmd=" + cmd);
                    client.send(data);
                }
            } else {
                // 获取本地用户信息中的uid，密钥
                JSONObject userInfo = LocalFileUtil.INSTANCE.getUserInfo();
                // Missing values fall back to 0 and the empty string, and both are put into the
                // caller's own map.
                int uid = userInfo.optInt("uid");
                String sid = userInfo.optString("sid");
                //将uid和sid拼接到paramsMap上
                paramsMap.put("uid", uid);
                paramsMap.put("sid", sid);
                data = addHeadData(cmd, mapToJson(paramsMap).getBytes("utf-8"));
                // The frame built above is not sent when no login exists yet; the re-send after
                // login builds a new one with a new seq.
                if (loginOK) {//先判断是否正常登陆过
                    System.out.println("登陆正常，发送业务请求,cmd=" + cmd);
                    client.send(data);
                } else if (socketOK) {//没登陆过，但是socket还是正常连接的情况下
                    System.out.println("socket正常，还未登陆，发送登陆请求,cmd=" + cmd);
                    final int finalUid = uid;
                    final String finalSid = sid;
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", finalUid);
                    params.put("sid", finalSid);
                    try {
                        // The login goes through the callback send, which registers it under the
                        // next seq; the waiting business request keeps its old entry until the
                        // re-send replaces it.
                        send("login", params, new WebSocketCallBack() {
                            // An unanswered login does nothing here, so the waiting business
                            // request is left to expire through the timeout thread.
                            @Override
                            public void onSocketTimeOut(boolean noConnection) {
                            }

                            @Override
                            public void onSocketResult(String result) {
                                // Any login reply, whatever its content, marks the session as
                                // logged in.
                                loginOK = true;
                                System.out.println("登陆完成，发送可能等待的业务请求,wattingCmd=" + cmd);
                                if (cmd != null) {
                                    try {
                                        // Re-sends through the request-based send, which drops the
                                        // old seq entry and frames the command again with uid and
                                        // sid.
                                        WebSocketUtil.send(cmd, paramsMap, webSocketRequest);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Pings are never parked; for them only the reconnect below happens.
            if (!"webPing".equalsIgnoreCase(cmd)) {
                synchronized (lock) {
                    // Only the first parked request is kept; a second caller's request is not
                    // re-sent on open.
                    if (wattingRequest == null) {
                        wattingRequest = webSocketRequest;
                    }
                }
            }
            // Runs for every send while the socket is down; the isReconnect flag turns repeated
            // calls into no-ops until the current attempt ends.
            reconnect();
        }
    }

    /**
     * Returns true when NetUtils reports no network and the request has already been answered: a
     * command in mCacheCmds gets the cached reply for the same command and parameters, and
     * anything else, or a cache miss, gets sendTimeOut. Callers must stop on true.
     */
    private static boolean offLineInterceptor(String cmd, Map<String, Object> paramsMap, WebSocketRequest webSocketRequest) {
        boolean isIntercept = false;
        isIntercept = !NetUtils.getInstance().isConnected();
        if (isIntercept) {
            if (mCacheCmds.contains(cmd)) {
                RequestCache requestCache = RequestCache.getSocketCache();
                String result = requestCache.readCache(cmd, paramsMap);
                requestCache.close();
                if (TextUtils.isEmpty(result)) {
                    webSocketRequest.sendTimeOut();
                } else {
                    webSocketRequest.callBack(result);
                }
            } else {
                webSocketRequest.sendTimeOut();
            }
        }
        return isIntercept;
    }

    public static boolean getIsConnected() {
        return socketOK;
    }

    public static boolean getIsReconnecting() {
        return isReconnect;
    }

    /**
     * Outgoing frame: the 2-byte length of everything after it, the 2-byte cmd length, the UTF-8
     * cmd, a 4-byte seq taken from the static counter, then the body. Example: cmd login (5 bytes)
     * and body {} (2 bytes) give a length of 5 + 2 + 6 = 13 and a 15-byte frame.
     */
    public static byte[] addHeadData(String cmd, byte[] data) throws UnsupportedEncodingException {
        byte[] cmdData = cmd.getBytes("utf-8");
        byte[] cmdLenData = int2ShortBytes(cmdData.length);
        byte[] seqData = int2Bytes(seq);
        // The 6 covers the cmd-length field and the seq; the 2 added next is the leading length
        // field itself.
        int allLen = (cmdData.length + data.length + 6);
        int packageLen = allLen + 2;
        byte[] headData = new byte[packageLen];
        System.arraycopy(int2ShortBytes(allLen), 0, headData, 0, 2);
        System.arraycopy(cmdLenData, 0, headData, 2, 2);
        System.arraycopy(cmdData, 0, headData, 4, cmdData.length);
        System.arraycopy(seqData, 0, headData, cmdData.length + 4, 4);
        System.arraycopy(data, 0, headData, cmdData.length + 4 + 4, data.length);
        return headData;
    }

    /**
     * Big-endian: 258 becomes 0, 0, 1, 2, and negative values, such as a wrapped seq, keep their
     * two's-complement bytes.
     */
    public static byte[] int2Bytes(int number) {
        return new byte[]{(byte) ((number >> 24) & 0xff), (byte) ((number >> 16) & 0xff),
                (byte) ((number >> 8) & 0xff), (byte) (number & 0xff)};
    }

    /**
     * Inverse of int2Bytes, with the first byte as the most significant; masking with 0xFF stops
     * each byte from being sign-extended.
     */
    public static int bytes2Int(byte[] bytes) {
        return (bytes[3] & 0xFF) | ((bytes[2] & 0xFF) << 8) | ((bytes[1] & 0xFF) << 16) | ((bytes[0] & 0xFF) << 24);
    }

    /**
     * Only the low 16 bits survive, high byte first: 13 becomes 0, 13, and 65536 becomes 0, 0.
     */
    public static byte[] int2ShortBytes(int number) {
        byte[] bytes = {(byte) ((number >> 8)), (byte) ((number >> 0))};
        return bytes;
    }

    /**
     * Unsigned big-endian read: bytes 1 and 2 give 258.
     */
    public static int shortBytes2Int(byte[] bytes) {
        return (bytes[1] & 0xFF) | ((bytes[0] & 0xFF) << 8);
    }

    private static void redoLoginRequest(Handler handler) throws Exception {
    }

    /**
     * Builds JSON by hand for the frame body. Numbers and booleans are written bare, strings are
     * escaped through JSONObject.quote, lists and nested maps recurse, and entries of any other
     * type, including null values, are left out. Keys are not escaped. Example: a=1 and b=x yield
     * {"a":1,"b":"x"} in the map's own iteration order, and an empty map yields {}.
     */
    public static String mapToJson(Map<String, Object> map) {
        StringBuffer sb = new StringBuffer();

        sb.append("{");
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        Map.Entry e;
        while (it.hasNext()) {
            e = it.next();
            if (e.getValue() instanceof Number) {
                sb.append("\"" + e.getKey() + "\":");
                sb.append(e.getValue() + ",");
            } else if (e.getValue() instanceof Boolean) {
                sb.append("\"" + e.getKey() + "\":");
                sb.append(e.getValue() + ",");
            } else if (e.getValue() instanceof String) {
                // A String under key phone is written without quotes or escaping, so a digits-only
                // value reaches the server as a JSON number.
                if (e.getKey().equals("phone")) {
                    sb.append("\"" + e.getKey() + "\":");
                    sb.append(e.getValue() + ",");
                } else {
                    String value = (String) e.getValue();
                    sb.append("\"" + e.getKey() + "\":");
                    sb.append(JSONObject.quote(value) + ",");
                }
            } else if (e.getValue() instanceof List) {
                List list = (List) e.getValue();
                sb.append("\"" + e.getKey() + "\":");
                sb.append("[");
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof Map) {
                        String subJson = mapToJson((Map<String, Object>) list.get(i));
                        sb.append(subJson);
                    } else if (list.get(i) instanceof String) {
                        sb.append(JSONObject.quote((String) list.get(i)));
                    } else {
                        // Other list elements use toString, so numbers and booleans come out bare,
                        // and a null element throws.
                        sb.append(list.get(i).toString());
                    }

                    if (i < list.size() - 1) {
                        sb.append(",");
                    }
                }
                sb.append("],");
            } else if (e.getValue() instanceof Map) {
                sb.append("\"" + e.getKey() + "\":");
                sb.append(mapToJson((Map<String, Object>) e.getValue()));
                sb.append(",");
            }
        }
        String string = sb.toString();
        // Every entry ends with a comma, so the last one is cut before the closing brace.
        if (string.endsWith(",")) {
            string = string.substring(0, string.length() - 1);
        }
        return string + "}";
    }

    /**
     * 将json对象转换成Map
     *
     * @param json json对象
     * @return Map对象
     * @throws JSONException
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        // Converts recursively, so nested objects become maps and arrays become lists; a null
        // argument yields an empty map.
        Map<String, Object> map = new HashMap<String, Object>();
        if (null != json) {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = json.opt(key);
                if (value instanceof JSONObject) {
                    map.put(key, jsonToMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    map.put(key, jsonArrayToList((JSONArray) value));
                } else {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * 将json格式的数组转换成List
     *
     * @param ja json格式数组
     * @return List对象
     * @throws JSONException
     */
    public static List<Object> jsonArrayToList(JSONArray ja) throws JSONException {
        // Mirrors jsonToMap for arrays, keeping element order.
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < ja.length(); i++) {
            Object obj = ja.get(i);
            if (obj instanceof JSONObject) {
                list.add(jsonToMap((JSONObject) obj));
            } else if (obj instanceof JSONArray) {
                list.add(jsonArrayToList((JSONArray) obj));
            } else {
                list.add(obj);
            }
        }
        return list;
    }

    /**
     * Joins entries as key=value pairs separated by &, with no URL encoding; a=1 and b=2 give
     * a=1&b=2 in map order.
     */
    private static String mapToString(Map<String, Object> map) {
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        Map.Entry<String, Object> e;
        while (it.hasNext()) {
            e = it.next();
            sb.append(e.getKey());
            sb.append("=");
            sb.append(e.getValue());
            sb.append("&");
        }
        // Drops the trailing &; an empty map makes the end index -1, and substring throws.
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * 移除指定请求，不再回调
     */
    public static void removeRequest(WebSocketRequest request) {
        // Locks the map so the two removeRequest overloads do not interleave. Matching is by
        // reference: every entry holding the request is removed, and so is the parked request, so
        // neither a later reply nor a reconnect calls it back.
        synchronized (callbackWeakHandlers) {
            Iterator<Map.Entry<Integer, WebSocketRequest>> iterator = callbackWeakHandlers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, WebSocketRequest> item = iterator.next();
                if (item.getValue() != null && item.getValue() == request) {
                    iterator.remove();
                }
            }
            if (wattingRequest != null && wattingRequest == request) {
                wattingRequest = null;
            }
        }
    }

    /**
     * 批量移除请求，不再回调
     */
    public static void removeRequest(List<WebSocketRequest> list) {
        // A null or empty list is a no-op; unlike the single overload, list.contains matches by
        // equals.
        if (list == null || list.size() == 0) {
            return;
        }
        synchronized (callbackWeakHandlers) {
            Iterator<Map.Entry<Integer, WebSocketRequest>> iterator = callbackWeakHandlers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, WebSocketRequest> item = iterator.next();
                if (item.getValue() != null && list.contains(item.getValue())) {
                    iterator.remove();
                }
            }
            if (wattingRequest != null && list.contains(wattingRequest)) {
                wattingRequest = null;
            }
        }
    }

    /**
     * 收藏/取消收藏书籍，结果通过EventBus通知
     */
    public static void sendBookCollect(final long id, final boolean collect) {
        // Sends bookId and the collect flag. On a reply the stored collect count moves by one and
        // an event with the last flag false is posted; on a timeout the same event goes out with
        // it true and the count is left alone.
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", id);
        map.put("trueorfalse", collect);
        try {
            send(CMD_COLLECT_BOOK, map, new WebSocketCallBack() {
                @Override
                public void onSocketTimeOut(boolean noConnection) {
                    ColletBookChangeEvent event = new ColletBookChangeEvent(id, collect, true);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onSocketResult(String result) {
                    // A stored 4 becomes 5 on collect and 3 on uncollect, with no lower bound; a
                    // missing stored value makes parseInt throw inside the callback.
                    Integer collectNum = Integer.parseInt(GlobalValue.getValue("user_collect_num"));
                    GlobalValue.fillGlobal("user_collect_num", Integer.valueOf(collect ? collectNum + 1 : collectNum - 1));
                    ColletBookChangeEvent event = new ColletBookChangeEvent(id, collect, false);
                    EventBus.getDefault().post(event);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-thread handler through which reply callbacks and timeouts are delivered, so they never
     * run on the socket or timeout thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static Handler handler = new Handler(Looper.getMainLooper());

    // 定时器线程，用于判定请求是否超时
    private static class TimeoutThread extends Thread {
        /**
         * Scans callbackWeakHandlers every 3 seconds, so a request fires its timeout up to about 3
         * seconds after it expires: one expiring 0.5 s after a scan is caught about 2.5 s later.
         * Removing during iteration is allowed because the map is a ConcurrentHashMap.
         */
        @Override
        public void run() {
            super.run();
            while (true) {
                // Checked each round; the interrupt comes from getInstance replacing the thread.
                if (isInterrupted()) {
                    break;
                }
                // 遍历weakHandlers，获取请求发送时间，与当前时间相比，是否超时
                if (!callbackWeakHandlers.isEmpty()) {
                    Iterator<Map.Entry<Integer, WebSocketRequest>> iterator = callbackWeakHandlers.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, WebSocketRequest> item = iterator.next();
                        if (item.getValue() != null && item.getValue().isTimeOut()) {
                            final WebSocketRequest request = item.getValue();
                            if (request != null) {
                                // Clearing the parked request stops onOpen from re-sending one
                                // that has already been reported as timed out.
                                if (null != wattingRequest && wattingRequest == request) {
                                    wattingRequest = null;
                                }
                                // The timeout callback runs on the main thread, like reply
                                // callbacks.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        request.sendTimeOut();
                                    }
                                });
                            }
                            // With the entry gone, a late reply carrying this seq is ignored by
                            // onMessage.
                            iterator.remove();
                        }
                    }
                }
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 睡眠中被中断会清除中断标志，重新设置以便退出循环
                    interrupt();
                }
            }
        }
    }

    // 获取服务器地址的配置文件
    public static final String GET_HOST_URL = "http://assets.host.example/hostwork.txt";
    /**
     * Default server, on port 18080 like the custom host address.
     */
    private static final String WS_SERVER = "ws://" + BuildConfig.SERVER_HOST + ":18080";
    public static final int HANDLER_HUATI_ADD1 = 10;
    public static final int HANDLER_HUATI_ADD2 = 11;
    public static final int HANDLER_HUATI_DEL = 12;
    /**
     * Push codes are compared with the seq field of push frames; only 3, 5 and 14 are handled in
     * dealSystemPush, and other codes reach a Handler in pushHandlerPool.
     */
    public static final int PUSH_CHATROOM_NEWCHAT = 2;
    public static final int PUSH_FRIEND_REQUEST = 3;
    public static final int PUSH_NEW_MESSAGE = 4;
    public static final int PUSH_FAN_CHANGE = 5;
    public static final int PUSH_GAME = 11;
    public static final int PUSH_APPLY_FRIEND = 10;
    public static final int PUSH_WEB_VIEW_POP_WINDOW = 12;
    public static final int PUSH_CHATROOM_DATI = 13;
    public static final int PUSH_RED_POINT = 14;
    public static final int PUSH_MSG = 15;
    /**
     * Shared request counter, raised only inside the synchronized send methods and read by
     * addHeadData; after 2147483647 it wraps to negative values, which int2Bytes and bytes2Int
     * carry unchanged.
     */
    static int seq = 0;
    /**
     * Pending requests by seq. Entries leave on a reply, a timeout, removeRequest, or a re-send of
     * the same request under a new seq.
     */
    private static final Map<Integer, WebSocketRequest> callbackWeakHandlers = new ConcurrentHashMap<>();

    public static final String API_DETAIL = "http://api.zhuishushenqi.com/book/";
    // 图书
    public static final String CMD_BOOK_INFO = "getBookInfo";
    // 首页
    public static final String CMD_FIRST_LIST = "getFirstList";
    public static final String CMD_GET_BOOK_CHANGE = "getFriendRead";
    /**
     * Listed in mCacheCmds, so its replies are cached and served offline.
     */
    public static final String CMD_HOME_PAGE = "getHomePage";
    // 刷新首页
    public static final String CMD_HOME_PAGE_REFRESH = "refreshNewData";
    public static final String CMD_BOOK_AUTHOR_NOTICE = "getAuthorNotice";
    public static final String CMD_BOOK_AUTHOR_NOTICE_LIST = "getAuthorNoticeList";

    // 卡券数据
    public static final String CMD_GET_KAQUAN_DATA = "getCardQuanData";

    // 书库
    public static final String CMD_GET_BOOKSTORE = "getBookStore";
    // 推书精选
    public static final String CMD_GET_TUI_SHU_LIST = "getTuiShuList";
    public static final String CMD_TS_DETAIL = "getTuiShuInfo";
    public static final String CMD_TS_COMMENT_LIST = "getTuiShuComment";
    public static final String CMD_TS_COMMENT = "commentTuiShu";
    // 排行榜
    public static final String CMD_GET_BOOK_RANK = "get_book_rank";
    // 更多书籍
    public static final String CMD_GET_BOOK_MORE = "getBookMore";

    // 书籍详情
    public static final String CMD_GET_BOOK_MAYBELIKE = "getGuessLike";
    // 排除这本书
    public static final String CMD_GET_BOOK_NOT_INTEREST = "userDissBook";
    // 获取书评列表
    public static final String CMD_GET_BOOK_COMMENT_LIST = "getBookCommentList";
    // 发表书评
    public static final String CMD_SEND_BOOK_COMMENT = "commentBook";
    // 获取书评的单条评论详情
    public static final String CMD_COMMENT_DETAIL_SINGLE = "getCommentById";
    // 对评论进行点赞
    public static final String CMD_COMMENT_AGREE = "agreeComment";
    // 对评论进行评论
    public static final String CMD_COMMENT_COMMENT = "commentComment";
    // 获取书评的评论列表
    public static final String CMD_GET_COMMENT_COMMENT_LIST = "getCommentCommentList";
    // 修改书评
    public static final String CMD_MODIFY_BOOK_COMMENT = "modifyComment";
    // 回复评论
    public static final String CMD_REPLY_COMMENT = "replyComment";


    // 获取书籍及评论
    public static final String CMD_GET_BOOK_AND_COMMENTS = "getBookAndComments";

    // 舒书圈（话题），相当于舒书服下的话题列表
    public static final String CMD_LIST_TOPIC_ARTICLE = "getHomeTopicCommentList";
    // 舒书圈（话根），具体话跟的内容
    public static final String CMD_GET_COMMENT_REPLY = "getCommentReply";
    // 舒书圈（话题）的评论
    public static final String CMD_COMMENT_TOPIC_ARTICLE = "commentHomeTopic";
    // 答题获取当前页
    public static final String CMD_DATI_GET_PAGE = "datiGetCurrentPage";

    // 搜索热词
    public static final String CMD_GET_BOOK_TOPWORDS = "searchTopWord";
    // 阅读广场
    public static final String CMD_READ_SQUARE = "readSquare";

    // 兑换
    public static final String CMD_GET_DISCOUNT = "getDiscountInfo";
    public static final String CMD_EXCHANGE = "exchange";
    public static final String CMD_HISTROY_EXCHANGE = "exchangeHistory";

    // 提现
    public static final String CMD_HISTORY_TIXIAN = "withDrawHistory";
    public static final String CMD_OPEN_TIXIAN = "openWithdraw";
    /**
     * Also in mCacheCmds, so it can be answered from cache without a network.
     */
    public static final String CMD_OPEN_QIANBAO = "openQianBao";

    // 支付
    public static final String CMD_HISTRY_PAY = "paymentHistory";

    // 账号相关
    public static final String CMD_UPDATE_USERINFO = "modifyUserInfo";
    // 设置位置
    public static final String CMD_SET_LOCATION = "setLocation";


    // 获取系统消息
    public static final String CMD_GET_SYSTEM_MESSAGE = "getSysMsg";

    // 举报
    public static final String CMD_REPORT = "tousu";

    // 上传头像
    public static final String CMD_UPDATE_HEAD = "uploadHead";
    //	好友系统通知
    public static final String CMD_FRIEND_NEWS = "getFriendApplications";
    //	同意或拒绝 添加好友
    public static final String CMD_FRIEND_NEWS_PASS = "excuteFriendApplication";
    //添加好友
    public static final String CMD_FRIEND_REQUEST = "applyForFriend";
    //删除好友
    public static final String CMD_FRIEND_DELETE_FRIEND = "deleteFriend";

    //  订阅
    public static final String CMD_DINGYUE = "dingYue";

    //	我的书单
    public static final String CMD_GET_SHU_DAN_BY_UID = "getShuDanByUid";
    //	获取书单
    public static final String CMD_GET_SHU_DAN_BY_SDID = "getShuDanInfo";
    // 书单制作
    public static final String CMD_CREATE_SHU_DAN = "createSD";
    // 编辑书单
    public static final String CMD_MODIFY_SHU_DAN = "modifySD";
    // 书单发布
    public static final String CMD_SHUDAN_PUBLISH = "distributeSD";
    // 我的书单收藏列表接口
    public static final String CMD_SHUDAN_COLLECT_LIST = "getShuDanCollectList";

    // 搜索
    public static final String CMD_SEARCH_BOOK = "search";
    public static final String CMD_SEARCH_TJ = "searchTJ";
    public static final String CMD_SEARCH_TYPE = "classfiySearchBooks";
    public static final String CMD_SEARCH_HOME_PAGE = "searchHomePage";

    // 书评详情页面获取书评书评列表
    public static final String CMD_SHUPING_LIST = "getShuPing";

    // 个人中心
    public static final String CMD_MY_COLLECTION = "getCollectBookList";
    // 我关注的人
    public static final String CMD_MY_GUANZHU = "getGuanZhuList";
    // 关注我的人
    public static final String CMD_MY_FANS = "getFansList";
    // -------------------------------- 账号 -----------------------------
    // 手机号登陆
    public static final String CMD_PHONE_LOGIN = "loginByPhone";
    /**
     * Same string as CMD_PHONE_LOGIN.
     */
    public static final String CMD_LOGIN_BY_PHONE = "loginByPhone";
    // 设置
    public static final String CMD_SETTING = "setting";
    //登陆
    public static final String CMD_LOGIN = "login";
    // 登陆模板接口
    public static final String CMD_TEMPLATE_VERSION = "getTempletVersion";
    // 登陆模板详情接口
    public static final String CMD_TEMPLATE = "getTemplet";
    /**
     * Same string as CMD_TEMPLATE_VERSION, so realSend sends it without uid, sid or a prior login.
     */
    public static final String CMD_STRANGE_HEARTBREAK = "getTempletVersion";
    /**
     * Not in realSend's login list, so it is sent with uid and sid and only after a login.
     */
    public static final String CMD_WZ_LOGIN = "getWzLogin";


    // -----------------------------书单--------------------------//
    // 推荐书单
    public static final String CMD_SD_LIST_BY_TIME = "getShudanListByTime";
    // 热门书单
    public static final String CMD_SD_LIST_BY_COLLECT = "getShuDanListByCollectNum";
    //收藏书单
    public static final String CMD_SHUDAN_COLLECT = "collectSD";

    // 收藏/取消收藏书籍
    public static final String CMD_COLLECT_BOOK = "collectBook";
    //我的收藏
    public static final String CMD_COLLECT_BOOK_LIST = "getCollectBookList";
    // ----------------好友相关-----------------//
    // 获取好友聊天消息
    public static final String CMD_GET_MSG_LIST = "getPrivateChat";
    // 获取与好友之间的聊天消息
    public static final String CMD_MESSAGE_GET_CHAT_MESSAGE = "getChatMsgBetweenFriend";
    // 获取好友的最后一条消息
    public static final String CMD_MESSAGE_GET_LAST_MESSAGE = "getFriendsLastMsg";
    // 与好友聊天
    public static final String CMD_TALK_TO_FRIEND = "talkToFriend";

    // 推荐好友
    public static final String CMD_FRIEND_GET_TUIJIAN = "getFriendTuijian";
    // 好友详情
    public static final String CMD_FRIEND_GET_DETAIL = "getFriendsDetail";

    // 获取点赞列表
    public static final String CMD_AGREE_LIST = "getAgreeList";
    // 创建话题
    public static final String CMD_HUATI_CREATE = "createTopic";
    // 获取话题列表或书评
    public static final String CMD_HUATI_DETAIL = "getTopicCommentList";
    // 删除话题
    public static final String CMD_HUATI_DELETE = "removeTopic";
    // 对话题进行评论
    public static final String CMD_HUATI_COMMENT = "commentTopic";

    public static final String CMD_GUANZHU = "guanzhu";//关注

    public static final String CMD_CHATROOM_LAHEI = "lahei";
    public static final String CMD_CHATROOM_PINGBI = "pingbi";


    //----------------------聊天室相关-------------------------//
    public static final String CMD_CHATROOM_HOMEPAGE = "getChatRoomList";//获取聊天室列表
    /**
     * In mCacheCmds, so it can be answered from cache without a network.
     */
    public static final String CMD_CHATROOM_HOMEPAGE_COLLECT = "getChatRoomsCollected";//获取收藏的聊天室列表
    public static final String CMD_CHATROOM_JOINROOM = "joinChatRoom";//加入聊天室
    public static final String CMD_CHATROOM_EXIT = "exitChatRoom";//退出聊天室
    public static final String CMD_CHATROOM_TALK = "talkInChatRoom";//在聊天室说话
    public static final String CMD_CHATROOM_COLLECT = "collectChatRoom";//收藏聊天室
    public static final String CMD_UPDATE_RENAME = "rename";//更新昵称

    public static final String CMD_UPDATE_BOOKINFO = "updataBookInfo";//更新书籍信息

    // 无网络时可读取缓存的命令
    private static final List<String> mCacheCmds = Arrays.asList(CMD_HOME_PAGE, CMD_GET_BOOKSTORE, CMD_GET_TUI_SHU_LIST, CMD_GET_BOOK_RANK, CMD_GET_BOOK_MORE,
            CMD_GET_BOOK_MORE, CMD_GET_BOOK_TOPWORDS, CMD_GET_BOOK_AND_COMMENTS, CMD_COLLECT_BOOK_LIST, CMD_MY_GUANZHU, CMD_MY_FANS,
            CMD_OPEN_QIANBAO, CMD_CHATROOM_HOMEPAGE, CMD_CHATROOM_HOMEPAGE_COLLECT);

}
