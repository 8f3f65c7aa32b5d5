/*
 * Subclasses the 360 channel so that tests can read each overridden call, with its arguments, and
 * whether it ran on the main looper's thread. Each override runs the parent's body first, then
 * records an entry.
 */
package com.quavarel.Ourplam;

import android.content.Intent;
import android.os.Looper;

import com.quavarel.Ourplam.Channel.Channel_c360;

import java.util.ArrayList;
import java.util.List;

/**
 * The 360 channel wrapper, noting the calls whose Channel_c360 bodies do nothing to see, and
 * whether they ran on the UI thread.
 */
public class RecordingChannel extends Channel_c360 {

	public final List<String> calls = new ArrayList<String>();

	private void record(String call) {
		// A thread with no looper gets null from myLooper(), so its calls read "off UI"; for
		// example, LoginSucced("7", "3") on the main thread adds "LoginSucced 7 3 on UI".
		calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? " on UI" : " off UI"));
	}

	@Override
	public void CallBackLogin(String callBackStr) {
		super.CallBackLogin(callBackStr);
		record("CallBackLogin " + callBackStr);
	}

	@Override
	public void LoginSucced(String roleid, String serverid) {
		super.LoginSucced(roleid, serverid);
		record("LoginSucced " + roleid + " " + serverid);
	}

	@Override
	public void RunCustomeMethod(String endarg) {
		super.RunCustomeMethod(endarg);
		record("RunCustomeMethod " + endarg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data throws here after the parent has run, so nothing is recorded.
		record("onActivityResult " + requestCode + " " + resultCode + " " + data.getAction());
	}
}
