/*
 * Base class for channel adapters. Subclasses must supply init, login, pay, the user center and
 * custom commands, while the other hooks default to no-ops or delegate to PayManager.
 */
package com.quavarel.Ourplam;

import android.content.Intent;

import com.quavarel.Ourplam.GameMain.ChannelActivity;

public abstract class Payments {

	protected String chnnelId = "default";

	public void CallBackLogin(String callBackStr) {

	}

	/**
	 * 进入用户中心
	 */
	public abstract void EnterUserCenter();

	/**
	 * 登出
	 */
	public void ExitUser() {
		PayManager.ExitUser();
	}

	// 登录成功
	public void LoginSucced(String roleid, String serverid) {

	}

	public abstract void RunCustomeMethod(String endarg);

	/**
	 * 退出SDK管理
	 */
	public void SDKExit() {

	}

	public abstract void SDKInit();

	public abstract void ToLogin();

	public abstract void ToPay(String endssid, String enddata);

	public void ToSwitchUser() {
		// Switching user defaults to a fresh login. In Channel_c360 a repeat ToLogin becomes an
		// account switch.
		ToLogin();
	}

	public void logoutPlatformAccount() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void toLoginSucced(String uid) {
		ChannelActivity.showWait();
		PayManager.toLoginSucced(uid, null, 1, null);
	}

	public void toLoginSucced(String uid, String serverId, boolean useChannelLogin, String token) {
		ChannelActivity.showWait();
		// A true useChannelLogin sends login type 0 and false sends 1. The single-argument form
		// above always sends 1.
		if (useChannelLogin) {
			PayManager.toLoginSucced(uid, serverId, 0, token);
		} else {
			PayManager.toLoginSucced(uid, serverId, 1, token);
		}
	}
}
