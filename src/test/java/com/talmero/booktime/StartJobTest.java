package com.talmero.booktime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talmero.booktime.account.LoginActivity;
import com.talmero.booktime.comm.LocalConfig;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.me.MainMeActivity;
import com.talmero.booktime.message_v3.MsgActivity;
import com.talmero.booktime.search.BookSearchActivity;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app starts from its launcher as a guest, waits for the guest's sign-in however long it
 * takes, and reaches its home screen with the four tabs filled from stubs/server; a second start
 * shows the start picture the server named. Also the README's start command: it prints what the
 * home screen shows and draws it into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartJobTest {

    @Test
    public void startsFromTheLauncherToTheHomeScreen() throws Exception {
        final AppHost host = AppHost.launch();
        // the guest's sign-in takes longer than the start screen's longest wait
        assertNull(LocalFileUtil.INSTANCE.getUserInfo());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        final MainActivity main = host.until(MainActivity.class, 20000);
        waitFor(host, "推荐");
        // the server announces a newer version: the user dismisses the offer
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.tv_ignore).performClick();
        host.run(1000);

        File png = new File("target/start.png");
        Screen.png(main, png);
        System.out.println("Home screen (" + main.getClass().getSimpleName() + "): " + Screen.onScreen(main));
        System.out.println("Screenshot: " + png.getAbsolutePath());

        // the templates and the JS from the server, and a guest account, kept on the device
        assertEquals("我的", LocalFileUtil.INSTANCE.getTemplate("me").getTitle());
        assertEquals(3, (int) LocalFileUtil.INSTANCE.getJSVersion());
        int uid = LocalFileUtil.INSTANCE.getUserInfo().getInt("uid");
        assertTrue(uid > 20000);
        assertEquals("书友" + uid, GlobalValue.getValue("user_name"));
        // the title bar shows the account's picture from the server, not the default one
        Bitmap head = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.img_head)).getDrawable()).getBitmap();
        assertFalse(head.sameAs(((BitmapDrawable) main.getResources().getDrawable(R.mipmap.img_photo_default)).getBitmap()));

        Screen.tap(host, "书城");
        waitFor(host, "编辑精选");
        Screen.tap(host, "排行榜");
        waitFor(host, "TOP.1");
        Screen.tap(host, R.id.rl_find);
        waitFor(host, "书时光阅读周：十二月书单征集开启");
        Screen.tap(host, R.id.rl_chat_room);
        waitFor(host, "热门聊天室");
        Screen.tap(host, R.id.rl_msg);
        WebView community = (WebView) main.findViewById(R.id.webView);
        assertEquals("http://res-host.example/community/index.html", shadowOf(community).getLastLoadedUrl());

        // the title bar: search, "me", messages, and the bookshelf, which asks a guest to sign in
        Screen.tap(host, R.id.rl_read_book);
        opens(host, R.id.tv_search, BookSearchActivity.class);
        opens(host, R.id.img_head, MainMeActivity.class);
        opens(host, R.id.message, MsgActivity.class);
        opens(host, R.id.layout_shujia, LoginActivity.class);

        // back once warns, back again leaves
        pressBack(main);
        assertEquals("再次点击退出程序", Screen.toast());
        pressBack(main);
        host.run(200);
        assertEquals(null, host.top());

        // a second start shows the start picture the first one kept
        host.until("the start picture", 10000, () -> new File(LocalConfig.INSTANCE.getLocalStartImgPath()).isFile());
        Activity splash = host.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(main.getPackageName()));
        assertNotNull(((BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash_image)).getDrawable()).getBitmap());
        host.until(MainActivity.class, 20000);
    }

    private static void waitFor(final AppHost host, final String text) {
        host.until(text, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.withText(host.top().getWindow().getDecorView(), text) != null;
            }
        });
    }

    private static void opens(AppHost host, int id, Class<? extends Activity> screen) {
        Screen.tap(host, id);
        host.until(screen, 5000);
        host.back();
        host.until(MainActivity.class, 5000);
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
