package com.talmero.booktime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Reads and taps what a screen shows, as a user would. */
public final class Screen {

    private Screen() {
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first shown view under root whose text contains the given text, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the first shown view with that text (or its nearest clickable parent) and lets the app run. */
    public static void tap(AppHost host, String text) {
        tap(host, host.top().getWindow().getDecorView(), text);
    }

    /** Taps the first shown view with that text under root (or its nearest clickable parent). */
    public static void tap(AppHost host, View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + host.top() + ": " + texts(root));
        }
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                // a list row: the list reports the item click
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                host.run(100);
                return;
            }
            target = (View) target.getParent();
        }
        target.performClick();
        host.run(100);
    }

    /** Taps the view with that id on the screen in front and lets the app run. */
    public static void tap(AppHost host, int id) {
        View v = host.top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + host.top());
        }
        v.performClick();
        host.run(100);
    }

    /** A finger put down on the middle of the view and lifted, as the screen in front receives it. */
    public static void touch(AppHost host, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = host.top().getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(100);
    }

    /** A finger dragged down (dy > 0, pull to refresh) or up (dy < 0) over the view, then lifted. */
    public static void drag(AppHost host, View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        host.run(100);
    }

    /** Scrolls the list from its top down to its end, collecting the texts shown on the way. */
    public static List<String> scrollThrough(AppHost host, View list) {
        scrollToTop(host, list);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            seen.addAll(texts(list));
            if (!list.canScrollVertically(1)) {
                break;
            }
            scroll(list, list.getHeight() / 2);
            host.run(50);
        }
        return seen;
    }

    /** Scrolls the list to its end and pulls it up there: the next page loads. */
    public static void loadMore(AppHost host, View list) {
        scrollThrough(host, list);
        drag(host, (View) list.getParent(), -400);
    }

    /** Scrolls the list from its top until a view with the text shows near its top, and returns that view. */
    public static TextView scrollTo(AppHost host, View list, String text) {
        scrollToTop(host, list);
        for (int i = 0; i < 100; i++) {
            TextView found = withText(list, text);
            if (found != null) {
                // brought up to the top of the list, so what follows it shows too
                int[] at = new int[2];
                int[] top = new int[2];
                found.getLocationInWindow(at);
                list.getLocationInWindow(top);
                scroll(list, at[1] - top[1]);
                host.run(50);
                return withText(list, text);
            }
            if (!list.canScrollVertically(1)) {
                break;
            }
            scroll(list, list.getHeight() / 3);
            host.run(50);
        }
        throw new AssertionError("no \"" + text + "\" in the list: " + texts(list));
    }

    public static void scrollToTop(AppHost host, View list) {
        for (int i = 0; i < 100 && list.canScrollVertically(-1); i++) {
            scroll(list, -Math.max(list.getHeight(), 1000));
            host.run(20);
        }
    }

    private static void scroll(View list, int dy) {
        if (list instanceof AbsListView) {
            ((AbsListView) list).scrollListBy(dy);
        } else {
            list.scrollBy(0, dy);
        }
    }

    /** Plays the web engine: each web view on the screen in front reports its page fully loaded. */
    public static void pagesLoaded(AppHost host) {
        List<WebView> views = new ArrayList<>();
        webViews(host.top().getWindow().getDecorView(), views);
        for (WebView w : views) {
            WebChromeClient client = shadowOf(w).getWebChromeClient();
            if (client != null) {
                client.onProgressChanged(w, 100);
            }
        }
        host.run(100);
    }

    private static void webViews(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                webViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** True when the toast shown last reads the text. */
    public static boolean toasted(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast())
                || toast.getView() != null && withText(toast.getView(), text) != null);
    }

    /** Taps the view with that text in the popup window shown last. */
    public static void tapInPopup(AppHost host, String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup == null || !popup.isShowing() ? null : withText(popup.getContentView(), text);
        if (v == null) {
            throw new AssertionError("no popup with \"" + text + "\"");
        }
        v.performClick();
        host.run(100);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
