package com.talmero.booktime;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/**
 * What a user does beyond Screen's taps: taps that reach list rows and views in dialogs and
 * popups, long presses on rows, touches on views whose parent routes touches, drags, and the
 * text of the latest toast.
 */
public final class Gestures {

    private Gestures() {
    }

    /** Taps the first shown view with that text on the screen in front, a list row by its list. */
    public static void tap(AppHost host, String text) {
        tap(host, host.top().getWindow().getDecorView(), text);
    }

    /** The same under another root: a dialog's or a popup's view. */
    public static void tap(AppHost host, View root, String text) {
        View target = Screen.withText(root, text);
        if (target == null) {
            throw new AssertionError("no \"" + text + "\" on " + host.top() + ": " + Screen.texts(root));
        }
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int pos = list.getPositionForView(target);
                list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
                host.run(100);
                return;
            }
            target = (View) target.getParent();
        }
        target.performClick();
        host.run(100);
    }

    /** Long-presses the row of a list that shows that text and lets the app run. */
    public static void longPress(AppHost host, AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.withText(list.getChildAt(i), text) != null) {
                int pos = list.getFirstVisiblePosition() + i;
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
                host.run(100);
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\": " + Screen.texts(list));
    }

    /**
     * Touches the view with that id where it lies in its parent, for parents that route touches
     * themselves (the title bar's right buttons), and lets the app run.
     */
    public static void touch(AppHost host, int id) {
        View v = host.top().findViewById(id);
        ViewGroup parent = (ViewGroup) v.getParent();
        float x = v.getLeft() + v.getWidth() / 2f;
        float y = v.getTop() + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(100);
    }

    /** Drags a finger over the view by dy pixels (down when positive) and lets the app run. */
    public static void drag(AppHost host, View v, float dy) {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        host.run(300);
    }

    /** The text of the latest toast, also of one that shows its own view (Tips), or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        return t.getView() == null ? ShadowToast.getTextOfLatestToast() : String.join("", Screen.texts(t.getView()));
    }
}
