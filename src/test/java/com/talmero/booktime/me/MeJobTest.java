/*
 * Opens the "me" page from the main screen's head image and checks the user's name and three
 * counters, then in settings turns off the stranger-message switch and clears the cache through
 * its confirm dialog. Settings is then opened again, and the switch in the new SettingActivity is
 * expected to be still off.
 */
package com.talmero.booktime.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.comm.localfile.FileCache;
import com.talmero.booktime.components.value.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The "me" page and settings: the page shows the user and their counters; a settings switch is
 * kept by the server, and clearing the cache empties it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h820dp")
public class MeJobTest {

    @Test
    public void mePageAndSettings() throws Exception {
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, R.id.img_head);
        View me = host.until(MainMeActivity.class, 5000).getWindow().getDecorView();
        assertNotNull(Screen.withText(me, "林晓舟"));
        assertEquals("11", ((android.widget.TextView) me.findViewById(R.id.megroup_text1)).getText().toString());
        assertEquals("5", ((android.widget.TextView) me.findViewById(R.id.megroup_text2)).getText().toString());
        assertEquals("11", ((android.widget.TextView) me.findViewById(R.id.megroup_text3)).getText().toString());

        Screen.tap(host, "设置");
        host.until(SettingActivity.class, 5000);
        CompoundButton stranger = strangerSwitch(host);
        assertTrue(stranger.isChecked());
        stranger.performClick();
        // The wait ends only once GlobalValue holds the string false under setting_stranger, not
        // when the switch flips.
        host.until("the setting kept", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "false".equals(GlobalValue.getValue("setting_stranger"));
            }
        });

        File cache = new FileCache().getCacheDir();
        // An empty file placed in the cache directory gives the clearing something to remove, so
        // an empty listing afterward shows that it ran.
        new File(cache, "cover.png").createNewFile();
        Screen.tap(host, "清除缓存");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the host 100 ms lets the clearing and its toast finish before the directory is
        // listed.
        host.run(100);
        assertEquals(0, cache.listFiles().length);
        assertEquals("清理完成", Screen.toast());

        host.back();
        Screen.tap(host, "设置");
        host.until(SettingActivity.class, 5000);
        // The switch is looked up in the new settings screen, so its state comes from what was
        // kept, not from the view clicked before.
        assertFalse(strangerSwitch(host).isChecked());
    }

    private static CompoundButton strangerSwitch(AppHost host) {
        // The label 接收陌生人私信 and its switch share a parent row, so the switch is found as that
        // row's label_and_switch_switch.
        View row = (View) Screen.withText(host.top().getWindow().getDecorView(), "接收陌生人私信").getParent();
        return (CompoundButton) row.findViewById(R.id.label_and_switch_switch);
    }
}
