/*
 * Keeps string values in an in-memory map, AES-encrypted and Base64-encoded, under plain-text
 * keys. The AES key is WebSocketUtil.hostInfo's key, or a built-in string when that key is empty.
 * setValue encrypts on the way in and getValue decrypts on the way out, and both use one shared
 * Cipher that is re-initialized for each call. Nothing is persisted, and clear drops every entry.
 */
package com.talmero.booktime.game;

import android.util.Base64;

import com.talmero.booktime.comm.StringUtil;
import com.talmero.booktime.comm.websocket.WebSocketUtil;

import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public class MemoryMgr {

    private static final String CHARSET = "utf-8";

    private Map<String, String> data = null;
    private String keyStr = null;
    private Cipher cipher = null;
    private SecretKeySpec key = null;

    /**
     * The key length is not checked here; a key of a length AES rejects fails only at the first
     * cipher init in encode or decode.
     */
    public MemoryMgr() throws Exception {
        this.data = new HashMap<String, String>();
        this.keyStr = WebSocketUtil.hostInfo.getAESKey();
        if (StringUtil.isEmpty(this.keyStr)) {
            this.keyStr = "AES_KEY_16_BYTES";
        }
        this.key = new SecretKeySpec(this.keyStr.getBytes(CHARSET), "AES");
        this.cipher = Cipher.getInstance("AES");
    }

    /**
     * A null value throws, and storing under an existing key replaces its earlier encrypted value.
     */
    public void setValue(String key, String value) throws Exception {

        if (value == null) {
            throw new NullPointerException("value is null");
        }
        String v = encode(value.getBytes(CHARSET));
        this.data.put(key, v);
    }

    /**
     * A missing key returns an empty string, so callers cannot tell it apart from a stored empty
     * value.
     */
    public String getValue(String key) throws Exception {
        String value = data.get(key);
        if (value == null) {
            return "";
        }

        byte[] bytes = decode(value);
        return new String(bytes, CHARSET);
    }

    private String encode(byte[] input) throws InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {


        if (this.cipher == null) {
            throw new UnsupportedOperationException("cipher not ready");
        }
        // Re-initialized on every call because decode may have left the shared cipher in decrypt
        // mode.
        this.cipher.init(Cipher.ENCRYPT_MODE, this.key);
        String input_str = Base64.encodeToString(this.cipher.doFinal(input), Base64.DEFAULT);
        return input_str;
    }

    private byte[] decode(String input) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        // Base64.DEFAULT is used here and in encode, so the line breaks that encodeToString
        // inserts are accepted when decoding.
        byte[] decode = Base64.decode(input, Base64.DEFAULT);
        this.cipher.init(Cipher.DECRYPT_MODE, this.key);
        byte[] buff = this.cipher.doFinal(decode);
        return buff;
    }

    public void clear() {
        data.clear();
    }

}
