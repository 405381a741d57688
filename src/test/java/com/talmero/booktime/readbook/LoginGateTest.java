/*
 * Signs in as uid 0 with an empty second argument, a guest, and checks that two actions open
 * LoginActivity instead of going through. Store navigation reuses BookMarketJobTest's helpers. The
 * recommendation page is reached by tapping its title on the main screen.
 */
package com.talmero.booktime.readbook;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A guest (signed in without a phone) is sent to login to shelve a book or comment on a recommendation. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    @Test
    public void shelvingFromTheStore() {
        AppHost host = AppHost.launchAs(0, "");
        RecyclerView list = BookMarketJobTest.openStore(host);
        // The first book after this section is the one whose menu is opened.
        BookMarketJobTest.menuOfFirstBookAfter(host, list, "猜你喜欢");
        Screen.tapInPopup(host, "加入书架");
        host.until(LoginActivity.class, 5000);
    }

    @Test
    public void commentingOnARecommendation() {
        AppHost host = AppHost.launchAs(0, "");
        final View main = host.until(MainActivity.class, 20000).getWindow().getDecorView();
        host.until("recommendations", 10000, () -> Screen.withText(main, "来自夜读先生的推荐") != null);
        Screen.tap(host, "来自夜读先生的推荐");
        DaShenTuiShuDetailActivity page = host.until(DaShenTuiShuDetailActivity.class, 5000);
        ((EditText) page.findViewById(R.id.edit_text)).setText("路过");
        Screen.tap(host, R.id.btn_send);
        // Sending as a guest must end on the login screen.
        host.until(LoginActivity.class, 5000);
    }
}
