/*
 * Keeps one process-wide WebSocket client to a fixed server and frames requests into binary
 * packets. Callers run getInstance to build the static client, then init to store the Android
 * Context and start connecting. After that, onOpen, onClose and onError drive the shared
 * socketStatus, which reconnect checks before scheduling reconnectTask on the main thread with a
 * growing delay. send takes a number from getSeq, records the request in sendMap, adds uid and
 * sid, turns the parameters into JSON with mapToJson and wraps them with addHeadData, writing only
 * while the socket is open. Incoming binary packets are split into length, type, sequence and a
 * UTF-8 body using the big-endian byte helpers, and the body is printed.
 */
package com.talmero.booktime.comm.websocket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.talmero.booktime.comm.localfile.FileCache;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.websocket.entity.MessageComponent;
import com.talmero.booktime.comm.websocket.entity.MessageReq;
import com.talmero.booktime.comm.websocket.runnable.Heartbeat;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class WebSocketManager extends WebSocketClient {
    private static final String TAG = "WEBSOCKET";

    private static final int CONNECT_SUCCESS = 1;

    private static final int CONNECT_FAIL = 2;

    private static final int CONNECTTING = 3;

    /**
     * Static so it outlives reconnectTask swapping in a new client instance; reconnect refuses to
     * start while it holds CONNECTTING, and init, reconnectTask, onOpen, onClose and onError each
     * set it.
     */
    private static int socketStatus = CONNECT_FAIL;

    //服务器地址
    private static final String WS_SERVER = "ws://192.168.0.8:18080";

    /**
     * Built lazily by getInstance and replaced by reconnectTask; init and send always act on
     * whichever instance is current.
     */
    private static WebSocketManager client;

    /**
     * Set only by init; isNetConnect dereferences it, so it needs init to have run with a non-null
     * Context.
     */
    private static Context context;

    private static FileCache fileCache;

    public static final String CMD_LOGIN_BY_PHONE = "loginByPhone";

    public static final String CMD_LOGIN = "login";

    public static final String CMD_GET_MSG_LIST = "getPrivateChat";

    public static final String CMD_BOOK_INFO = "getBookInfo";

    public static final String CMD_SHUPING_LIST = "getShuPing";

    public static final String CMD_FIRST_LIST = "getFirstList";

    //消息发送请求队列
    private static Map<Integer, MessageReq> sendMap = new HashMap<>();

    //发送失败，可重新发送请求队列
    private static Map<Integer, MessageReq> sendErrorMap = new HashMap<>();

    //注册的消息接收组件
    private static Map<Integer, MessageComponent> registerComponentMap = new HashMap<>();

    private static Byte lock = 1;

    /**
     * Last issued sequence number; getSeq increments before returning, so the first request gets
     * 1001, and addHeadData reads this field directly when framing.
     */
    private static int seq = 1000;
    private long connectTime = 0;
    private long closeTime = 0;

    private int reconnectCount = 0;//重连次数
    private long minInterval = 3000;//重连最小间隔时间
    private long maxInterval = 60000;//重连最大间隔时间

    public WebSocketManager(URI serverUri) {
        super(serverUri);
    }

    public WebSocketManager(URI serverUri, Draft draft) {
        super(serverUri, draft);
    }

    /**
     * The exception is only printed, so this returns null if the server URI fails to parse.
     */
    public static WebSocketManager getInstance() {
        if (client == null) {
            try {
                client = new WebSocketManager(new URI(WS_SERVER), new Draft_6455());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return client;
    }

    /**
     * Needs getInstance to have run first, since it calls connect on the static client; connect
     * returns at once and the outcome arrives later in onOpen or onError.
     */
    public static void init(Context inContext) {
        context = inContext;
        socketStatus = CONNECTTING;
        client.connect();
        System.out.println("\u7b2c\u4e00\u6b21\u8fde\u63a5websocket");
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        System.out.println("socket\u8fde\u63a5\u6210\u529f");
        connectTime = System.currentTimeMillis();
        socketStatus = CONNECT_SUCCESS;

        // run is called directly rather than on a new thread, so onOpen returns only after
        // Heartbeat's run returns.
        new Heartbeat().run();
    }

    @Override
    public void onMessage(String s) {
        System.out.println("socket\u6536\u5230String");
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        System.out.println("socket\u6536\u5230bytes");
        // Parsing reads from index 0 of the buffer's backing array.
        byte[] receiveBytes = bytes.array();
        // Seven bytes is the smallest possible header: a 2-byte length, 1 type byte and a 4-byte
        // sequence.
        if (receiveBytes.length < 7) {
            return;
        }
        byte[] lenBytes = new byte[2];
        System.arraycopy(receiveBytes, 0, lenBytes, 0, 2);
        int packageLen = shortBytes2Int(lenBytes);
        byte type = receiveBytes[2];
        byte[] seqBytes = new byte[4];
        System.arraycopy(receiveBytes, 3, seqBytes, 0, 4);
        int seq = bytes2Int(seqBytes);
        // The length field counts the type byte, the sequence and the body but not itself; e.g.
        // packageLen 12 gives dataLen 7, which needs at least 14 received bytes to pass the check
        // below.
        int dataLen = packageLen - 1 - 4;
        // Rejects a negative body length or one that would read past the bytes actually received.
        if (dataLen < 0 || dataLen > receiveBytes.length - 7) {
            return;
        }
        byte[] bodyBytes = new byte[dataLen];
        System.arraycopy(receiveBytes, 7, bodyBytes, 0, dataLen);
        try {
            // The body is decoded as UTF-8 and only printed.
            String respMsg = new String(bodyBytes, "utf-8");
            System.out.println("respMsg=" + respMsg);
        } catch (UnsupportedEncodingException e) {

        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Marks the socket failed and records closeTime so the log shows the lifetime in whole
        // seconds since onOpen; no reconnect is scheduled here, that is left to callers of
        // reconnect.
        closeTime = System.currentTimeMillis();
        socketStatus = CONNECT_FAIL;
        if (this.isOpen()) {
            this.close();
        }
        System.out.println(">>>>>>>>>>>socket\u5173\u95ed\uff0c\u4e3b\u52a8\u65b9=" + (remote ? "\u670d\u52a1\u7aef" : "\u5ba2\u6237\u7aef") + " \u5b58\u6d3b\u65f6\u95f4=" + (closeTime - connectTime) / 1000);
    }

    @Override
    public void onError(Exception e) {
        // Applies the same state update as onClose, again without scheduling a reconnect.
        System.out.println(">>>>>>>>>>>>>>>>>>>socket\u5f02\u5e38\u5173\u95ed");
        closeTime = System.currentTimeMillis();
        socketStatus = CONNECT_FAIL;
        if (this.isOpen()) {
            this.close();
        }
    }


    /**
     * Needs init to have stored a Context; returns true only when an active network exists,
     * reports isConnected and is in state CONNECTED.
     */
    private boolean isNetConnect() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }


    public void reconnect() {
        System.out.println("\u5c1d\u8bd5\u91cd\u8fde");
        // Runs only with an existing client that is not open and no attempt pending; socketStatus
        // stays CONNECTTING until the new client's onOpen, onClose or onError resets it.
        if (client != null && !client.isOpen() && socketStatus != CONNECTTING) {
            reconnectCount++;
            socketStatus = CONNECTTING;
            // The delay is 3000 ms for attempts 1 to 3, then minInterval times (count - 2), capped
            // at maxInterval; e.g. attempt 4 waits 6000, attempt 5 waits 9000, attempt 22 and
            // later wait 60000.
            long interval = this.minInterval;
            if (reconnectCount > 3) {
                long temp = this.minInterval * (reconnectCount - 2);
                if (temp > this.maxInterval) {
                    interval = this.maxInterval;
                } else {
                    interval = temp;
                }
            }

            System.out.println("\u51c6\u5907\u5f00\u59cb\u7b2c" + reconnectCount + "\u6b21\u91cd\u8fde");

            // Posted to the main looper, so the reconnect runs on the UI thread after the delay
            // rather than on the socket's callback thread.
            new Handler(Looper.getMainLooper()).postDelayed(reconnectTask, interval);
        }
    }

    /**
     * Registers the request under a fresh sequence number in sendMap before sending, and writes
     * uid and sid into the caller's paramsMap, which is changed in place. If the socket is not
     * open nothing is written and the request stays in sendMap.
     */
    public static void send(String cmd, Map<String, Object> paramsMap, Handler handler) throws Exception {
        MessageReq message = new MessageReq();
        message.setHandler(handler);
        message.setSeq(getSeq());
        sendMap.put(message.getSeq(), message);
        if (cmd.equals(CMD_LOGIN)) {
            // Login sends fixed uid and sid values; every other command takes them from the stored
            // user info.
            paramsMap.put("uid", 0);
            paramsMap.put("sid", "00000001");
            byte[] data = addHeadData(cmd, mapToJson(paramsMap).getBytes("utf-8"));
            if (client.isOpen()) {
                client.send(data);
                System.out.println("发送login请求");
            }
        } else {
            JSONObject userInfo = LocalFileUtil.INSTANCE.getUserInfo();
            int uid = userInfo.optInt("uid");
            String sid = userInfo.optString("sid");

            paramsMap.put("uid", uid);
            paramsMap.put("sid", sid);
            byte[] data = addHeadData(cmd, mapToJson(paramsMap).getBytes("utf-8"));
            if (client.isOpen()) {
                client.send(data);
                System.out.println("\u53d1\u9001" + cmd + "\u8bf7\u6c42");
            }
        }

    }

    /**
     * Synchronized so concurrent senders never receive the same number.
     */
    private static synchronized int getSeq() {
        seq++;
        return seq;
    }

    /**
     * 组包：总长度(2字节) + cmd长度(2字节) + cmd + 序号(4字节) + 数据
     */
    private static byte[] addHeadData(String cmd, byte[] data) throws UnsupportedEncodingException {
        byte[] cmdData = cmd.getBytes("utf-8");
        byte[] cmdLenData = int2ShortBytes(cmdData.length);
        // Takes the number from the shared counter, which send has just advanced through getSeq.
        int seq = WebSocketManager.seq;
        byte[] seqData = int2Bytes(seq);

        // packageLen counts the 2-byte cmd length, the cmd, the 4-byte seq and the data but not
        // the leading length field, hence the +2 for the array; e.g. cmd login (5 bytes) with 20
        // data bytes gives packageLen 31 in a 33-byte packet.
        int packageLen = cmdData.length + data.length + 6;
        byte[] headData = new byte[packageLen + 2];


        // Only the low 16 bits of packageLen fit here, so lengths above 65535 wrap.
        System.arraycopy(int2ShortBytes(packageLen), 0, headData, 0, 2);
        System.arraycopy(cmdLenData, 0, headData, 2, 2);
        System.arraycopy(cmdData, 0, headData, 4, cmdData.length);
        System.arraycopy(seqData, 0, headData, 4 + cmdData.length, 4);
        System.arraycopy(data, 0, headData, 4 + cmdData.length + 4, data.length);
        return headData;
    }

    /**
     * Big-endian, most significant byte first; e.g. 1001 becomes 0x00, 0x00, 0x03, 0xE9.
     */
    public static byte[] int2Bytes(int number) {
        byte[] b = new byte[4];
        b[0] = (byte) ((number >> 24) & 0xff);
        b[1] = (byte) ((number >> 16) & 0xff);
        b[2] = (byte) ((number >> 8) & 0xff);
        b[3] = (byte) (number & 0xff);
        return b;
    }

    /**
     * Inverse of int2Bytes; needs at least four bytes and reads only the first four.
     */
    public static int bytes2Int(byte[] bytes) {
        return ((bytes[3] & 0xff) + ((bytes[2] & 0xff) << 8) + ((bytes[1] & 0xff) << 16) + ((bytes[0] & 0xff) << 24));
    }

    /**
     * Keeps the low 16 bits, high byte first; e.g. 300 becomes 0x01, 0x2C.
     */
    public static byte[] int2ShortBytes(int number) {
        byte[] b = new byte[2];
        b[0] = (byte) ((number >> 8));
        b[1] = (byte) ((number >> 0));
        return b;
    }

    /**
     * Reads two bytes as unsigned, giving 0 to 65535; e.g. 0xFF, 0xFF gives 65535 rather than -1.
     */
    public static int shortBytes2Int(byte[] bytes) {
        return ((bytes[1] & 0xff) + ((bytes[0] & 0xff) << 8));
    }

    /**
     * Builds JSON by hand: Integer values are written bare, and String values are quoted with
     * backslashes and quotes escaped, except under the key phone, whose value goes in unquoted.
     * Values of any other type are skipped and keys are written as they are. The trailing comma is
     * cut before the closing brace is added.
     */
    private static String mapToJson(Map<String, Object> map) {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() instanceof Integer) {
                sb.append("\"" + e.getKey() + "\":");
                sb.append(e.getValue() + ",");
            } else if (e.getValue() instanceof String) {
                if (e.getKey().equals("phone")) {
                    sb.append("\"" + e.getKey() + "\":");
                    sb.append(e.getValue() + ",");
                } else {
                    // 转义反斜杠和引号，避免破坏JSON结构
                    String value = ((String) e.getValue()).replace("\\", "\\\\").replace("\"", "\\\"");
                    sb.append("\"" + e.getKey() + "\":");
                    sb.append("\"" + value + "\",");
                }
            }
        }
        String string = sb.toString();
        string = string.substring(0, string.length() - 1);
        return string + "}";
    }

    /**
     * Joins entries as key=value pairs separated by &, using each value's toString; the map must
     * be non-empty, since cutting the last character of an empty buffer throws.
     */
    private static String mapToString(Map<String, Object> map) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(e.getKey());
            sb.append("=");
            sb.append(e.getValue());
            sb.append("&");
        }
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * Builds a new client instead of calling connect again, because a WebSocketClient instance
     * cannot be connected twice; assigning the static field lets send and getInstance use the new
     * connection.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            try {
                client = new WebSocketManager(new URI(WS_SERVER), new Draft_6455());
                socketStatus = CONNECTTING;
                client.connect();
                System.out.println("重新连接websocket");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    public static void main(String[] args) {
        getInstance();
        init(null);
    }

    /**
     * Every outgoing frame is logged and ping frames are dropped here, so the library's pings
     * never reach the server; all other frames pass through unchanged.
     */
    @Override
    public void sendFrame(Framedata framedata) {
        System.out.println("发送消息:" + framedata.getClass().getName());
        if (!(framedata instanceof PingFrame)) {
            super.sendFrame(framedata);
        }
    }

    @Override
    public void sendFragmentedFrame(Framedata.Opcode op, ByteBuffer buffer, boolean fin) {
        super.sendFragmentedFrame(op, buffer, fin);
    }
}
