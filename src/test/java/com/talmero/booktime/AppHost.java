package com.talmero.booktime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talmero.booktime.comm.localfile.LocalFileUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Plays Android's part for the app under Robolectric: starts the launcher activity, creates the
 * activities and services the app starts (explicit or through the manifest's intent filters),
 * stacks activities, hands results back, destroys what finishes, and lets the main looper and
 * the clock run while the app's threads talk to stubs/server.
 */
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    /** The intent each activity that owes a result was started with, as its caller recorded it. */
    private final Map<Activity, Intent> requests = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private boolean keyboardShown;
    private int screenHeight;
    private Bitmap frame;
    /** Intents the app started that nothing in it answers (browser, installer, …). */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts stubs/server and the app from the manifest's launcher, as a user's launcher does. */
    public static AppHost launch() {
        StubServer.start();
        // a touchscreen the user has touched: windows open in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        AppHost host = new AppHost();
        // what Android hands a receiver that registers for connectivity: the current state
        host.app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(host.app.getPackageName());
        host.startActivity(main, null, -1);
        host.run(200);
        return host;
    }

    /** Starts the app for a user who signed in before: login reads the stored uid and sid. */
    public static AppHost launchAs(int uid, String sid) {
        LocalFileUtil.INSTANCE.writeFile("chat_storage_userinfo",
                "{\"userInfo\":{\"uid\":" + uid + ",\"sid\":\"" + sid + "\"}}");
        return launch();
    }

    /** Starts the app for 林晓舟 (10001) and waits until the server has signed them in. */
    public static AppHost signedIn() {
        AppHost host = launchAs(10001, "sb876e3");
        host.until(MainActivity.class, 20000);
        host.until("sign-in", 30000, () -> LocalFileUtil.INSTANCE.getWhoSendNewMessage() != null);
        host.run(300);
        return host;
    }

    /** Starts one screen as the app would with this intent (for screens reached by a push or link) and returns it. */
    public Activity open(Intent intent) {
        startActivity(intent, top(), -1);
        Activity started = top();
        run(200);
        return started;
    }

    /** The activity in front, or null. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity a = top();
        return type.isInstance(a) ? (T) a : null;
    }

    /** The running service of that class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> c = services.get(type.getName());
        return c == null ? null : (T) c.get();
    }

    /** Lets the app run for about this many milliseconds of real and virtual time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds; fails after the timeout. */
    public void until(String what, long timeoutMillis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + "; in front: " + top()
                            + (top() == null ? "" : " showing " + Screen.texts(top())));
                }
                step();
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until an activity of that class is in front and returns it. */
    public <T extends Activity> T until(final Class<T> type, long timeoutMillis) {
        until(type.getSimpleName(), timeoutMillis, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(type) != null;
            }
        });
        return top(type);
    }

    /** The back key on the screen in front. */
    public void back() {
        Activity a = top();
        if (a != null) {
            a.onBackPressed();
        }
        run(100);
    }

    private void step() {
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        keyboard();
        boolean changed = true;
        while (changed) {
            changed = false;
            IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                startActivity(next.intent, top(), next.requestCode);
                changed = true;
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            Intent stopped;
            while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> c = services.remove(stopped.getComponent().getClassName());
                if (c != null) {
                    c.destroy();
                }
                changed = true;
            }
            for (String cls : new ArrayList<>(services.keySet())) {
                // a service that stopped itself is destroyed, as Android does with a started one
                if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
                    services.remove(cls).destroy();
                    changed = true;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        drawFrame();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * When the app shows or hides the soft keyboard, the window in front loses or regains a
     * keyboard's height of its visible part, as the listeners of its layout see it.
     */
    private void keyboard() {
        boolean shown = shadowOf(app.getSystemService(InputMethodManager.class)).isSoftInputVisible();
        Activity a = top();
        if (shown == keyboardShown || a == null) {
            return;
        }
        keyboardShown = shown;
        Display display = ShadowDisplay.getDefaultDisplay();
        if (shown) {
            screenHeight = display.getHeight();
        }
        shadowOf(display).setHeight(shown ? screenHeight / 2 : screenHeight);
        a.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Draws the screen in front, as Android does each frame; drawing runs the views' scrolling
     * animations (page turns, drawers), which Robolectric never draws on its own.
     */
    private void drawFrame() {
        View decor = top() == null ? null : top().getWindow().getDecorView();
        if (decor == null || decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return;
        }
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
    }

    private void startActivity(Intent intent, Activity caller, int requestCode) {
        Intent request = intent;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && requestCodes.containsKey(caller)) {
            // the result goes back to whoever started the forwarding activity
            requestCode = requestCodes.get(caller);
            request = requests.get(caller);
            caller = callers.get(caller);
        }
        String cls = resolve(intent, true);
        if (cls == null) {
            outside.add(intent);
            return;
        }
        try {
            // as Android does: the screen in front pauses before the new one is created
            ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (previous != null) {
                previous.pause();
            }
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(cls), intent);
            stack.add(c);
            c.setup();
            if (requestCode >= 0 && caller != null) {
                requestCodes.put(c.get(), requestCode);
                callers.put(c.get(), caller);
                requests.put(c.get(), request);
            }
            if (previous != null && !previous.get().isFinishing()) {
                previous.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> c = stack.remove(index);
        Activity a = c.get();
        boolean wasTop = index == stack.size();
        c.pause();
        Integer requestCode = requestCodes.remove(a);
        Activity caller = callers.remove(a);
        Intent request = requests.remove(a);
        if (requestCode != null && caller != null && !caller.isDestroyed()) {
            shadowOf(caller).receiveResult(request, shadowOf(a).getResultCode(),
                    shadowOf(a).getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
            if (!under.get().isFinishing()) {
                // as Android does: the stopped screen below restarts before the finished one stops
                under.restart().resume();
            }
        }
        c.stop().destroy();
    }

    private void startService(Intent intent) {
        String cls = resolve(intent, false);
        if (cls == null) {
            outside.add(intent);
            return;
        }
        ServiceController<? extends Service> c = services.get(cls);
        try {
            if (c == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(cls);
                c = Robolectric.buildService(type, intent).create();
                services.put(cls, c);
            }
            c.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private String resolve(Intent intent, boolean activity) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            return component.getClassName();
        }
        ResolveInfo info = activity ? app.getPackageManager().resolveActivity(intent, 0)
                : app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return null;
        }
        return activity ? info.activityInfo.name : info.serviceInfo.name;
    }
}
