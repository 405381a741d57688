/*
 * Stores and reads small named files through one shared FileCache. Most of them hold JSON text:
 * chat user info, templates, a guide flag, a device code, script text and reading state. Each
 * reader turns a name into a File with FileCache.getLocalStorageFile, reads its text with
 * FileCache.readJsonFile and parses it, returning a default (null, 0, -1 or false) when reading or
 * parsing throws. Writes go through writeJsonFile, which is synchronized on the enum constant,
 * while readers take no lock. It also sums folder sizes and rewrites remote URLs to a local HTTP
 * address when the resource is already cached.
 */
package com.talmero.booktime.comm.localfile;

import android.content.Context;

import com.talmero.booktime.base.BaseApplication;
import com.talmero.booktime.components.label.json.TemplateJson;
import com.talmero.booktime.httpserver.utils.Constant;
import com.talmero.booktime.httpserver.utils.Network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地文件工具类
 * 保存聊天信息、获取模板、获取设备码、获取js
 */
public enum LocalFileUtil {
    /**
     * The single enum constant means the FileCache below is created once and shared by every
     * caller.
     */
    INSTANCE;
    private FileCache fileCache;

    LocalFileUtil() {
        fileCache = new FileCache();
    }

    /**
     * Replaces the whole file content with jsonString followed by one line terminator from
     * println. An IOException from opening the file reaches the caller. The method is
     * synchronized, so two writers cannot interleave, but the readers in this class do not lock.
     */
    public synchronized void writeJsonFile(String jsonString, String fileName) throws IOException {
        File file = fileCache.getLocalStorageFile(fileName);
        FileWriter fw = new FileWriter(file);
        PrintWriter out = new PrintWriter(fw);
        out.write(jsonString);
        out.println();
        fw.close();
        out.close();
    }

    /**
     * Does the same write as writeJsonFile with the arguments in the other order (name first). A
     * failed write is only printed, so callers cannot tell that it failed.
     */
    public void writeFile(String name, String content) {
        try {
            writeJsonFile(content, name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole chat_storage_userinfo object, or null when its text does not parse as
     * JSON.
     */
    public JSONObject getAllJsonInfo() {
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_storage_userinfo");
        String userInfoString = fileCache.readJsonFile(LocalStorageFile);
        JSONObject userInfoJson = null;
        try {
            userInfoJson = new JSONObject(userInfoString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfoJson;
    }

    /**
     * Reads the same file as getAllJsonInfo but returns only the nested userInfo object. It is
     * null when parsing fails or the key is absent, because getJSONObject throws instead of
     * returning null.
     */
    public JSONObject getUserInfo() {
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_storage_userinfo");
        String userInfoString = fileCache.readJsonFile(LocalStorageFile);
        JSONObject userInfoJson = null;
        try {
            userInfoJson = new JSONObject(userInfoString).getJSONObject("userInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfoJson;
    }

    /**
     * Returns -1 when no uid can be read. A null userInfo makes getInt throw a
     * NullPointerException, which the outer catch handles. A missing or non-integer uid throws a
     * JSONException, which the inner catch handles.
     */
    public int getUserId(Context context) {
        int uid = -1;
        try {
            JSONObject userInfo = getUserInfo();
            try {
                uid = userInfo.getInt("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Deleting the user info file makes every userinfo reader here fall back to its null or -1
     * default. The boolean result of delete is ignored.
     */
    public void clearLoginInfo() {
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_storage_userinfo");
        LocalStorageFile.delete();
    }

    /**
     * Reads the friendsId array from the user info file and returns null on any failure, without
     * logging it.
     */
    public JSONArray getUserFriendsId() {
        JSONArray friendsId = null;
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_storage_userinfo");
        String userInfoString = fileCache.readJsonFile(LocalStorageFile);

        try {
            friendsId = new JSONObject(userInfoString).getJSONArray("friendsId");
        } catch (Exception e) {
        }
        return friendsId;
    }

    /**
     * Reads the newChat array from the same user info file, with the same silent null on failure.
     */
    public JSONArray getWhoSendNewMessage() {
        JSONArray newChat = null;
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_storage_userinfo");
        String userInfoString = fileCache.readJsonFile(LocalStorageFile);

        try {
            newChat = new JSONObject(userInfoString).getJSONArray("newChat");
        } catch (Exception e) {
        }
        return newChat;
    }

    /**
     * Gives 0 when chat_template_version does not parse or has no integer version field.
     */
    public Integer getTemplateVersion() {
        Integer version = 0;
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_template_version");
        String templateString = fileCache.readJsonFile(LocalStorageFile);
        try {
            version = new JSONObject(templateString).getInt("version");
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * optBoolean covers a missing guide key and the catch covers unparseable text, so the result
     * is true only when a true value is stored.
     */
    public boolean getShowGuide() {
        boolean Guide = false;
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_guide");
        String template = fileCache.readJsonFile(LocalStorageFile);
        try {
            Guide = new JSONObject(template).optBoolean("guide", false);
        } catch (Exception e) {
        }
        return Guide;
    }

    /**
     * Returns the whole chat_template object, or null on any parse failure.
     */
    public JSONObject getTemplate(Context context) {
        JSONObject template = null;
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_template");
        String templateString = fileCache.readJsonFile(LocalStorageFile);
        try {
            template = new JSONObject(templateString);
        } catch (Exception e) {
        }
        return template;
    }

    /**
     * Looks up templets, then the entry keyed by templateNumber, and wraps that entry in
     * TemplateJson. Returns null when templateNumber is null, when either key is missing or when
     * the text does not parse.
     */
    public TemplateJson getTemplate(String templateNumber) {
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_template");
        String templateString = fileCache.readJsonFile(LocalStorageFile);
        try {
            JSONObject jsonObject = new JSONObject(templateString);
            if (templateNumber != null)
                return new TemplateJson(jsonObject.getJSONObject("templets").getJSONObject(templateNumber));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the uuid string from chat_uuid, or null when it cannot be read.
     */
    public String getUniqueCode(Context context) {
        String uuid = null;
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_uuid");
        String templateString = fileCache.readJsonFile(LocalStorageFile);
        try {
            uuid = new JSONObject(templateString).getString("uuid");
        } catch (Exception e) {
        }
        return uuid;
    }

    /**
     * 递归求取目录大小（KB）
     */
    public static long getFolderSize(File f) {
        long size = 0;
        try {
            // listFiles returns null when f is not a readable directory. The NullPointerException
            // that follows is caught, and the method returns 0.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    // A subfolder's recursive result is already in truncated KB, so it is
                    // multiplied back by 1024 before the final division. Example: a 3072-byte file
                    // plus a subfolder holding 2048 bytes gives 3072 + 2*1024 = 5120, returned as
                    // 5. A lone 1500-byte file returns 1.
                    size = size + getFolderSize(flist[i]) * 1024;
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size / 1024;
    }

    /**
     * Returns the chat_book_read object, or null on any parse failure.
     */
    public JSONObject getBookRead(Context context) {
        JSONObject book = null;
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_book_read");
        String bookString = fileCache.readJsonFile(LocalStorageFile);
        try {
            book = new JSONObject(bookString);
        } catch (Exception e) {
        }
        return book;
    }

    /**
     * This file holds bare integer text rather than JSON. Non-numeric or null text gives 0,
     * because Integer.parseInt throws on both.
     */
    public Integer getJSVersion() {
        Integer version = 0;
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_js_version");
        String versionString = fileCache.readJsonFile(LocalStorageFile);
        try {
            version = Integer.parseInt(versionString);
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Reads the js field of the chat_js JSON object. On failure it returns null and prints the
     * trace.
     */
    public String getJS() {
        String js = null;
        File LocalStorageFile = fileCache.getLocalStorageFile("chat_js");
        String jsString = fileCache.readJsonFile(LocalStorageFile);
        try {
            js = new JSONObject(jsString).getString("js");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * Opens a raw stream on the named storage file, or returns null when the file is not found.
     * The caller must close the stream.
     */
    public InputStream getInputStream(Context context, String filename) {
        File LocalStorageFile = fileCache.getLocalStorageFile(filename);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(LocalStorageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public String toLocalUrl(String venuemapUrl) {
        try {
            URL url = new URL(venuemapUrl);
            String path = url.getPath();
            if (path == null || path.length() == 0) {
                //若不存在Path
            } else {
                //取得本地地址
                String filepath = fileCache.getCacheDir().getPath() + "/res" + path;
                File file = new File(filepath);
                if (file.exists()) {
                    String localIp = Network.getLocalIp(BaseApplication.getInstance());
                    int port = Constant.Config.port;
                    localIp += ":" + port;
                    // url.getFile() returns the path plus the query, so query parameters survive
                    // the rewrite.
                    venuemapUrl = "http://" + localIp + url.getFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return venuemapUrl;
    }

    /**
     * Holds bare integer text, like the JS version. Returns 0 when the text is absent or does not
     * parse, and prints the trace.
     */
    public int getLocalResVersion() {
        int version = 0;
        File LocalStorageFile = fileCache.getLocalStorageFile("res_version");
        String versionString = fileCache.readJsonFile(LocalStorageFile);
        try {
            version = Integer.parseInt(versionString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public void saveLocalResVersion(int version) {
        // Saves the version as plain decimal text so that getLocalResVersion can read it back with
        // Integer.parseInt. A write error is only printed.
        writeFile("res_version", version + "");
    }
}
