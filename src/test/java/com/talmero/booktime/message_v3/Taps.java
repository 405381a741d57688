package com.talmero.booktime.message_v3;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.MainActivity;
import com.talmero.booktime.Screen;
import com.talmero.booktime.comm.localfile.LocalFileUtil;

import java.util.ArrayList;
import java.util.List;

/** What the social job tests add to AppHost and Screen: waiting for sign-in, finding a row, scrolling to a list's end. */
public final class Taps {

    private Taps() {
    }

    /** Starts the app for 林晓舟 (10001) and waits until the server has signed them in. */
    public static AppHost signedIn() {
        // a touchscreen the user has touched: windows open in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AppHost host = AppHost.launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        host.until("sign-in", 30000, () -> LocalFileUtil.INSTANCE.getWhoSendNewMessage() != null);
        host.run(300);
        return host;
    }

    /**
     * The list row (of a ListView or RecyclerView) on the screen in front that shows the text,
     * scrolling the screen's ListViews to it when it is out of sight.
     */
    public static View row(AppHost host, String text) {
        View decor = host.top().getWindow().getDecorView();
        View v = Screen.withText(decor, text);
        List<AbsListView> lists = new ArrayList<>();
        lists(decor, lists);
        for (int i = 0; v == null && i < lists.size(); i++) {
            for (int pos = 0; v == null && pos < lists.get(i).getCount(); pos++) {
                lists.get(i).setSelection(pos);
                host.run(20);
                v = Screen.withText(decor, text);
            }
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + host.top() + ": " + Screen.texts(host.top()));
        }
        while (!(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void lists(View v, List<AbsListView> out) {
        if (v instanceof AbsListView && v.isShown()) {
            out.add((AbsListView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            lists(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Drags the list up with a finger until its last row shows, then lifts the finger. */
    public static void scrollToEnd(AppHost host, AbsListView list) {
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 50 && !atEnd(list); i++) {
            y -= list.getHeight() / 4f;
            t += 500;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            host.run(10);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t + 1000, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        host.run(100);
    }

    private static boolean atEnd(AbsListView list) {
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
