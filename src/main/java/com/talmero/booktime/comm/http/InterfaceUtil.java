package com.talmero.booktime.comm.http;

import android.content.Context;

import com.talmero.booktime.comm.localfile.LocalFileUtil;

import java.io.IOException;
import java.util.Map;

/**
 * The app's plain HTTP interfaces and its local JSON files, for screens that hold a context.
 */
public class InterfaceUtil {

    private static InterfaceUtil instance;

    private InterfaceUtil() {
    }

    public static synchronized InterfaceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new InterfaceUtil();
        }
        return instance;
    }

    /** GETs the url with the parameters in its query; see HttpConnectionUtil.requestGet. */
    public String requestGet(String url, Map<String, ?> params) throws IOException {
        return HttpConnectionUtil.requestGet(url, params);
    }

    /** Writes the JSON text into the local file of that name. */
    public void writeJsonFile(String json, String fileName) throws IOException {
        LocalFileUtil.INSTANCE.writeJsonFile(json, fileName);
    }
}
