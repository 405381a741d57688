/*
 * Sends user actions to the server over WebSocketUtil: location, follow, friend deletion,
 * blocking, friend requests and profile edits. Each method builds a parameter map and passes it
 * with a method name to WebSocketUtil.send. An anonymous WebSocketCallBack then handles the
 * answer, usually by parsing the reply as JSON and showing a toast when its result field equals
 * ok. Send errors are caught and printed in every method except sendLocation, where they propagate
 * to the caller.
 */
package com.talmero.booktime.comm.methods;

import android.content.Context;

import com.talmero.booktime.chatroom_v3.AddFriendActivity;
import com.talmero.booktime.comm.HardwareUtil;
import com.talmero.booktime.comm.Tips;
import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil {

	/**
	 * Sends nothing when HardwareUtil.getLocation returns null. Element 0 goes out as longitude
	 * and element 1 as latitude. Exceptions from reading the location or sending are thrown to the
	 * caller.
	 */
	public static void sendLocation(Context context) throws Exception {
		Double[] location = HardwareUtil.getLocation(context);
		if (location != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("longitude", location[0]);
			map.put("latitude", location[1]);
			// The address is always the fixed text 保密, not a looked-up address.
			map.put("address", "保密");
			String method = "setLocation";
			// Both callbacks are empty, so neither a timeout nor the reply has any effect.
			WebSocketUtil.send(method, map, new WebSocketCallBack() {
				@Override
				public void onSocketTimeOut(boolean hasConnection) {

				}

				@Override
				public void onSocketResult(String result2) {

				}
			});
		}
	}

	/**
	 * The guanzhu flag picks which toast appears when the reply's result is ok. Any other reply
	 * shows nothing, and a non-JSON reply only prints a trace.
	 */
	public static void sendGuanzhuRequest(Context context, int targetid, boolean guanzhu) {
		String method = "guanzhu";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("target", targetid);
		params.put("guanzhu", guanzhu);
		try {
			WebSocketUtil.send(method, params, new WebSocketCallBack() {
				@Override
				public void onSocketTimeOut(boolean hasConnection) {
					Tips.serverTimeOut(method);
				}

				@Override
				public void onSocketResult(String result2) {
					try {
						JSONObject result = new JSONObject(result2);
						if (result.optString("result").equals("ok")) {
							Tips.toast(guanzhu ? "关注成功" : "已取消关注");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success is judged by the presence of a data key, not by result equal to ok.
	 */
	public static void sendDeleteFriend(Context context, int mUserId, final int mFriendId) {
		String method = "deleteFriend";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("friendId", mFriendId);
		try {
			WebSocketUtil.send(method, params, new WebSocketCallBack() {
				@Override
				public void onSocketTimeOut(boolean hasConnection) {
					Tips.serverTimeOut(method);
				}

				@Override
				public void onSocketResult(String result2) {
					try {
						JSONObject result = new JSONObject(result2);
						if (result.has("data")) {
							Tips.toast("已删除好友");
							// The local friend row and message sort entry are removed only after
							// the server replies with data, so a timeout leaves local data
							// untouched.
							SQLUtil.deleteFriend(mFriendId);
							SQLUtil.deleteMessageSort(mUserId, mFriendId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Sends the id under the key target, as sendGuanzhuRequest does.
	 */
	public static void sendPingbiRequest(Context context, int targetid) {
		String method = "pingbi";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("target", targetid);
		try {
			WebSocketUtil.send(method, params, new WebSocketCallBack() {
				@Override
				public void onSocketTimeOut(boolean hasConnection) {
					Tips.serverTimeOut(method);
				}

				@Override
				public void onSocketResult(String result2) {
					try {
						JSONObject result = new JSONObject(result2);
						if (result.optString("result").equals("ok")) {
							Tips.toast("已屏蔽该用户");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendLaheiRequest(Context context, int targetid) {
		String method = "lahei";
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the id under targetId, unlike the target key used by the pingbi and guanzhu
		// requests.
		params.put("targetId", targetid);
		try {
			WebSocketUtil.send(method, params, new WebSocketCallBack() {
				@Override
				public void onSocketTimeOut(boolean hasConnection) {
					Tips.serverTimeOut(method);
				}

				@Override
				public void onSocketResult(String result2) {
					try {
						JSONObject result = new JSONObject(result2);
						if (result.optString("result").equals("ok")) {
							Tips.toast("已拉黑该用户");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any reply, whatever its content, shows the sent toast and finishes the calling activity. On
	 * a timeout the activity stays open.
	 */
	public static void sendFriendRequest(final AddFriendActivity context, int id, String attach, String remark,
			boolean guanzhu) {
		String method = "applyForFriend";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("targetId", id);
		params.put("attach", attach);
		params.put("remark", remark);
		params.put("guanzhu", guanzhu);
		try {
			WebSocketUtil.send(method, params, new WebSocketCallBack() {
				@Override
				public void onSocketTimeOut(boolean hasConnection) {
					Tips.serverTimeOut("applyForFriend");
				}

				@Override
				public void onSocketResult(String result) {
					Tips.toast("好友申请已发送");
					context.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes exactly one field per call. A non-null sex takes precedence and birth is ignored.
	 * Otherwise user_birth is sent with birth, even when birth is null. Example:
	 * updateUserInfo(ctx, 1, "x") sends key user_sex with value 1.
	 */
	public static void updateUserInfo(Context context, Integer sex, String birth) {
		String method = "modifyUserInfo";
		Map<String, Object> params = new HashMap<String, Object>();
		if (sex != null) {
			params.put("key", "user_sex");
			params.put("value", sex);
		} else {
			params.put("key", "user_birth");
			params.put("value", birth);
		}
		try {
			WebSocketUtil.send(method, params, new WebSocketCallBack() {
				// The timeout handler is empty, so the user gets no feedback when the server does
				// not answer.
				@Override
				public void onSocketTimeOut(boolean hasConnection) {

				}

				@Override
				public void onSocketResult(String result) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.optString("result").equals("ok")) {
							Tips.toast("设置成功");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
