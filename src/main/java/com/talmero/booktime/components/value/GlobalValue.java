/*
 * Keeps a process-wide static map from string keys to string values, such as the user's id, name
 * and lists of ids, shared by all the static methods. It is filled from the "obTree" object of a
 * JSON payload or from single key/value pairs, and read back by key. Reading an absent key asks
 * LocalFileUtil to load all JSON info and yields an empty string. isInArray reads a stored value
 * as JSON array text and tests membership.
 */
package com.talmero.booktime.components.value;

import com.talmero.booktime.comm.localfile.LocalFileUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BT-APP全局值收集类
 */
public class GlobalValue {

    public static final String KEY_USER_ID="user_id";
    public static final String KEY_USER_NAME="user_name";
    public static final String KEY_USER_PHONE="user_phone";
    public static final String KEY_USER_ICON="user_icon";
    public static final String KEY_MD5="MD5Key";
    public static final String KEY_COLLECT_CHATROOM_IDS="collect_chatroom_ids";
    public static final String KEY_GUANZHU_IDS="guanzhuIds";

    private static Map<String, String> globalMap = new HashMap<>();

    /**
     * 将数据填充至globalMap中
     */
    public static void fillGlobal(String json){
        // Text that is not a valid JSON object is ignored and leaves the map unchanged.
        try {
            JSONObject jo = new JSONObject(json);
            fillGlobal(jo);
        }catch (JSONException e){}
    }

    /**
     * 将数据填充至globalMap中
     */
    public static void fillGlobal(JSONObject jo) {
        try {
            // Payloads without "obTree" are skipped. Existing keys are overwritten and keys not in
            // the payload are kept.
            if(jo!=null && jo.has("obTree")) {
                JSONObject valueJson = jo.getJSONObject("obTree");
                Iterator<String> iterator = valueJson.keys();
                while (iterator.hasNext()) {
                    // A JSONException inside the loop ends it through the catch, keeping the
                    // entries already put.
                    String key  = iterator.next();
                    String value = valueJson.getString(key);
                    globalMap.put(key, value);
                }
            }
        }catch (JSONException e){

        }
    }

    /**
     * 根据key和value填充globalMap
     */
    public static void fillGlobal(String key,Object value){
        // Concatenation stores the value's string form, e.g. 5 becomes "5" and null becomes
        // "null".
        globalMap.put(key,""+value);
    }

    /**
     * 根据key值获取对应的globalMap的值
     */
    public static String getValue(String key){
        if(globalMap.get(key)==null){
            // An absent key triggers the local load, but this call still returns "".
            LocalFileUtil.INSTANCE.getAllJsonInfo();
            return "";
        }else {
            return globalMap.get(key);
        }
    }

    /**
     * 判断value是否在key指定的array值中
     */
    public static boolean isInArray(String key,String value) throws JSONException {
        String str = getValue(key);
        // An absent key gives "", which JSONArray cannot parse, so this throws JSONException
        // instead of returning false.
        JSONArray arr= new JSONArray(str);
        for(int i=0;i<arr.length();i++){
            // Elements are compared as strings, e.g. a stored "[3,7]" with value "7" returns true
            // because optString(1) is "7".
            if(arr.optString(i).equals(value)){
                return true;
            }
        }
        return  false;
    }
}
