/*
 * Brings the local resource folder up to the server's version. It first unpacks the res.zip
 * bundled in assets if the stored local version is below 23. Then, when needed, it reads a host
 * file for the latest version number and base URL, downloads each numbered zip between the local
 * and remote versions into the patch folder, and extracts each one over the res folder. Both run
 * and doUpdate drive this same sequence, sharing the remoteVer and upateUrl fields, which the
 * constructor or getRemoteVer fill in and makePatchUrls reads.
 */
package com.talmero.booktime.comm;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talmero.booktime.comm.http.HttpConnectionUtil;
import com.talmero.booktime.comm.localfile.FileCache;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.websocket.WebSocketUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class ResUpdateTask implements Runnable {
    private static final String TAG = ResUpdateTask.class.getName();
    public static final boolean OPEN_UPDATE = true;
    private String savePath;
    private String patchPath;
    private String resPath;
    /**
     * The value -1 means unknown; together with a null upateUrl it makes getRemoteVer consult the
     * host file.
     */
    private int remoteVer;
    /**
     * Chunk size for both the download copy and the unzip copy: 8 * 1024 = 8192 bytes.
     */
    private int bufferSize = 8 * 1024;
    private String upateUrl;
    private Handler handler;//更新操作通知Handler
    private Context context;

    /**
     * @param remoteVer 服务器版本
     * @param upateUrl  资源更新总路径
     */
    public ResUpdateTask(Context context, int remoteVer, String upateUrl) {
        this.context = context;
        this.remoteVer = remoteVer;
        this.upateUrl = upateUrl;
        // Both working folders sit under the FileCache cache directory: cache/patch holds
        // downloaded or copied zips, and cache/res holds the extracted files.
        savePath = new FileCache().getCacheDir().getPath();
        patchPath = savePath + "/patch";
        resPath = savePath + "/res";
    }

    /**
     * 默认比较服务器版本
     */
    public ResUpdateTask(Context context) {
        // Passing -1 and null makes getRemoteVer fetch both the version and the URL from the host
        // file when the update runs.
        this(context, -1, null);
    }

    @Override
    public void run() {
        // Any exception ends the update at that step, so later patches are not fetched, the
        // version is not saved and the handler gets no message.
        try {
            // The folders must exist before releaseApkRes copies res.zip into the patch folder.
            mkdirIfNotExists();

            // Runs before makePatchUrls so a fresh install is first raised to version 23 and the
            // patch list starts at 24.
            releaseApkRes();
            getRemoteVer();
            List<String> patchList = makePatchUrls();
            for (int i = 0; i < patchList.size(); i++) {
                File patch = downloadPatch(patchList.get(i));
                unzip(patch);
            }
            // Versions up to 23 are covered by the bundled res.zip, so only a higher remote
            // version is recorded; with remoteVer -1 nothing is saved.
            if (remoteVer > 23) {
                LocalFileUtil.INSTANCE.saveLocalResVersion(remoteVer);
            }
            Log.d(TAG, "run:更新成功，最新版本为：" + remoteVer);
            if (handler != null) {
                // Message what 1 tells whoever set the handler that the update completed.
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as run, but exceptions reach the caller and no handler message is sent; it
     * returns true only when every step succeeded.
     */
    public boolean doUpdate() throws Exception {
        mkdirIfNotExists();
        releaseApkRes();
        getRemoteVer();
        List<String> patchList = makePatchUrls();
        for (int i = 0; i < patchList.size(); i++) {
            File patch = downloadPatch(patchList.get(i));
            unzip(patch);
        }
        if (remoteVer > 23) {
            LocalFileUtil.INSTANCE.saveLocalResVersion(remoteVer);
        }
        Log.d(TAG, "run:更新成功，最新版本为：" + remoteVer);
        return true;
    }

    private void getRemoteVer() throws Exception {
        Log.d(TAG, "getRemoteVer: 获取服务器版本信息");
        // With the default remoteVer of -1 the first test is false, so it is the null upateUrl
        // that triggers the lookup.
        if (remoteVer < -1 || upateUrl == null) {
            if (!WebSocketUtil.useHost) {
                // Without the host setting the version stays -1, which makes makePatchUrls return
                // an empty list.
                remoteVer = -1;
            } else {
                String hostString = HttpConnectionUtil.requestGet("http://res-host.example/hostwork.txt", null);
                JSONObject json = new JSONObject(hostString);
                // Both fields are taken only when both keys are present; otherwise the values from
                // the constructor are kept.
                if (json.has("zipver") && json.has("dtzip")) {
                    remoteVer = json.optInt("zipver", -1);
                    upateUrl = json.optString("dtzip");
                }
            }
        }
    }

    /**
     * 比较版本，生成patch列表
     */
    private List<String> makePatchUrls() {
        Log.d(TAG, "makePatchUrls:生成patch列表");
        int localVer = LocalFileUtil.INSTANCE.getLocalResVersion();
        List<String> urls = new ArrayList<>();
        // Example: local 23 and remote 26 give base24.zip, base25.zip and base26.zip; if remote is
        // not above local the list is empty. The base is joined directly to the number, so it must
        // end with its own separator.
        for (int i = localVer + 1; i <= remoteVer; i++) {
            String url = upateUrl + i + ".zip";
            urls.add(url);
        }
        return urls;
    }

    /**
     * 如果目录不存在，自动创建目录
     */
    private void mkdirIfNotExists() {
        File patchDir = new File(patchPath);
        if (!patchDir.exists()) {
            patchDir.mkdirs();
        }
        File resDir = new File(resPath);
        if (!resDir.exists()) {
            resDir.mkdirs();
        }
    }

    private File downloadPatch(String patchUrl) throws IOException {
        Log.d(TAG, "downloadPatch:开始下载-->" + patchUrl);
        URL url = new URL(patchUrl);
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedOutputStream bos = null;
        String path = null;
        File file = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setConnectTimeout(5000);
            conn.connect();
            int code = conn.getResponseCode();
            // Any status other than 200 becomes an IOException, which aborts the caller's patch
            // loop.
            if (code == HttpURLConnection.HTTP_OK) {//请求成功
                is = conn.getInputStream();
                // The saved name is the last path segment of the URL, so a URL ending in 24.zip is
                // stored as patch/24.zip, replacing an older copy of the same name.
                path = patchPath + "/" + getFileName(url);//文件路径
                file = new File(path);
                bos = new BufferedOutputStream(new FileOutputStream(file));

                byte[] buffer = new byte[bufferSize];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
            } else {
                System.out.println(code);
                throw new IOException("HTTP " + code);
            }
        } catch (Throwable e) {
            // 下载失败时抛出异常，不记录新版本
            throw e;
        } finally {
            // Streams and the connection are released whether the copy finished or threw.
            if (is != null) {
                is.close();
            }
            if (bos != null) {
                bos.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return file;
    }

    //解压
    private void unzip(File file) throws IOException {
        // A null or missing file is skipped without error.
        if (file != null && file.exists()) {
            Log.d(TAG, "unzip:开始解压-->" + file.getPath());
            InputStream is = null;
            BufferedOutputStream bos = null;
            byte[] buffer = new byte[bufferSize];
            ZipFile zipFile = new ZipFile(file);
            try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            ZipEntry entry;
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                String path = resPath + "/" + entry.getName();
                file = new File(path);
                // Entries whose canonical path falls outside the res folder, such as names
                // containing ../, are skipped rather than written.
                if (!isInsideDir(new File(resPath), file)) {
                    continue;
                }
                // Files of the same name from later patches overwrite earlier ones, which is why
                // the caller applies patches in ascending version order.
                if (entry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    try {
                        // Parent folders are created here because a zip need not list directory
                        // entries before the files inside them.
                        File parent = file.getParentFile();
                        if (parent != null && !parent.exists()) {
                            parent.mkdirs();
                        }
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        is = new BufferedInputStream(zipFile.getInputStream(entry));
                        int len;
                        while ((len = is.read(buffer, 0, bufferSize)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        bos.flush();
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                    }
                }
            }
            } finally {
                zipFile.close();
            }
        }
    }

    private boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator keeps a sibling folder such as res2 from matching the base res.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private String getFileName(URL url) {
        String fileName = "";
        String path = url.getPath();
        // Example: a path ending in /files/24.zip gives 24.zip; an empty path gives an empty name.
        int pos = path.lastIndexOf("/");
        if (pos != -1) {
            fileName = path.substring(pos + 1);
        }
        return fileName;
    }

    //设置更新操作通知Handler
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 复制assets中的文件到patch目录
     *
     * @param assetName 文件名
     * @throws IOException
     */
    private void copyAssetsToPath(String assetName) throws IOException {
        InputStream is = null;
        BufferedOutputStream bos = null;
        // The asset is written into the patch folder under its own name, replacing any earlier
        // copy.
        String path = patchPath + "/" + assetName;
        try {
            is = context.getAssets().open(assetName);

            File file = new File(path);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            int len;
            byte[] buffer = new byte[bufferSize];
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } finally {
            if (is != null) {
                is.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    private void releaseApkRes() throws IOException {
        int localVer = LocalFileUtil.INSTANCE.getLocalResVersion();
        // Below 23 the bundled archive is unpacked and the version set to 23 before any remote
        // patch is considered; at 23 or above this step does nothing.
        if (localVer < 23) {
            copyAssetsToPath("res.zip");
            unzip(new File(patchPath + "/res.zip"));
            LocalFileUtil.INSTANCE.saveLocalResVersion(23);
        }
    }
}
