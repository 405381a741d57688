/*
 * Follows the update offer from the home screen to a downloaded and installed package. The static
 * shown polls Robolectric's latest dialog until one is showing and has an ok button, and
 * ForcedUpdateTest relies on it as well; the text helpers read a TextView by id from a dialog's
 * window or any view. Download progress arrives as DownLoadProgress events on EventBus and is
 * collected in progress while the test is registered. The install is checked through the latest
 * intent in host.outside.
 */
package com.talmero.booktime.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.comm.APKVersionCodeUtil;
import com.talmero.booktime.comm.LocalConfig;
import com.talmero.booktime.me.MainMeActivity;
import com.talmero.booktime.me.SettingActivity;
import com.talmero.booktime.me.adapter.AboutAppActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The server offers version 2.0.21; a signed-in user ignores it, then installs it from the about screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UpdateJobTest {

    private final List<Integer> progress = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onProgress(DownLoadProgress p) {
        progress.add(p.getProgress());
    }

    @Test
    public void offersTheNewVersionAndInstallsIt() throws Exception {
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        Dialog offer = shown(host);
        assertEquals("升级新版本 2.0.21", text(offer, R.id.tv_title));
        assertTrue(text(offer, R.id.tv_update_info).startsWith("1. 阅读器翻页更流畅"));
        // Ignoring records the offered version code, 21, as the last offered version.
        offer.findViewById(R.id.tv_ignore).performClick();
        host.run(200);
        assertFalse(offer.isShowing());
        assertEquals(21, LocalConfig.INSTANCE.getLastTipVersion());

        Screen.tap(host, R.id.img_head);
        host.until(MainMeActivity.class, 5000);
        Screen.tap(host, "设置");
        host.until(SettingActivity.class, 5000);
        Screen.tap(host, "关于APP");
        AboutAppActivity about = host.until(AboutAppActivity.class, 5000);
        // The about screen shows the installed 2.0.20 beside the offered 2.0.21.
        assertEquals("2.0.20", text(about.getWindow().getDecorView(), R.id.tv_version_name));
        assertEquals("2.0.21版本更新", text(about.getWindow().getDecorView(), R.id.tv_check));

        Screen.tap(host, R.id.ll_update);
        // The update row opens the dialog again even though 21 was ignored.
        final Dialog dialog = shown(host);
        // Registered only now, so progress values from before this download cannot be collected.
        EventBus.getDefault().register(this);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The progress area shows right after the click, before any progress event is awaited.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_progress).getVisibility());
        host.until("the download", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ok button's label turns to the install text once the download is done, which
                // is what the wait watches.
                return "安装".equals(text(dialog, R.id.btn_ok));
            }
        });
        // Checks only the last value collected, which must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        File apk = APKVersionCodeUtil.getInstallApkPath(about);
        // The file name ends with the version code 21; the ZipFile constructor throws if the file
        // is not a readable zip archive, and close releases it.
        assertTrue(apk.getName().endsWith("_21.apk"));
        new ZipFile(apk).close();

        dialog.findViewById(R.id.btn_ok).performClick();
        host.run(200);
        // A second click on the same button now installs: a VIEW intent with the package-archive
        // MIME type, and the dialog closes.
        Intent install = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());
        EventBus.getDefault().unregister(this);
    }

    static Dialog shown(AppHost host) {
        host.until("the update dialog", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requiring btn_ok tells the update dialog apart from other dialogs that may show
                // first.
                return d != null && d.isShowing() && d.findViewById(R.id.btn_ok) != null;
            }
        });
        // Reads the latest dialog again after the wait, not the instance seen inside the
        // predicate.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /**
     * Fails with ClassCastException if the id is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
