/*
 * Follows and unfollows seen from the "me" page, with two more socket users made by OtherUser: the
 * signed-in user follows 10004 back from the fans list, 10004's socket hears of it, and 10002
 * unfollows through its own socket. The me page's counters are read after each step, and the
 * follow list is then checked for the new follow, whose row opens the user's profile.
 */
package com.talmero.booktime.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.OtherUser;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.userinfo.UserInfoActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * From the "me" page the user follows a fan back, the fan hears of it and the page counts one
 * follow more, another fan's unfollow reaches the page's counter, and the follow list holds the
 * new one.
 */
@RunWith(RobolectricTestRunner.class)
public class FansJobTest {

    @Test
    public void followAFanBack() throws Exception {
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        OtherUser fan = new OtherUser(10004, "sb8d3b0");
        OtherUser leaving = new OtherUser(10002, "sb895d2");
        Screen.tap(host, R.id.img_head);
        // The me page's root view is kept, because its counters are read again after coming back
        // from the fans list.
        final View me = host.until(MainMeActivity.class, 5000).getWindow().getDecorView();

        Screen.tap(host, R.id.megourp_click3);
        final View fans = host.until(MyFansActivity.class, 5000).getWindow().getDecorView();
        host.until("the fans", 5000, shows(fans, "白夜行客"));
        // The fan's row is the parent of the view showing its name, so the follow button and the
        // followed mark are looked up from there.
        final View row = (View) Screen.withText(fans, "白夜行客").getParent();
        row.findViewById(R.id.my_fans_btn).performClick();
        host.until("the follow", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.findViewById(R.id.my_fans_followed).getVisibility() == View.VISIBLE;
            }
        });
        JsonObject heard = fan.push(5);
        assertTrue(heard.get("guanzhu").getAsBoolean());
        assertEquals(10001, heard.get("uid").getAsInt());

        host.back();
        // The follow counter goes from the 5 MeJobTest reads to 6 after the follow back.
        host.until("the follow count", 5000,
                () -> "6".equals(((TextView) me.findViewById(R.id.megroup_text2)).getText().toString()));
        // The unfollow comes from the other user's socket, so the fan counter must drop from 11 to
        // 10 with nothing done on this screen.
        leaving.send("guanzhu", "{\"target\":10001,\"guanzhu\":false}");
        host.until("the fan count", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "10".equals(((TextView) me.findViewById(R.id.megroup_text3)).getText().toString());
            }
        });

        Screen.tap(host, R.id.megourp_click2);
        View follows = host.until(MyGuanzhuActivity.class, 5000).getWindow().getDecorView();
        host.until("the follows", 5000, shows(follows, "白夜行客"));
        // Six follows: the five there before and the one just made.
        assertEquals(6, ((ListView) follows.findViewById(R.id.my_follow_list)).getAdapter().getCount());
        Screen.tap(host, "白夜行客");
        host.until(UserInfoActivity.class, 5000);
        fan.close();
        leaving.close();
    }

    /**
     * Builds a wait condition that holds once any view under root shows the text.
     */
    private static Callable<Boolean> shows(final View root, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.withText(root, text) != null;
            }
        };
    }
}
