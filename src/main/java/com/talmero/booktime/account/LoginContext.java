package com.talmero.booktime.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talmero.booktime.components.value.GlobalValue;

/**
 * This class will first verify the user's login obtains and guide the user to
 * login when the user does not log in When the user logs in and executes intent
 * jump, the request is directly skipped.
 *
 */
public enum LoginContext {
	INSTANCE;
	// activity which need to jump to
	private Activity activity;
	// intent which the user will use
	private Intent intent;
	// this flag is to record the connection status
	private boolean netWorkLogin;
	private boolean hasBasicData = false;

	/**
	 * Starts the given intent if the user is logged in; otherwise caches the
	 * request and opens the login page.
	 */
	public synchronized void startActivity(Activity activity, Intent intent) {
		if (isLoginState()) {
			this.activity = null;
			this.intent = null;
			activity.startActivity(intent);
		} else {
			this.activity = activity;
			this.intent = intent;
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	public boolean tryLoginOperation(Activity activity) {
		if (isLoginState()) {
			return true;
		} else {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			return false;
		}
	}

	/*
	 * continue start an activity after the login is successful
	 */
	public void continueStartActivity() {
		if (intent != null) {
			// if have not logged in before to cache some activity jump request
			activity.startActivity(intent);
		}
	}

	/**
	 * clear the activity cached before
	 */
	public void clearStartActivityState() {
		this.intent = null;
	}

	/**
	 * Determine the login status is in the login status
	 */
	public synchronized boolean isLoginState() {
		String userPhone = GlobalValue.getValue("user_phone");
		boolean res = true;
		if (userPhone == null || userPhone.equals("") || userPhone.equals("未绑定"))
			res = false;
		return res;
	}

	/**
	 * Whether the login goes through the network
	 */
	public synchronized boolean isNetWorkLogin() {
		return netWorkLogin;
	}

	public synchronized void setNetWorkLogin(boolean netWorkLogin) {
		this.netWorkLogin = netWorkLogin;
	}

	/**
	 * Whether the basic data has been initialized
	 */
	public synchronized boolean hasBasicData() {
		return hasBasicData;
	}

	public synchronized void startLoginActivity(Context context,
			boolean switchAccount) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("switchAccount", switchAccount);
		context.startActivity(intent);
	}

}
