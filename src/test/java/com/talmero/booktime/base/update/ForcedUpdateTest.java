package com.talmero.booktime.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.comm.LocalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An installed version (17) below the server's oldest allowed one (18) must update: the offer
 * comes although that version was already offered once, it has no "ignore", and back leaves to
 * the home screen with the offer still up.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    @Test
    public void anOutdatedVersionCannotSkipTheUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 17;
        LocalConfig.INSTANCE.setLastTipVersion(21);
        AppHost host = AppHost.launch();
        host.until(MainActivity.class, 20000);
        Dialog offer = UpdateJobTest.shown(host);
        assertEquals(View.GONE, offer.findViewById(R.id.tv_ignore).getVisibility());

        offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run(200);
        Intent home = host.outside.get(host.outside.size() - 1);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(offer.isShowing());
    }
}
