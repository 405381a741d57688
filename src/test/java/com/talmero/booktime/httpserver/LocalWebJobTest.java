package com.talmero.booktime.httpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonParser;
import com.talmero.booktime.AppHost;
import com.talmero.booktime.BuildConfig;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.Screen;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.me.CommWebActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.StubServer;

/**
 * The start unpacks the app's resources (version 23) and the server's update (24) into the
 * cache, the local web server serves them, and a cached page opens from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalWebJobTest {

    @Test
    public void cachedPagesAreServedOnTheDevice() throws Exception {
        String ip = BuildConfig.SERVER_HOST;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);

        AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        host.until("resource version 24", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalFileUtil.INSTANCE.getLocalResVersion() == 24;
            }
        });

        String page = "http://res-host.example/community/index.html";
        assertTrue(StubServer.push(10001, 12, JsonParser.parseString(
                "{\"add\":\"" + page + "?from=push\",\"title\":\"书友社区\",\"type\":1}")));
        CommWebActivity web = host.until(CommWebActivity.class, 5000);
        String local = shadowOf(Screen.webView(web)).getLastLoadedUrl();
        assertEquals("http://" + ip + ":18090/community/index.html?from=push", local);
        // the server's update, from the device
        assertEquals(get(page, false), get(local, true));
        // a bare percent sign in a path fails that request alone
        try {
            get("http://" + ip + ":18090/test/100%.html", true);
        } catch (java.io.IOException refused) {
        }
        // what the app brought in assets/res.zip, and what version 24 changed in it
        assertTrue(get("http://" + ip + ":18090/test/index.html", true).contains("资源包已就绪"));
        assertTrue(get("http://" + ip + ":18090/test/manifest.json", true).contains("社区页面已更新"));
    }

    /** A page straight from its host, or through the proxy the app's other hosts use. */
    private static String get(String url, boolean direct) throws Exception {
        URL u = new URL(url);
        URLConnection c = direct ? u.openConnection(Proxy.NO_PROXY) : u.openConnection();
        c.setReadTimeout(10000);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
