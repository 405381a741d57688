/*
 * Wraps the ShareSDK library to send content to social platforms. showShare and the string-typed
 * share4Dati open the OnekeyShare picker. The int-typed share4Dati picks one platform itself,
 * fills a ShareParams, shares it and reports back through the caller's PlatformActionListener.
 * shareCode wraps that direct share and turns any thrown exception into a false result. The static
 * shareTypeMap turns the caller's content code into the share type given to ShareSDK, and private
 * helpers render a View to a bitmap and write it as a JPEG under external storage.
 */
package com.talmero.booktime.comm.methods;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talmero.booktime.comm.HardwareUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtil {

    /**
     * 新浪微博
     */
    public static final int WEIBO_SINA = 1;


    /**
     * 微信好友
     */
    public static final int WX_FRIEND = 22;

    /**
     * 微信朋友圈
     */
    public static final int WX_FRIEND_CIRCLE = 23;

    /**
     * 微信自定义
     */
    public static final int WX_COLLECT = 37;

    /**
     * qq好友
     */
    public static final int QQ_FRIEND = 24;


    /**
     * Platform selectors for share4Dati's shareType, alongside WEIBO_SINA and WX_FRIEND_CIRCLE;
     * WX_FRIEND, WX_COLLECT and QQ_FRIEND match no branch there, so share4Dati returns without
     * sharing.
     */
    public static final int WX_PLATFORM = 997;
    public static final int QQ_PLATFORM = 998;


    public static final int SHARE_RESULT_START = 0;
    public static final int SHARE_RESULT_SUCCESS = 1;
    public static final int SHARE_RESULT_FAULED = 2;
    public static final int SHARE_RESULT_CANCEL = 3;

    /**
     * Maps the shareCode argument, 1 to 7, to the value given to ShareParams.setShareType; for
     * example shareCode 3 becomes 4 and shareCode 4 becomes 7. A code with no entry makes get
     * return null.
     */
    public static ArrayMap<Integer, Integer> shareTypeMap = new ArrayMap<>();

    static {
        shareTypeMap.put(1, 1);
        shareTypeMap.put(2, 2);
        shareTypeMap.put(3, 4);
        shareTypeMap.put(4, 7);
        shareTypeMap.put(5, 5);
        shareTypeMap.put(6, 6);
        shareTypeMap.put(7, 8);
    }


    /**
     * Opens the OnekeyShare picker with QQ hidden from it; a null title, desc or iconPath leaves
     * that field unset rather than passing null.
     */
    public static void showShare(Context context, String title, String desc, String openURL, String iconPath) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        if (title != null)
            oks.setTitle(title);
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl("");
        // text是分享文本，所有平台都需要这个字段
        if (desc != null) oks.setText(desc);
        // iconPath goes to setImageUrl, not setImagePath, so it is taken as an image address
        // rather than a local file.
        if (iconPath != null) {
            oks.setImageUrl(iconPath);
        }
        // url在微信、Facebook等平台中使用
        oks.setUrl(openURL);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("");

        // 启动分享GUI
        oks.addHiddenPlatform(QQ.NAME);
        oks.show(context);
    }

    /**
     * Does something only when type equals "system", in any letter case: it opens the picker with
     * an empty title, text and comment, and the local file iconName as the image.
     */
    public static void share4Dati(Context context, String type, String iconName, PlatformActionListener paListener) {
        if ("system".equalsIgnoreCase(type)) {
            OnekeyShare oks = new OnekeyShare();
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.setTitle("");
            oks.setText("");
            oks.setComment("");
            oks.setImagePath(iconName);
            oks.show(context);
        }
    }

    /**
     * @param context
     * @param title
     * @param desc
     * @param openUrl
     * @param shareCode 分享内容类型，见 {@link #shareTypeMap}
     * @param shareType 平台：{@link #WX_PLATFORM}、{@link #QQ_PLATFORM}、{@link #WEIBO_SINA}、{@link #WX_FRIEND_CIRCLE}
     * @param iconUrl   本地图片路径
     * @param listener
     */
    public static void share4Dati(Context context, String title, String desc, String openUrl, int shareCode, int shareType, String iconUrl, PlatformActionListener listener) {
        // platform stays null only on the else branch, which returns before platform is used.
        Platform platform = null;
        Platform.ShareParams shareParams = new Platform.ShareParams();
        if (shareType == WX_PLATFORM) {
            platform = ShareSDK.getPlatform(Wechat.NAME);
            // The Wechat branch sets no image, while the QQ and Moments branches pass iconUrl as a
            // local image path.
            shareParams.setShareType(shareTypeMap.get(shareCode));
            shareParams.setTitle(title);
            shareParams.setText(desc);
            shareParams.setUrl(openUrl);
        } else if (shareType == QQ_PLATFORM) {
            platform = ShareSDK.getPlatform(QQ.NAME);
            shareParams.setShareType(shareTypeMap.get(shareCode));
            shareParams.setTitle(title);
            shareParams.setText(desc);
            shareParams.setImagePath(iconUrl);
            shareParams.setUrl(openUrl);
        } else if (shareType == WEIBO_SINA) {
            platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            shareParams.setShareType(shareTypeMap.get(shareCode));
            // Weibo gets no title or url field, so the link is appended to the text: desc "Chapter
            // 5" and openUrl "u" give "Chapter 5\nu".
            shareParams.setText(desc + "\n" + openUrl);
        } else if (shareType == WX_FRIEND_CIRCLE) {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
            shareParams.setShareType(shareTypeMap.get(shareCode));
            // Only the title is set here, so desc is folded into it: title "A" and desc "B" give
            // "A - B", and an empty or null desc gives just "A".
            shareParams.setTitle(TextUtils.isEmpty(desc) ? title : (title + " - " + desc));
            shareParams.setImagePath(iconUrl);
            shareParams.setUrl(openUrl);
        } else {
            return;
        }
        // The outcome of the share reaches the caller only through listener's callbacks; this
        // method returns nothing.
        platform.setPlatformActionListener(listener);
        platform.share(shareParams);
    }

    /**
     * Returns true once share4Dati returns without throwing, which means the request was handed to
     * the platform, not that the share succeeded. Any exception is printed and gives false.
     */
    public static boolean shareCode(Activity activity, String title, String desc, String openUrl, String iconUrl, int shareCode, int shareType, int code, PlatformActionListener listener) {
        boolean result = false;
        try {
            share4Dati(activity, title, desc, openUrl, shareCode, shareType, iconUrl, listener);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Renders view to a bitmap, writes it as a JPEG to share.jpg in the external storage root and
     * returns that path. If getCanonicalPath throws, null is returned. If opening or writing the
     * file throws, the exception is printed and the path is still returned.
     */
    private static String viewSaveToImage(View view) {
        Bitmap cachebmp = loadBitmapFromView(view);
        FileOutputStream fos = null;
        String imagePath = null;
        try {
            fos = new FileOutputStream(imagePath = Environment
                    .getExternalStorageDirectory().getCanonicalPath() + "/share.jpg");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the bytes are buffered in memory and then
            // written to the file in one call.
            cachebmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            fos.write(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        view.destroyDrawingCache();
        return imagePath;

    }

    /**
     * Sizes v off-screen in two steps. The first layout gives it the passed bounds. It is then
     * measured at exactly 250 by 400 dp converted to pixels and laid out again at that measured
     * size, so width and height last only until the second layout.
     */
    private static void layoutView(View v, int width, int height) {
        // 整个View的大小 参数是左上角 和右下角的坐标
        v.layout(0, 0, width, height);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(
                HardwareUtil.dip2px(v.getContext(), 250), View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(
                HardwareUtil.dip2px(v.getContext(), 400), View.MeasureSpec.EXACTLY);
        v.measure(measuredWidth, measuredHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Draws v onto a new ARGB_8888 bitmap of its current width and height. v must already be laid
     * out, because a zero width or height makes Bitmap.createBitmap throw.
     */
    private static Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();

        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bmp);

        /* 画布填充为透明 */
        c.drawColor(Color.TRANSPARENT);

        // Lays v out again at the origin, so the drawing starts at the bitmap's top-left corner
        // whatever v's position in its parent.
        v.layout(0, 0, w, h);

        v.draw(c);
        return bmp;
    }
}
