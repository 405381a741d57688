/*
 * Brings a game's local files up to the version published by a remote info endpoint, reporting
 * through an optional Handler. run works in order: it makes the patch and res folders, reads the
 * stored Game (or starts at version 0), fetches the remote version and package urls, then
 * downloads and unzips packages into res. Version 0 takes one full package straight to the remote
 * version. Otherwise each numbered patch is applied in turn, and the stored version is saved after
 * each one. Progress, completion and errors are sent as Message what codes.
 */
package com.talmero.booktime.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talmero.booktime.comm.http.HttpConnectionUtil;
import com.talmero.booktime.comm.localfile.FileCache;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.entity.po.Game;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * 游戏的更新线程
 */
public class GameUpdateTask implements Runnable{
    public static final int BUFFER_SIZE = 1024 * 8;//8k数据块

    /**
     * Message.what codes; for MESSAGE_START_DOWNLOAD, arg1 is the current package number and arg2
     * the total.
     */
    public static final int MESSAGE_START_DOWNLOAD = 1;
    public static final int MESSAGE_OVER_DOWNLOAD = 2;
    public static final int MESSAGE_ERR = 3;

    private static final String TAG = GameUpdateTask.class.getName();

    private String gameId;//游戏id
    private String infoUrl;//获取信息的url
    private String updateUrl;//更新url
    private String fullUrl;//全量包版本
    private Game game;
    private int remoteVer;//远程更新版本
    /**
     * -1 means not yet computed; it is set once, on the first incremental step, to the number of
     * patches needed.
     */
    private int patchSum=-1;//补丁个数

    private String savePath;//存放游戏补丁包的路径
    private String patchPath;
    private String resPath;//解压后存放游戏地址
    private Handler handler;//处理主线程更新事件


    public GameUpdateTask(Context context,String gameId,String infoUrl){
        this.gameId=gameId;
        this.infoUrl=infoUrl;
        // Both folders sit under the FileCache cache dir: downloaded zips go to patch and
        // extracted content goes to res.
        this.savePath=new FileCache().getCacheDir().getPath();
        this.patchPath=savePath+"/patch";
        this.resPath=savePath+"/res";
    }

    public void run() {
        // Each step throws on failure, so later steps never run after an earlier one fails, and
        // notifyOverDownLoad is reached only when every step succeeds.
        try {
            //创建文件夹
            mkdirIfNotExists();
            //查询本地版本
            reqLocalInfo();
            //请求远程版本
            reqRemoteInfo();
            //开始执行更新操作
            executeUpdate();
            //通知更新完毕
            notifyOverDownLoad();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a non-200 info response or a missing package, becomes one
            // MESSAGE_ERR; nothing is sent if setHandler was never called.
            if(handler!=null){
                handler.sendEmptyMessage(MESSAGE_ERR);
            }
        }
    }

    /**
     * 创建文件夹
     */
    private void mkdirIfNotExists(){
        File patchPathFile = new File(patchPath);
        if(!patchPathFile.exists()){
            patchPathFile.mkdirs();
        }
        File resPathFile=new File(resPath);
        if(!resPathFile.exists()){
            resPathFile.mkdirs();
        }
    }

    //请求倒远程版本信息
    private void reqRemoteInfo() throws Exception {
        URL url = new URL(infoUrl);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setConnectTimeout(5 * 1000);

            connection.connect();
            int code = connection.getResponseCode();
            // Any status other than 200 is thrown, so no partial remote info is used.
            if (code == 200) {
                InputStream is = connection.getInputStream();
                String msg = HttpConnectionUtil.readStream(is);
                JSONObject jsonObject = new JSONObject(msg);
                // optInt and optString give 0 and an empty string when a key is absent; a missing
                // version leaves remoteVer at 0, so executeUpdate does nothing.
                remoteVer=jsonObject.optInt("version");
                fullUrl=jsonObject.optString("full");
                updateUrl=jsonObject.optString("update");

            } else {
                Log.e(TAG,"reqRemoteInfo:code="+code);
                throw new IOException("reqRemoteInfo:code="+code);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    //查询本地版本
    private void reqLocalInfo() throws Exception{
        Game game=SQLUtil.getGameByGameId(gameId);
        // A game with no stored row starts at version 0, which sends executeUpdate down the
        // full-package branch.
        if(game==null){
            game=new Game();
            game.setGameId(gameId);
            game.setVersion(0);
        }
        this.game=game;
    }

    //执行更新操作
    private void executeUpdate() throws Exception{
        // Each pass raises the local version; the loop ends when it reaches remoteVer, or right
        // after the full package.
        while(game.getVersion()<remoteVer){
            //版本为0直接从远程获取全量更新包
            if(game.getVersion()==0){
                notifyStartDownLoad();
                File file=downloadPatch(fullUrl,gameId+"_full.zip");
                unzip(file);
                game.setVersion(remoteVer);
                // Saving after each package means a later failure leaves the stored version at the
                // last applied one, so the next run resumes from there.
                saveLocalVersion();
                break;
            }else{
                //执行多次增量更新操作，始终将本机版本与远程服务器版本号进行匹配
                if(game.getVersion()<remoteVer){
                    // Fixed on the first patch: local 3 and remote 6 give patchSum 3, so later
                    // progress is counted out of 3.
                    if(patchSum==-1){
                        patchSum=remoteVer-game.getVersion();
                    }
                    //存在增量补丁包，那么一个一个的下载
                    notifyStartDownLoad();
                    String downloadUrl=createPathUrl();
                    // The next version number is fetched, e.g. local 3 downloads 4.zip and saves
                    // it as <gameId>_4.zip.
                    File file = downloadPatch(downloadUrl,gameId+"_"+(game.getVersion()+1)+".zip");
                    unzip(file);
                    game.setVersion(game.getVersion()+1);
                    saveLocalVersion();
                }else{
                    break;
                }
            }
        }
    }

    /**
     * 解压补丁
     * @param zipFile
     * @throws Exception
     */
    private void unzip(File zipFile) throws Exception{
        // downloadPatch returns null on a non-200 response, so that case ends here as an
        // IOException.
        if(zipFile==null || !zipFile.exists()){
            throw new IOException("patch file not available");
        }
        Log.d(TAG,"unzip:开始解压-->"+zipFile.getPath());
        BufferedOutputStream bos=null;
        BufferedInputStream bis=null;
        byte[] buffer=new byte[BUFFER_SIZE];
        ZipFile zip=new ZipFile(zipFile);
        try {
        // Each entry's canonical path must equal res or lie beneath it; a name such as ../x
        // resolves outside, and the rest of the unzip is aborted.
        String resCanonicalPath=new File(resPath).getCanonicalPath();
        Enumeration<ZipEntry> enums=(Enumeration<ZipEntry>)zip.entries();
        while(enums.hasMoreElements()){
            ZipEntry zipEntry=enums.nextElement();
            String filePath=resPath+"/"+zipEntry.getName();
            File file=new File(filePath);
            String fileCanonicalPath=file.getCanonicalPath();
            if(!fileCanonicalPath.equals(resCanonicalPath)
                    && !fileCanonicalPath.startsWith(resCanonicalPath+File.separator)){
                throw new IOException("zip entry outside target dir: "+zipEntry.getName());
            }
            // Directory entries only create the folder; nothing is written for them.
            if(zipEntry.isDirectory()){
                if(!file.exists()){
                    file.mkdirs();
                }
                continue;
            }
            // Entries can arrive without their parent directory entry, so parents are created
            // before writing; existing files are overwritten.
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            try {
                bos=new BufferedOutputStream(new FileOutputStream(file));
                bis=new BufferedInputStream(zip.getInputStream(zipEntry));
                int length=0;
                while((length=bis.read(buffer,0,BUFFER_SIZE))!=-1){
                    bos.write(buffer, 0, length);
                }
                bos.flush();
            } finally {
                // Streams are closed per entry and reset to null so the next entry starts fresh.
                if(bis!=null){
                    bis.close();
                    bis=null;
                }
                if(bos!=null){
                    bos.close();
                    bos=null;
                }
            }
        }
        if(bis!=null){
            bis.close();
        }
        } finally {
            // The ZipFile is closed whether extraction finishes or throws.
            zip.close();
        }

    }

    //下载补丁包
    private File downloadPatch(String urlStr,String saveName) throws IOException{
        File saveFile=null;
        URL url = new URL(urlStr);
        HttpURLConnection connection = null;
        BufferedOutputStream bos=null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setConnectTimeout(5 * 1000);
            connection.connect();

            int code = connection.getResponseCode();
            // The body streams into patch/<saveName>, overwriting any earlier download with the
            // same name.
            if (code == 200) {
                InputStream is = connection.getInputStream();
                String saveFilePath=patchPath+"/"+saveName;
                saveFile=new File(saveFilePath);
                bos=new BufferedOutputStream(new FileOutputStream(saveFile));
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer,0,len);
                }
                bos.flush();
            } else{
                // A non-200 code is only printed, and saveFile stays null.
                System.out.println(code);
            }
        } catch (Throwable e) {
            // Any Throwable, Errors included, is rethrown as IOException, which run reports as
            // MESSAGE_ERR.
            throw new IOException(e);
        } finally {
            if(bos!=null){
                bos.close();
            }
            if(connection!=null) {
                connection.disconnect();
            }
        }
        return saveFile;
    }

    //保存更新版本信息,即利用sql操作更新本地字段
    private void saveLocalVersion() throws Exception{
        SQLUtil.insertOrUpdateGame(game);
    }

    private String createPathUrl(){
        // Adds a slash only when missing: at local version 3, both "u/" and "u" give "u/4.zip".
        return updateUrl.endsWith("/")?updateUrl+(game.getVersion()+1)+".zip":updateUrl+"/"+(game.getVersion()+1)+".zip";
    }

    //通知开始更新
    private void notifyStartDownLoad(){
        if(handler!=null){
            Message message=new Message();
            message.what=MESSAGE_START_DOWNLOAD;
            //是全量更新
            if(game.getVersion()==0){
                 message.arg1=1;
                 message.arg2=1;
            }else{
                // Position comes from the versions left: patchSum 3, remote 6 and local 4 give
                // arg1 = 3-2+1 = 2, so 2 of 3.
                message.arg1=patchSum-(remoteVer-game.getVersion())+1;
                message.arg2=patchSum;
            }
            handler.sendMessage(message);
        }
    }

    //通知下载完毕
    private void notifyOverDownLoad(){
        if(handler!=null){
            Message message=new Message();
            message.what=MESSAGE_OVER_DOWNLOAD;
            handler.sendMessage(message);
        }
    }

    /**
     * Must be set before run starts for any message to be sent; without it the update still runs
     * silently.
     */
    public void setHandler(Handler handler){
        this.handler=handler;
    }
}
