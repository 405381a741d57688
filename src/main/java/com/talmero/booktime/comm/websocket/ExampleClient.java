/*
 * WebSocket client built on the Java-WebSocket library. It logs connection events and decodes
 * binary frames that carry a 7-byte header. main sends one login request packed by addHeadData.
 * The static big-endian helpers at the bottom read header fields (shortBytes2Int, bytes2Int) and
 * write them (int2ShortBytes, int2Bytes).
 */
package com.talmero.booktime.comm.websocket;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class ExampleClient extends WebSocketClient {

    public ExampleClient(URI serverUri, Draft draft) {
        super(serverUri, draft);
    }

    public ExampleClient(URI serverURI) {
        super(serverURI);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        System.out.println("opened connection");
        // if you plan to refuse connection based on ip or httpfields overload: onWebsocketHandshakeReceivedAsClient
    }

    @Override
    public void onMessage(String message) {
        System.out.println("received: " + message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        byte[] bb = bytes.array();
        for(Byte b:bb ){
            System.out.println(b);
        }

        // 2 字节包长度，1 字节，4 字节序列号，其后为 utf-8 数据内容
        if (bb.length < 7) {
            super.onMessage(bytes);
            return;
        }
        byte[] b = new byte[2];
        System.arraycopy(bb,0,b,0,2);
        int packageLen = shortBytes2Int(b);

        byte b0 = bb[2];

        byte[] b2 = new byte[4];
        System.arraycopy(bb,3,b2,0,4);
        int seq = bytes2Int(b2);

        // The length field counts the whole frame, including its own two bytes, so the 7 header
        // bytes are removed. A length of 12 leaves 5 data bytes, at offsets 7 to 11.
        int dataLen = packageLen - 2 - 1 -4 ;
        // A negative data length, or one running past the received bytes, is not decoded.
        if (dataLen < 0 || dataLen > bb.length - 7) {
            super.onMessage(bytes);
            return;
        }

        byte[] b3 = new byte[dataLen];
        System.arraycopy(bb,7,b3,0,dataLen);

        try {
            System.out.println(new String(b3,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Every path ends by passing the frame to the base handler.
        super.onMessage(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.println("Connection closed by " + (remote ? "remote peer" : "us"));
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
        // if the error is fatal then onClose will be called additionally
    }

    public static void main( String[] args ) throws URISyntaxException {
        ExampleClient c = new ExampleClient( new URI( "ws://192.168.0.109:18080" ), new Draft_6455());

        // connect() returns without waiting for the handshake, so the login goes out only if the
        // connection is already open when isOpen() is checked.
        c.connect();

        try {
            byte[] head = addHeadData("login","{\"uid\":0,\"sid\":\"00000000\"}".getBytes("utf-8"));
            if(c.isOpen()){
                c.send(head);
                System.out.println("send message");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the reply format, the leading count excludes its own two bytes. The sequence number
     * written is always 1. For cmd "login" and 10 data bytes: allLen = 5 + 10 + 6 = 21, the array
     * is 23 bytes, the sequence starts at offset 9 and the data at 13.
     */
    public static byte[] addHeadData(String cmd ,byte[] data) throws UnsupportedEncodingException {
        // 2 字节后续长度，2 字节命令长度，命令字符串，4 字节序列号，数据内容
        byte[] cmdData = cmd.getBytes("utf-8");
        byte[] cmdLenData = int2ShortBytes(cmdData.length);
        int seq = 0;
        byte[] seqData = int2Bytes(seq+1);

        int allLen = cmdData.length + data.length + 6 ;
        int packageLen = allLen +2 ;

        byte[] headData = new byte[packageLen];
        System.arraycopy(int2ShortBytes(allLen),0,headData,0,2);
        System.arraycopy(cmdLenData,0,headData,2,2);
        System.arraycopy(cmdData,0,headData,4,cmdData.length);
        System.arraycopy(seqData,0,headData,cmdData.length+4,4);
        System.arraycopy(data,0,headData,cmdData.length+4+4,data.length);
        return headData;
    }

    public static byte[] int2Bytes(int a) {
        byte[] result = new byte[4];

        result[0] = (byte) ((a >> 24) & 0xFF);
        result[1] = (byte) ((a >> 16) & 0xFF);
        result[2] = (byte) ((a >> 8) & 0xFF);
        result[3] = (byte) (a & 0xFF);

        return result;
    }

    public static int bytes2Int(byte[] b) {
        // Big-endian, with b[0] as the most significant byte. Each mask stops a negative byte from
        // sign-extending.
        return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
    }

    /**
     * Keeps only the low 16 bits, high byte first; 70000 (0x11170) comes out as 0x1170.
     */
    public static byte[] int2ShortBytes(int i){
        byte[] b = new byte[2];
        b[0] = (byte) (i >> 8);
        b[1] = (byte) (i >> 0);
        return b;
    }

    /**
     * Reads the two bytes as an unsigned big-endian value from 0 to 65535.
     */
    public static int shortBytes2Int(byte[] b){
        return b[1] & 0xFF | (b[0] & 0xFF) << 8 ;
    }

}
