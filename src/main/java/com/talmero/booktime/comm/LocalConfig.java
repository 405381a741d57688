/*
 * Keeps settings that are not tied to a user in a SharedPreferences file named local: the
 * server-provided start image URL, its local storage path, and the last installed and last
 * prompted version numbers. The single enum instance binds that file when it is first accessed,
 * and each setter writes one key asynchronously through apply.
 */
package com.talmero.booktime.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talmero.booktime.base.BaseApplication;

/**
 * 存储程序的一些本地配置参数
 */
public enum LocalConfig {
    INSTANCE;

    private static String KEY_START_IMG = "first_image";//服务器下派的启动图资源
    private static String KEY_START_IMAGE_LOCAL = "dirst_image_local";//服务器下派的启动图资源在本地的存储路径
    private static String KEY_LAST_VERSION = "lastInstallVersion";//上次安装的版本号
    private static String KEY_LAST_TIP_VERSION = "lastVersion";//最后一次提示升级的版本号

    SharedPreferences preferences;

    LocalConfig() {
        loadUserConfig();
    }

    public void loadUserConfig(){
        // Unlike MyConfig, which names its file after the user id, this file name is fixed, so
        // these values are shared across accounts.
        preferences = BaseApplication.getInstance().getSharedPreferences("local",
                Context.MODE_PRIVATE);
    }

    public String getStartImgUrl() {
        // An unset string key reads as an empty string, and the version getters return 0 when
        // nothing was stored.
        return preferences.getString(KEY_START_IMG, "");
    }

    public void setStartImageUrl(String imagaPath){
        Editor editor = preferences.edit();
        editor.putString(KEY_START_IMG,imagaPath);
        editor.apply();
    }

    public String getLocalStartImgPath(){
        return preferences.getString(KEY_START_IMAGE_LOCAL,"");
    }

    public void setLocalStartImagePath(String imagaPath){
        Editor editor = preferences.edit();
        editor.putString(KEY_START_IMAGE_LOCAL,imagaPath);
        editor.apply();
    }

    public int getLastTipVersion() {
        return preferences.getInt(KEY_LAST_TIP_VERSION, 0);
    }

    public void setLastTipVersion(int version){
        Editor editor = preferences.edit();
        editor.putInt(KEY_LAST_TIP_VERSION,version);
        editor.apply();
    }

    public int getLastInstallVersion() {
        return preferences.getInt(KEY_LAST_VERSION, 0);
    }

    public void setLastInstallVersion(int version){
        Editor editor = preferences.edit();
        editor.putInt(KEY_LAST_VERSION,version);
        editor.apply();
    }

}
