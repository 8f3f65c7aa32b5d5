/*
 * Stand-in for the 360 game SDK (a sign-in and billing service, not rebuilt here). It opens
 * ContainerActivity as the SDK's screen and answers by the intent's function_code: login (1) and
 * switch account (14) with a new authorization code each call, pay (2) unpaid, quit (9) with
 * which 2. Only a test's own call to setAnswer gives another answer.
 */
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;

public class Matrix {

	private static final String TAG = "Matrix";
	private static final String OK = "{\"errno\":0}";

	private static final Map<Integer, String> answers = new HashMap<Integer, String>();
	private static int codes = 0;

	/**
	 * Sets the answer for a function code; null gives back the stand-in's own answer.
	 */
	public static void setAnswer(int functionCode, String data) {
		answers.put(functionCode, data);
	}

	public static void init(Activity activity, boolean isLandScape, IDispatcherCallback callback) {
		Log.i(TAG, "init landscape=" + isLandScape);
		callback.onFinished(OK);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		int functionCode = intent.getIntExtra("function_code", 0);
		Log.i(TAG, "invokeActivity function_code=" + functionCode);
		context.startActivity(intent);
		String answer = answer(functionCode);
		if (callback != null && answer != null) {
			callback.onFinished(answer);
		}
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		int functionCode = intent.getIntExtra("function_code", 0);
		Log.i(TAG, "execute function_code=" + functionCode);
		String answer = answer(functionCode);
		callback.onFinished(answer == null ? OK : answer);
	}

	public static void destroy(Context context) {
		Log.i(TAG, "destroy");
	}

	private static String answer(int functionCode) {
		String answer = answers.get(functionCode);
		if (answer != null) {
			return answer;
		}
		switch (functionCode) {
		case 1:
		case 14:
			codes++;
			return "{\"errno\":0,\"data\":{\"code\":\"authcode" + codes + "\"}}";
		case 2:
			return "{\"error_code\":-1,\"error_msg\":\"unpaid\"}";
		case 9:
			return "{\"which\":2}";
		}
		return null;
	}
}
