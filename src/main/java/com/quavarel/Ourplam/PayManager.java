/*
 * Static bridge between game code and the installed Payments adapter. setPay stores the activity
 * and the adapter and starts the SDK. The forwarding methods then post each call onto the
 * activity's UI thread, and silently drop it while either field is null. The native declarations
 * carry results back to game code, for example toLoginSucced after a channel login.
 */
package com.quavarel.Ourplam;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quavarel.Ourplam.GameMain.ChannelActivity;

public class PayManager {

	private static Activity m_Activity = null;

	private static Payments pay = null;

	public static void CallBackLogin(final String callBackStr) {
		// Both fields stay null until setPay runs, so calls made earlier are dropped without
		// error. Each forwarding method below uses the same guard.
		if (m_Activity != null && pay != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pay.CallBackLogin(callBackStr);
				}
			});
		}
	}

	/**
	 * 进入用户中心
	 */
	public static void EnterUserCenter() {
		if (m_Activity != null && pay != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pay.EnterUserCenter();
				}
			});
		}
	}

	public static native void ExitUser();

	// 登录成功
	public static void LoginSucced(final String roleid, final String serverid) {
		if (m_Activity != null && pay != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pay.LoginSucced(roleid, serverid);
				}
			});
		}
	}

	public static native void RunCoutem(final String command);

	/**
	 * Java entry point for the native RunCoutem. It has no guard and runs on the caller's thread.
	 */
	public static void RunCoutems(final String command) {
		RunCoutem(command);
	}

	public static void RunCustomeMethod(final String endarg) {
		if (m_Activity != null && pay != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pay.RunCustomeMethod(endarg);
				}
			});
		}
	}

	/**
	 * 退出SDK管理
	 */
	public static void SDKExit() {
		if (m_Activity != null && pay != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pay.SDKExit();
				}
			});
		}
	}

	public static void ToLogin() {
		if (m_Activity != null && pay != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pay.ToLogin();
					// The wait dialog closes right after the login request is issued, not when
					// login completes.
					ChannelActivity.closeWait();
				}
			});
		}
	}

	public static void ToPay(final String endssid, final String enddata) {
		if (m_Activity != null && pay != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The catch stops an adapter exception from escaping the UI-thread runnable.
					try {
						ChannelActivity.closeWait();
						pay.ToPay(endssid, enddata);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static void ToSwitchUser() {
		if (m_Activity != null && pay != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pay.ToSwitchUser();
				}
			});
		}
	}

	public static native void toLoginSucced(String uid, String serverId, int loginType, String token);

	public static Activity getActivity() {
		return m_Activity;
	}

	public static native String getRoleId();

	public static native String getServerId();

	public static native String getRoleLv();

	public static native String getPrice();

	public static native String getRoleName();

	public static native void initPaths(String channelId);

	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (m_Activity != null && pay != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pay.onActivityResult(requestCode, resultCode, data);
				}
			});
		}
	}

	public static void setPay(Activity mAc, Payments p) {

		// initPaths receives the adapter's chnnelId, which stays at default unless the adapter
		// changes it.
		initPaths(p.chnnelId);

		pay = p;

		// Both fields are set before SDKInit because adapters call getActivity during init.
		m_Activity = mAc;

		pay.SDKInit();

		Log.e("temp", "aaaa  initOK");
	}
}
