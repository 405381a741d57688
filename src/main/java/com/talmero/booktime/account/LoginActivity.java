/*
 * Runs the phone-number login screen. The user enters a phone number and requests an SMS code over
 * HTTP on a background thread, while a 60-second countdown blocks re-requests. Once the code is
 * verified, doBind sends loginByPhone over the web socket, and onPhoneLoginResult picks a path. A
 * new bind does a quick login and then opens Login2Activity. A returning user does a quick login,
 * or, if the user id changed, local tables are wiped and the full login resyncs friends and
 * message sorts. Most paths end in handler's LOGIN_SUCCESS, which loads user config, posts
 * UserAccountLoginEvent and finishes.
 */
package com.talmero.booktime.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talmero.booktime.AppActivity;
import com.talmero.booktime.R;
import com.talmero.booktime.account.event.UserAccountLoginEvent;
import com.talmero.booktime.comm.AppTitleBar;
import com.talmero.booktime.comm.HardwareUtil;
import com.talmero.booktime.comm.MyConfig;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.http.HttpConnectionUtil;
import com.talmero.booktime.comm.localfile.LocalFileUtil;
import com.talmero.booktime.comm.methods.RequestUtil;
import com.talmero.booktime.comm.methods.SQLUtil;
import com.talmero.booktime.comm.parser.JsonParser;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.components.value.GlobalValue;
import com.talmero.booktime.entity.po.Friend;
import com.talmero.booktime.entity.po.MessageSort;
import com.reyun.tracking.sdk.Tracking;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppActivity implements View.OnClickListener{

	/**
	 * Message codes for handler; handleMessage acts only on LOGIN_SUCCESS, and every other value
	 * falls to its default branch.
	 */
	private static final int	LOGIN_SUCCESS	= 0;
	private static final int	LOGIN_ERROR		= 1;
	private static final int LOGIN_OTHER = 2;
	EditText phoneNumberView;
	EditText checkView;
	Button checkBtn;
	Button loginButton;
	TextView textViewProtocol;
	CheckBox checkBoxProtocol;
	/**
	 * Set from the "switchAccount" intent extra, which LoginContext.startLoginActivity supplies.
	 * When true, a "bindok" result skips the first-bind path and goes through the user-id
	 * comparison instead.
	 */
	boolean switchAccount = false;
	/**
	 * True while downTimer runs. The phone TextWatcher checks it so that typing a valid number
	 * cannot re-enable checkBtn mid-countdown; downTimer.onFinish clears it.
	 */
	private boolean timerWaiting = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Defaults to false when the extra is absent, as when the activity is opened directly.
		switchAccount = getIntent().getBooleanExtra("switchAccount", false);
		initTitleBar();

		init();


	}

	private void initTitleBar(){
		setTitle("手机号快捷登录");
		getAppTitleBar().showBackBtn();
		getAppTitleBar().setOnBtnClickListener(new AppTitleBar.OnBtnClickListener() {

			@Override
			public void onClick(View btn) {
				switch (btn.getId()) {
				case R.id.title_bar_btn_back:
					finish();
					break;

				default:
					break;
				}
			}
		});
	}

	/*
	 * Handler that completes the login flow and closes the activity
	 */
	Handler	handler	= new Handler() {

		// This is the common end point of the full-login chain. It is reached from
		// checkNewMesssage, from a getFriendsDetail timeout, and from onActivityResult with
		// request code 501.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_SUCCESS:
				// User config is loaded before the login event is posted, so subscribers are
				// notified only after this call returns.
				MyConfig.INSTANCE.loadUserConfig();// When login success, load
				// user configure.
				EventBus.getDefault().post(new UserAccountLoginEvent());
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * initialize view of LoginActivity
	 */
	private void init() {

		// initialize views from the layout
		phoneNumberView = (EditText) findViewById(R.id.login_phoneNumber);
		checkView = (EditText) findViewById(R.id.login_check_number);
		checkBtn = (Button) findViewById(R.id.login_check_number_btn);
		loginButton = (Button) findViewById(R.id.login_loginButton);
		textViewProtocol = (TextView) findViewById(R.id.text_protocal);
		checkBoxProtocol = (CheckBox) findViewById(R.id.checkbox_read);

		textViewProtocol.setOnClickListener(this);

		// The code button starts disabled and is enabled by the phone TextWatcher once
		// validatePhone passes.
		checkBtn.setClickable(false);
		checkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order: phone format first, then whether the number equals the
				// stored user_phone.
				if (validatePhone() == false) {
					Tips.toast("请正确填写手机号");
				} else if (isLoginUser()) {
					Tips.toast("该用户已登录");
				} else {
					// 获取验证码
					new Thread(new Runnable() {
						public void run() {
							// The HTTP call runs off the main thread; every outcome is posted to
							// handler so toasts and timer changes happen on the main thread.
							try {
								String re = HttpConnectionUtil.requestGet("http://www.sms-service.example/book.php/Home/Sms/sendAliSms?mobile=" + phoneNumberView.getText().toString(), null);	
								// Only an exact "OK" body counts as sent; any other body,
								// including null, gets the too-frequent message.
								if(re != null && re.equals("OK"))
									handler.post(new Tips.ToastRunnable("验证码已发送"));
								else
									handler.post(new Tips.ToastRunnable("获取验证码过于频繁，请稍后重试"));
							} catch (Exception e) {
								// CountDownTimer.cancel does not call onFinish, so it is invoked
								// by hand to restore the button text and clickability and to clear
								// timerWaiting at once.
								handler.post(new Tips.ToastRunnable("获取验证码失败，请稍后重试"));
								handler.post(new Runnable() {
									public void run() {
										downTimer.cancel();
										downTimer.onFinish();
									}
								});
							}
						}
					}).start();
					
					// These steps run immediately, without waiting for the request. The button is
					// locked and the countdown starts, and timerWaiting stops the TextWatcher from
					// unlocking it early.
					checkBtn.setBackgroundResource(R.drawable.btn_login_default);
					checkBtn.setClickable(false);
					downTimer.start();
					timerWaiting = true;
				}
			}
		});

		phoneNumberView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This only ever enables the button. A number edited to invalid leaves it
				// clickable, but the click handler validates again.
				if (validatePhone() && timerWaiting==false) {
					checkBtn
					.setBackgroundResource(R.drawable.btn_binding);
					checkBtn.setClickable(true);
				}
			}
		});
		// The login button starts disabled until validateCheck passes in the code field's watcher;
		// onClick still re-validates both fields.
		loginButton.setClickable(false);
		checkView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (validateCheck()) {
					loginButton.setBackgroundResource(R.drawable.btn_binding);
					loginButton.setClickable(true);
				}
			}
		});
		loginButton.setOnClickListener(this);
	}

	/**
	 * Runs on the main thread through runnableUi after the SMS code is verified. The code is sent
	 * as an Integer, so leading zeros are dropped: "013579" is sent as 13579.
	 */
	private void doBind() {

		final String phoneNo = phoneNumberView.getText().toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", Long.parseLong(phoneNo));
		params.put("uuid", HardwareUtil.getUniqueCode(getApplication()));
		params.put("sn", Integer.parseInt(checkView.getText().toString()));
		try {
			// A timeout is routed to dealSocketTimeOut with the request name. A result goes to
			// onPhoneLoginResult together with the phone number captured above.
			sendRequest("loginByPhone", params, new WebSocketCallBack() {
				public void onSocketTimeOut(boolean isOpen){
					dealSocketTimeOut("loginByPhone");
				};

				public void onSocketResult(String result) {
					onPhoneLoginResult(result, phoneNo);
				}
			});
		} catch (Exception e) {
			Tips.toast("登录失败，请稍后重试");
		}
	}

	private void onPhoneLoginResult(String result, String phoneNo) {

		try {
			// The first and last characters are dropped before parsing. For example,
			// [{"result":"bindok"}] becomes {"result":"bindok"}.
			result = result.substring(1, result.length() - 1);
			JSONObject jo = new JSONObject(result);
			// A first bind that is not an account switch does a quick login and then moves on to
			// Login2Activity. The TalkingData register call falls back to the typed number when
			// the response has no phone.
			if (jo.getString("result").equals("bindok") && !switchAccount) {
				doLoginServerOnlyLogin(true);
				TCAgent.onRegister(jo.optString("uid"), TDAccount.AccountType.TYPE1, jo.optString("phone", phoneNo));
			} else {             
				// Local data is kept only if the stored user_id parses and equals the returned
				// uid. Stored "42" with uid 42 gives a quick login. Uid 57, a missing uid (read as
				// -1) or an unparsable stored id wipes the friend, message-sort and message tables
				// and runs the full login.
				boolean needErase = false;
				try {
					int oldId = Integer.parseInt(GlobalValue.getValue("user_id"));
					if(oldId != jo.optInt("uid", -1))
						needErase = true;
				} catch (NumberFormatException nfe) {
					needErase = true;
				}

				if(!needErase) 
					doLoginServerOnlyLogin(false);
				else {
					SQLUtil.emptyFriend();
					SQLUtil.emptyMessageSort();
					SQLUtil.emptyMessage();
					doLoginServerCompletely();
				}

			}
			// report login success to tracking; only a success names the account
			if (jo.has("uid")) {
				Tracking.setLoginSuccessBusiness(phoneNo);
			}
		} catch (Exception e) {
			// Any failure here, whether from parsing, JSON or a login call throwing, ends in the
			// same generic failure toast.
			Tips.toast("登录失败，请稍后重试");
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages and runnables keeps LOGIN_SUCCESS and queued toasts from
		// running after destroy. Cancelling the timer stops onTick from writing to checkBtn.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		downTimer.cancel();
	}

	/**
	 * Accepts exactly 11 characters starting with '1' that parse as a Long. "13800000000" passes;
	 * "1380000000a" fails the parse.
	 */
	private boolean validatePhone() {
		String phoneString = phoneNumberView.getText().toString();
		if (phoneString.equals("") || !phoneString.startsWith("1") || phoneString.toCharArray().length != 11) {
			return false;
		}
		try {
			Long.valueOf(phoneString);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}
	
	/**
	 * Exact string match against the stored user_phone.
	 */
	private boolean isLoginUser() {
		String phoneString = phoneNumberView.getText().toString();
		if (phoneString.equals(GlobalValue.getValue("user_phone")))
			return true;
		else
			return false;
	}

	/**
	 * Accepts exactly 6 characters that parse as an Integer, so "000123" passes.
	 */
	private boolean validateCheck() {
		String checkString = checkView.getText().toString();
		if (checkString.equals("") || checkString.toCharArray().length != 6) {
			return false;
		}
		try {
			Integer.valueOf(checkString);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	// If gotoNextPage is true, open Login2Activity after login;
	// otherwise post the login event and close this page
	private void doLoginServerOnlyLogin(final boolean gotoNextPage) throws Exception {
		// uid and sid come from the local user-info file. A missing key makes getInt or getString
		// throw, which propagates to the caller's catch.
		String url = "login";
		Map<String, Object> params = new HashMap<String, Object>();

		JSONObject userInfo = LocalFileUtil.INSTANCE.getUserInfo();

		params.put("uid", userInfo.getInt("uid"));
		params.put("sid", userInfo.getString("sid"));		
		sendRequest(url, params, new WebSocketCallBack() {
			public void onSocketTimeOut(boolean isOpen){
				dealSocketTimeOut("login");
			};

			// On a non-null result, the socket is marked logged in and the result is stored as
			// user info. The page then either opens Login2Activity with code 501, matched in
			// onActivityResult, or posts the event and finishes here, bypassing handler and
			// loadUserConfig.
			public void onSocketResult(String result) {
				if(result != null) {
					WebSocketUtil.setLoginOK(true);
					LocalFileUtil.INSTANCE.writeFile("chat_storage_userinfo", result);
					Tips.toast("登录成功");
					if(gotoNextPage) {
						Intent intent = new Intent(LoginActivity.this, Login2Activity.class);
						startActivityForResult(intent,501);
					}
					else {
						EventBus.getDefault().post(new UserAccountLoginEvent());
						finish();
					}
				} else {
					Tips.toast("登陆异常，请稍后重试");
				}
			}
		});		
	}

	/**
	 * Sends the same request as the quick login, but the result goes to onLoginResult, which
	 * rebuilds friend data before completing.
	 */
	private void doLoginServerCompletely() throws Exception {
		String url = "login";
		Map<String, Object> params = new HashMap<String, Object>();

		JSONObject userInfo = LocalFileUtil.INSTANCE.getUserInfo();

		params.put("uid", userInfo.getInt("uid"));
		params.put("sid", userInfo.getString("sid"));		
		sendRequest(url, params, new WebSocketCallBack() {
			public void onSocketTimeOut(boolean isOpen){
				dealSocketTimeOut("login");
			};

			public void onSocketResult(String result) {
				onLoginResult(result);
			}
		});
	}

	/**
	 * Each remote friend id without a local row is added as needing info, and the full id array is
	 * then passed to deleteFriendHadBeenDeleted. The finally block keeps the chain going even when
	 * this sync throws.
	 */
	private void onLoginResult(String result) {
		if (result != null) {
			WebSocketUtil.setLoginOK(true);
			LocalFileUtil.INSTANCE.writeFile("chat_storage_userinfo", result);
			Tips.toast("登录成功");
			try {
				JSONArray array = LocalFileUtil.INSTANCE.getUserFriendsId();
				int[] remoteIds = new int[array.length()];
				for (int i = 0; i < array.length(); ++i) {
					int id = array.getInt(i);
					remoteIds[i] = id;
					Friend f = SQLUtil.getFriendById(id);
					// A Friend whose userId is 0 is treated as having no stored row.
					if(f.getUserId()==0) {
						SQLUtil.addFriendNeedsInfo(id);
					}
				}
				SQLUtil.deleteFriendHadBeenDeleted(remoteIds);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sendLocation();
				getFriendData();
			}
		} else {
			Tips.toast("登陆异常，请稍后重试");
		}
	}
	
	/**
	 * If no friend needs details, the chain goes straight to checkNewMesssage. On a timeout it
	 * skips the message check and completes the login; on a result it updates each friend and then
	 * checks messages.
	 */
	private void getFriendData() {
		try {
			List<Friend> exist = SQLUtil.getFriendsNeedsInfo();
			if (exist.size() == 0) {
				checkNewMesssage();
			} else {
				StringBuilder sb = new StringBuilder();
				for (Friend fr : exist) {
					sb.append(fr.getUserId()).append(",");
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Drops the trailing comma. Ids 3, 7 and 12 become "3,7,12". The list is non-empty
				// here, so the builder holds at least two characters.
				map.put("friendsId", sb.toString().substring(0, sb.toString().length()-1));
				sendRequest("getFriendsDetail", map, new WebSocketCallBack() {
					public void onSocketTimeOut(boolean isOpen){
						Tips.serverTimeOut("getFriendsDetail");
						handler.sendEmptyMessage(LOGIN_SUCCESS);
					};
					
					@Override
					public void onSocketResult(String result) {
						try {
							List<Friend> exist = JsonParser.json2FriendPoList(result);
							for (Friend fr : exist) {
								SQLUtil.updateFriend(fr);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							checkNewMesssage();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each sender of new messages, upserts a MessageSort filled from the local friend row with
	 * needsInfo 1. The finally block always sends LOGIN_SUCCESS.
	 */
	private void checkNewMesssage() {
		try {
			JSONArray array = LocalFileUtil.INSTANCE.getWhoSendNewMessage();
			for (int i = 0; i < array.length(); ++i) {
				int uid = array.getInt(i);
				Friend f = SQLUtil.getFriendById(uid);
				MessageSort ms = new MessageSort();
				ms.setWhoId(uid);
				ms.setShowImg(f.getUserImg());
				ms.setWhoName(f.getUserName());
				ms.setNeedsInfo(1);
				SQLUtil.insertOrUpdateMessageSort(ms);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			handler.sendEmptyMessage(LOGIN_SUCCESS);
		}
	}
	
	/**
	 * Failures are only logged, so the login chain continues.
	 */
	private void sendLocation() {
		try {
			RequestUtil.sendLocation(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Only request 501 with RESULT_OK completes the login; any other result leaves this page open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 501 && resultCode == RESULT_OK)
			handler.sendEmptyMessage(LOGIN_SUCCESS);
	};

	/**
	 * Counts down 60 seconds in 1-second ticks. Integer division sets the label, so 59999 ms shows
	 * 59.
	 */
	private CountDownTimer downTimer = new CountDownTimer(60*1000, 1*1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			checkBtn.setText(millisUntilFinished/1000+"秒");
		}

		@Override
		public void onFinish() {
			// Also called by hand from the SMS failure path.
			checkBtn.setText("重新发送");
			checkBtn.setBackgroundResource(R.drawable.btn_binding);
			checkBtn.setClickable(true);
			timerWaiting = false;
		}
	};

	/**
	 * Posted to handler from the verification thread so that doBind runs on the main thread.
	 */
	Runnable runnableUi=new Runnable(){
		@Override
		public void run() {
			doBind();
		}
	};
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_protocal:
			// jump to protocal view
			Intent intent = new Intent(getActivityContext(), RegisterProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.login_loginButton:
			// login with phone number and check number
			if(!checkBoxProtocol.isChecked()) {
				Tips.toast("请先阅读并同意用户协议");
				return;
			}

			// Both fields are re-validated. The code is then checked over HTTP off the main
			// thread, and only an exact "OK" body leads to doBind.
			if (validatePhone() == true && validateCheck() == true) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String phoneString = phoneNumberView.getText().toString();
							String checkString = checkView.getText().toString();
							String re = HttpConnectionUtil.requestGet("http://www.sms-service.example/book.php/Home/Sms/verifyCode?mobile=" +  phoneString + "&code=" + checkString, null);
							//服务器的返回数据
							
							if(re!=null&&re.equals("OK"))
							{
								handler.post(runnableUi);
							}
							else
							{
								handler.post(new Tips.ToastRunnable("请正确填写验证码"));
							}
						} catch (Exception e) {
							handler.post(new Tips.ToastRunnable("认证失败，请稍后重试"));
						}
					}
				}).start();

			} else {
				Tips.toast("请正确填写手机号或验证码");
			}

			break;
		}

	}
}
