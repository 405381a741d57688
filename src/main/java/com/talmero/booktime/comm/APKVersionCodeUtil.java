/*
 * Reads the installed package's version code and name, builds the path for the update apk from the
 * remote version in the host info, and starts the system installer on that file. The version
 * lookups fall back to 0 or an empty name when the package info cannot be read.
 */
package com.talmero.booktime.comm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.talmero.booktime.SplashActivity;
import com.talmero.booktime.comm.websocket.WebSocketUtil;

import java.io.File;

/**
 * The installed version, and the downloaded apk of the version the host info offers.
 */
public class APKVersionCodeUtil {

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get null, which the two getters turn into 0 and an empty name.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Where the apk of the offered version is (or will be) saved; null without update info or
     * external storage.
     */
    public static File getInstallApkPath(Context context) {
        SplashActivity.HostInfo.AndroidBean android = WebSocketUtil.hostInfo == null ? null
                : WebSocketUtil.hostInfo.getAndroid();
        File dir = context.getExternalFilesDir(null);
        if (android == null || android.getUpdate() == null || dir == null) {
            return null;
        }
        // With a remote version of 12 this is the external files dir plus update/booktime_12.apk;
        // the update folder is not created here.
        return new File(dir, "update/booktime_" + android.getUpdate().getRemoteVer() + ".apk");
    }

    /** Hands the apk to the system installer; false when that cannot be started. */
    public static boolean installApp(Fragment fragment, File file) {
        Context context = fragment.getActivity();
        // A missing path or one that is not a regular file returns false before any intent is
        // built.
        if (context == null || file == null || !file.isFile()) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            fragment.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
