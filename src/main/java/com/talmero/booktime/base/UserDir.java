/*
 * Resolves per-user folders under the app's internal files directory, named after the user id from
 * MyConfig, with command-cache and catalog subfolders inside. It also resolves an apk folder in
 * external app storage, and each getter creates its folder when missing.
 */
package com.talmero.booktime.base;

import com.talmero.booktime.comm.MyConfig;

import java.io.File;

/**
 * 注意：外部存储的数据请用BaseApplication.getInstance().getExternalFilesDir(null);
 * 不要用   Environment.getExternalStorageDirectory()方便数据统一管理：随app删除)
 */

public class UserDir {

    private static String DIR_CMD="DIR_CMD";
    private static String DIR_CATELOG="DIR_CATALOG";
    //用户目录
    public static File getUserDir(){
        MyConfig myConfig = MyConfig.INSTANCE;
        int accountId = myConfig.getUserId();
        // For user id 42 this is <filesDir>/42, and the subfolders become <filesDir>/42/DIR_CMD
        // and <filesDir>/42/DIR_CATALOG.
        File userDir = new File(BaseApplication.getInstance().getFilesDir(),String.valueOf(accountId));
        if(!userDir.exists()){
            userDir.mkdirs();
        }
        return userDir;
    }

    public static File getCmdCacheDir(){
        File file  = new File(getUserDir(),DIR_CMD);
        if(!file.exists()) {
             file.mkdirs();
        }
        return file;
    }

    public static File getBookCataLogDir() {
        File file  = new File(getUserDir(),DIR_CATELOG);
        if(!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getDownLoadApkDir() {
        File file  = new File( BaseApplication.getInstance().getExternalFilesDir(null)+"/apk");
        if(!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
