/*
 * Goes offline and back by setting Robolectric's active NetworkInfo and sending the connectivity
 * broadcast through network. While offline it also closes the WebSocket, so the next requests go
 * nowhere. The test subscribes to EventBus and records each NetStateChangeEvent availability in
 * states, a CopyOnWriteArrayList because events may be posted off the test thread. It registers
 * only after the first ranking is shown online, so the recorded sequence covers just the drop and
 * the return. shows polls the front activity's window for a text for up to 10 seconds.
 */
package com.talmero.booktime.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.Screen;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketUtil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Offline, the rankings already seen come from the device's cache and the others stay empty, a
 * page never seen tells of the timeout; when the network is back the app reconnects and asks the
 * server again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NetworkJobTest {

    private final List<Boolean> states = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onNetState(NetStateChangeEvent e) {
        // One entry per event, in the order the changes were delivered.
        states.add(e.isAvailable());
    }

    @Test
    public void offlineAnswersComeFromTheCacheAndTheAppReconnects() throws Exception {
        final AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        Screen.tap(host, "排行榜");
        // Waiting for this entry means the ranking was answered while still online.
        shows(host, "TOP.1");
        EventBus.getDefault().register(this);

        // the network goes, and the connection with it
        network(host, false);
        // closeBlocking returns only once the socket is closed, so later taps cannot use the old
        // connection.
        WebSocketUtil.getInstance().closeBlocking();
        Screen.tap(host, "畅销榜");
        host.run(500);
        // A ranking tab not loaded while online shows no entries offline.
        assertNull(Screen.withText(host.top().getWindow().getDecorView(), "TOP.1"));
        Screen.tap(host, "精选榜");
        // This tab's content still appears offline, coming from the stored answer.
        shows(host, "长安食肆");
        // a page never seen says that the server did not answer
        Screen.tap(host, R.id.rl_find);
        host.run(300);
        // The toast is the timeout text followed by the command that got no answer.
        assertEquals(Tips.TIMEOUT_DEBUG + "：getHomePage", Screen.toast());
        Screen.tap(host, R.id.rl_read_book);

        network(host, true);
        host.until("the reconnect", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the socket's static connected flag, which the reconnect sets after the
                // network returns.
                return WebSocketUtil.getIsConnected();
            }
        });
        Screen.tap(host, "畅销榜");
        shows(host, "TOP.1");
        // Exactly two events since registering, the drop and the return; any extra event would
        // change the string.
        assertEquals("[false, true]", states.toString());
        EventBus.getDefault().unregister(this);
    }

    /**
     * An active network of null means offline, and online is a connected Wi-Fi NetworkInfo. The
     * broadcast tells receivers to read the ConnectivityManager again, and the 300 ms run lets
     * them react before the caller continues.
     */
    public static void network(AppHost host, boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(!up ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(300);
    }

    private static void shows(final AppHost host, final String text) {
        host.until(text, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches host.top() on each poll, so it follows whichever activity is in front.
                return Screen.withText(host.top().getWindow().getDecorView(), text) != null;
            }
        });
    }
}
