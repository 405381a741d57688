package com.talmero.booktime;

import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the book-list and review tests do by hand beyond Screen: rows found by scrolling, taps in
 * rows and popups, long presses, typing into a field by its hint, touches for views that read
 * touches, and dragging a list to its end.
 */
public final class Hands {

    private Hands() {
    }

    /**
     * Taps the first shown view with that text, scrolling a list to it if need be, as Screen.tap
     * does; a list row it taps by its list.
     */
    public static void tap(AppHost host, String text) {
        View v = Screen.withText(host.top().getWindow().getDecorView(), text);
        if (v == null) {
            row(host, text);
            v = Screen.withText(host.top().getWindow().getDecorView(), text);
        }
        View target = v;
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

    /** Taps the view with that text in the popup window shown last and lets the app run. */
    public static void tapPopup(AppHost host, String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup == null || !popup.isShowing() ? null : Screen.withText(popup.getContentView(), text);
        if (v == null) {
            throw new AssertionError("no popup with \"" + text + "\"");
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.run(100);
    }

    /** Taps the view with that id in the list row that shows the text. */
    public static void tapIn(AppHost host, String rowText, int id) {
        View v = row(host, rowText).findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " in the row of \"" + rowText + "\"");
        }
        v.performClick();
        host.run(100);
    }

    /** Long-presses the list row that shows the text. */
    public static void longPress(AppHost host, String rowText) {
        View row = row(host, rowText);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
        host.run(100);
    }

    /** True when the screen in front shows the text, in view or further down one of its lists. */
    public static boolean has(AppHost host, String text) {
        try {
            return Screen.withText(host.top().getWindow().getDecorView(), text) != null || row(host, text) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The list row on the screen in front that shows the text, scrolling the lists to it. */
    public static View row(AppHost host, String text) {
        View decor = host.top().getWindow().getDecorView();
        View v = Screen.withText(decor, text);
        List<AdapterView<?>> lists = new ArrayList<>();
        lists(decor, lists);
        for (int i = 0; v == null && i < lists.size(); i++) {
            for (int pos = 0; v == null && pos < lists.get(i).getCount(); pos++) {
                lists.get(i).setSelection(pos);
                host.run(20);
                v = Screen.withText(decor, text);
            }
        }
        while (v != null && !(v.getParent() instanceof AdapterView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no row \"" + text + "\" on " + host.top() + ": " + Screen.texts(host.top()));
        }
        return v;
    }

    /** Types the text into the first shown field whose hint contains the given hint. */
    public static void type(AppHost host, String hint, String text) {
        EditText field = withHint(host.top().getWindow().getDecorView(), hint);
        if (field == null) {
            throw new AssertionError("no field \"" + hint + "\" on " + host.top());
        }
        field.requestFocus();
        field.setText(text);
        host.run(50);
    }

    private static EditText withHint(View root, String hint) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof EditText && String.valueOf(((EditText) root).getHint()).contains(hint)) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = withHint(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags the list with that id up with a finger until its last row shows, then lifts it. */
    public static void scrollToEnd(AppHost host, int listId) {
        AbsListView list = host.top().findViewById(listId);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() * 0.8f;
        long t = android.os.SystemClock.uptimeMillis();
        View decor = host.top().getWindow().getDecorView();
        finger(decor, MotionEvent.ACTION_DOWN, x, y, t);
        for (int i = 0; i < 100 && (i == 0 || !atEnd(list)); i++) {
            y -= list.getHeight() / 4f;
            t += 500;
            finger(decor, MotionEvent.ACTION_MOVE, x, y, t);
            host.run(10);
        }
        finger(decor, MotionEvent.ACTION_UP, x, y, t + 1000);
        host.run(100);
    }

    private static boolean atEnd(AbsListView list) {
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    private static void finger(View decor, int action, float x, float y, long time) {
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        decor.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Touches the centre of the view with that id as a finger does (down, then up, through the
     * window), for views that read touches rather than clicks, and lets the app run.
     */
    public static void touch(AppHost host, int id) {
        View v = host.top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + host.top());
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        View decor = host.top().getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        finger(decor, MotionEvent.ACTION_DOWN, x, y, now);
        finger(decor, MotionEvent.ACTION_UP, x, y, now);
        host.run(100);
    }

    private static void lists(View v, List<AdapterView<?>> out) {
        if (v instanceof AdapterView && v.isShown()) {
            out.add((AdapterView<?>) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

}
