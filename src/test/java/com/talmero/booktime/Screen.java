package com.talmero.booktime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Reads and taps what a screen shows, as a user would. */
public final class Screen {

    private Screen() {
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, false);
        return out;
    }

    /** The texts of the TextViews that lie on the screen (laid out, not scrolled or paged away). */
    public static List<String> onScreen(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out, true);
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

    /**
     * Taps the first shown view with that text on the screen in front (or its nearest clickable
     * parent, a list row by its list), scrolling a list to it if need be, and lets the app run.
     */
    public static void tap(AppHost host, String text) {
        if (withText(host.top().getWindow().getDecorView(), text) == null) {
            row(host, text);
        }
        tap(host, host.top().getWindow().getDecorView(), text);
    }

    /** The same under another root: a dialog's or a popup's view. */
    public static void tap(AppHost host, View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + host.top() + ": " + texts(root));
        }
        tap(host, v);
    }

    /**
     * The texts of every row of a list (AbsListView or RecyclerView), one string per row, also
     * of rows scrolled out of sight: what the user sees when scrolling through it.
     */
    @SuppressWarnings("unchecked")
    public static List<String> rows(View list) {
        List<String> out = new ArrayList<>();
        if (list instanceof AbsListView) {
            Adapter a = ((AbsListView) list).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                out.add(String.join(" ", texts(a.getView(i, null, (ViewGroup) list))));
            }
        } else {
            RecyclerView r = (RecyclerView) list;
            RecyclerView.Adapter a = r.getAdapter();
            for (int i = 0; i < a.getItemCount(); i++) {
                RecyclerView.ViewHolder h = a.createViewHolder(r, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                out.add(String.join(" ", texts(h.itemView)));
            }
        }
        return out;
    }

    /** Taps the row of the list that shows the text, as a finger on it would, and lets the app run. */
    public static void tapRow(AppHost host, AbsListView list, String text) {
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (withText(row, text) != null) {
                if (!row.hasOnClickListeners() || !row.performClick()) {
                    list.performItemClick(row, i, a.getItemId(i));
                }
                host.run(100);
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + rows(list));
    }

    /** The view of the shown fragment of that class on the activity (or inside its fragments), or null. */
    public static View fragmentView(Activity activity, Class<?> type) {
        return fragmentView(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static View fragmentView(android.support.v4.app.FragmentManager fm, Class<?> type) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            View v = type.isInstance(f) ? f.getView() : fragmentView(f.getChildFragmentManager(), type);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The first WebView on the screen, or null. */
    public static WebView webView(Activity activity) {
        return webView(activity.getWindow().getDecorView());
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The text of the latest toast (the app's toasts are views of their own), or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : t.getView() == null ? ShadowToast.getTextOfLatestToast() : String.join(" ", texts(t.getView()));
    }

    /** Taps the view (or its nearest clickable parent, a list row by its list) and lets the app run. */
    public static void tap(AppHost host, View v) {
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

    /** Touches the view with that id on the screen in front, for views that read touches rather than clicks. */
    public static void touch(AppHost host, int id) {
        View v = host.top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + host.top());
        }
        touch(host, v);
    }

    /** Touches the screen in the middle of the view (down, then up) and lets the app run. */
    public static void touch(AppHost host, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        host.run(100);
    }

    /** Drags a finger from the middle of the view by dy pixels (positive pulls down) and lets go. */
    public static void drag(AppHost host, View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        float[] ys = {y, y + Math.signum(dy) * 30, y + dy / 2f, y + dy, y + dy};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        host.run(500);
    }

    /**
     * Plays the page's side of a WebView: fetches the URL it last loaded (through the proxy, as the
     * WebView would), reports the page loaded and returns the page's HTML.
     */
    public static String loadPage(AppHost host, WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            String html = s.useDelimiter("\\A").hasNext() ? s.next() : "";
            if (shadowOf(web).getWebChromeClient() != null) {
                shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            }
            host.run(300);
            return html;
        } catch (java.io.IOException e) {
            throw new AssertionError("page " + url + " did not load", e);
        }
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

    /**
     * Draws the screen in front into a PNG file (needs @GraphicsMode(NATIVE)): the decor view is
     * measured and laid out at the display's size, then drawn into a bitmap.
     */
    public static void png(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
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
                found = withText(list, text);
                if (found != null) {
                    return found;
                }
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

    /** Taps the view with that text (or its nearest clickable parent) in the popup window shown last. */
    public static void tapInPopup(AppHost host, String text) {
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup == null || !popup.isShowing() ? null : withText(popup.getContentView(), text);
        if (v == null) {
            throw new AssertionError("no popup with \"" + text + "\"");
        }
        tap(host, v);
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
            return withText(host.top().getWindow().getDecorView(), text) != null || row(host, text) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    /**
     * The list row (of a ListView or RecyclerView) on the screen in front that shows the text,
     * scrolling the screen's lists to it when it is out of sight.
     */
    public static View row(AppHost host, String text) {
        View decor = host.top().getWindow().getDecorView();
        View v = withText(decor, text);
        List<AdapterView<?>> lists = new ArrayList<>();
        lists(decor, lists);
        for (int i = 0; v == null && i < lists.size(); i++) {
            for (int pos = 0; v == null && pos < lists.get(i).getCount(); pos++) {
                lists.get(i).setSelection(pos);
                host.run(20);
                v = withText(decor, text);
            }
        }
        while (v != null && !(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no row \"" + text + "\" on " + host.top() + ": " + texts(host.top()));
        }
        return v;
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
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = withHint(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags the list up with a finger (through its window) until its last row shows, then lifts it. */
    public static void scrollToEnd(AppHost host, AbsListView list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        View decor = list.getRootView();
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

    private static void collect(View v, List<String> out, boolean onScreen) {
        if (v.getVisibility() != View.VISIBLE || (onScreen && !v.getGlobalVisibleRect(new Rect()))) {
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
                collect(group.getChildAt(i), out, onScreen);
            }
        }
    }
}
