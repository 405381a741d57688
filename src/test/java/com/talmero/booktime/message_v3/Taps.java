package com.talmero.booktime.message_v3;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talmero.booktime.AppHost;
import com.talmero.booktime.Screen;

import org.robolectric.RuntimeEnvironment;

/** What the social job tests add to Screen: list rows, touch-only buttons and the app's toasts. */
public final class Taps {

    private Taps() {
    }

    /** The list row (of a ListView or RecyclerView) on the screen in front that shows the text. */
    public static View row(AppHost host, String text) {
        View v = Screen.withText(host.top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + host.top() + ": " + Screen.texts(host.top()));
        }
        while (!(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the ListView row that shows the text and lets the app run. */
    public static void tapRow(AppHost host, String text) {
        View row = row(host, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.run(100);
    }

    /** Touches the view with that id through its parent, for buttons that answer touches there (title bar). */
    public static void touch(AppHost host, int id) {
        View v = host.top().findViewById(id);
        float x = v.getLeft() + v.getWidth() / 2f;
        float y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ((View) v.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) v.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        host.run(100);
    }

    /** Whether the app's own toast (Tips, a view of its own) showed this text. */
    public static boolean toasted(String text) {
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() != null && Screen.texts(t.getView()).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
