/*
 * Keeps the game's callbacks and the current order in static fields. Init must run first: it
 * stores the context that every later broadcast is sent through, registers the receiver for
 * channel answers and the 360 module's receiver, then sends the init action. Login and
 * SwitchAccount refresh the network and SIM state before sending. Pay resolves the product
 * locally, then either fails at once or sends the charge action. The receiver turns answer codes
 * 17 and 18 into the game's charge callbacks, using the stored order id and pbid.
 */
package brasaria.android.newpay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import brasaria.android.channels.Brasaria_360_Charging;

import tools.android.logs.Logs;

/**
 * The pay SDK's entry point for the game. It reaches the channel module only by broadcast
 * (Brasaria_Statics.ACTION_SEND_CHANNEL, int extra "action", string extra "gamesign"), and the
 * channel answers through Brasaria_Statics.
 */
public class Brasaria_StartPay {

	public static final int Action_InitSDK = 1000;
	public static final int Action_Login = 1001;
	public static final int Action_Exit = 1003;
	public static final int Action_Charging = 1004;
	public static final int Action_SwitchAccount = 1006;
	public static final int Action_UserCenter = 1007;

	/** The actions that the SDK sends to its channel */
	private static final int[] Actions = { Action_InitSDK, Action_Login, Action_Exit,
			Action_Charging, Action_SwitchAccount, Action_UserCenter };

	private static Context mContext = null;
	private static Brasaria_ChargingResult mChargingResult = null;
	private static String mPbid = null;

	// 接收渠道返回的支付结果
	private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int action = intent.getIntExtra("action", 0);
			Logs.i("info", "Brasaria_StartPay, action == " + action + ", msg == "
					+ intent.getStringExtra("msg"));
			// Any other code, including a missing extra (read as 0), is only logged.
			switch (action) {
			case 17:
				mChargingResult.Brasaria_ChargSuccess(Brasaria_Statics.SSID, mPbid);
				break;
			case 18:
				mChargingResult.Brasaria_ChargFail(Brasaria_Statics.SSID, mPbid);
				break;
			}
		}
	};

	public static void SetLogs(boolean isShow) {
		Logs.isShowLogs = isShow;
	}

	/**
	 * "true" when the SDK sends this action to its channel, else "false".
	 */
	public static String GetEnableInterface(int action) {
		// Linear scan over the six sent actions. For example, 1004 gives "true", while 1002 and
		// 1005 give "false" because SendAction is never called with them.
		for (int i = 0; i < Actions.length; i++) {
			if (Actions[i] == action) {
				return "true";
			}
		}
		return "false";
	}

	public static void Init(Context context, Activity activity, int gameId, String channelId,
			String gameVersion, Brasaria_ChargingResult chargingResult, Brasaria_InitResult initResult) {
		mContext = context;
		mChargingResult = chargingResult;
		Brasaria_Statics.mInitResult = initResult;

		// Registered before the first SendAction so that channel answers are received from init
		// onward; mContext is reused for every later broadcast.
		context.registerReceiver(mBroadcastReceiver, new IntentFilter(Brasaria_Statics.ACTION_SEND_SDK));
		Brasaria_360_Charging.RegisterBroadcast(context, activity);
		SendAction(Action_InitSDK, null);
	}

	public static void Login(String gamesign, Brasaria_LoginResult result) {
		Brasaria_Statics.mLoginResult = result;
		SetNetState();
		SendAction(Action_Login, gamesign);
	}

	public static void SwitchAccount(String gamesign, Brasaria_LoginResult result) {
		Brasaria_Statics.mLoginResult = result;
		SetNetState();
		SendAction(Action_SwitchAccount, gamesign);
	}

	/**
	 * A pbid that the game's billing points don't hold fails at once and opens no pay screen.
	 */
	public static void Pay(Activity activity, String pbid, String pbname, String gssid, int paytype,
			String guserid, String gzoneid, String gloginid, String groleid, String grolename,
			String grolelv, String gmd, String cdid) {
		// The order id and pbid are stored before resolving so that the receiver, and the failure
		// call below, report them. A newer Pay overwrites them, so only one payment is tracked at
		// a time.
		Brasaria_Statics.SSID = gssid;
		mPbid = pbid;
		if (!Brasaria_Resolve_Protocol.Resolve_360(activity, pbid, pbname, groleid, grolename)) {
			mChargingResult.Brasaria_ChargFail(gssid, pbid);
			return;
		}
		// Sent only once m360_Item holds this order's item; no gamesign goes with it.
		SendAction(Action_Charging, null);
	}

	/**
	 * The channel gives no answer for the user center, so the result is never called.
	 */
	public static void GoUserCenter(Brasaria_UserCenterBackResult result) {
		SendAction(Action_UserCenter, null);
	}

	public static void Exit(Brasaria_ExitResult result) {
		Brasaria_Statics.mExitResult = result;
		SendAction(Action_Exit, null);
	}

	private static void SendAction(int action, String gamesign) {
		Logs.i("info", "Brasaria_StartPay, send action == " + action);
		Intent intent = new Intent(Brasaria_Statics.ACTION_SEND_CHANNEL);
		intent.putExtra("action", action);
		// A null gamesign is still put as an extra, so init, charge, user center and exit all
		// carry a null string here.
		intent.putExtra("gamesign", gamesign);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Sets Brasaria_Statics.NetState and SimType from the device's current connection.
	 */
	private static void SetNetState() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Worked cases: Wi-Fi gives 1. A mobile connection whose extra info ends in "wap" (any
		// case) gives 3. Other mobile connections give 2. No connected network gives 0.
		if (info == null || !info.isConnected()) {
			Brasaria_Statics.NetState = 0;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			Brasaria_Statics.NetState = 1;
		} else if (info.getExtraInfo() != null
				&& info.getExtraInfo().toLowerCase().endsWith("wap")) {
			Brasaria_Statics.NetState = 3;
		} else {
			Brasaria_Statics.NetState = 2;
		}

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		// The SIM operator code is matched against three fixed lists to pick SimType 1, 2 or 3; an
		// empty or unlisted code gives 0.
		if (Arrays.asList("46000", "46002", "46004", "46007", "46008").contains(operator)) {
			Brasaria_Statics.SimType = 1;
		} else if (Arrays.asList("46001", "46006", "46009").contains(operator)) {
			Brasaria_Statics.SimType = 2;
		} else if (Arrays.asList("46003", "46005", "46011").contains(operator)) {
			Brasaria_Statics.SimType = 3;
		} else {
			Brasaria_Statics.SimType = 0;
		}
		Logs.i("info", "NetState == " + Brasaria_Statics.NetState + ", SimType == "
				+ Brasaria_Statics.SimType);
	}
}
