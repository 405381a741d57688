/*
 * Minimal web view surface: context, window token, posting runnables with optional delay, and
 * running JavaScript with a result callback.
 */
package com.talmero.booktime.comm;

import android.content.Context;
import android.os.IBinder;
import android.webkit.ValueCallback;

public interface IWebView {
	Context getContext();
	boolean post(Runnable runnable);
	boolean postDelayed(Runnable runnable, long delayMillis);
	IBinder getWindowToken();
	//执行js
	void evaluateJavascript(String value, final ValueCallback<String> resultCallback);

}
