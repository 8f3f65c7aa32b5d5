package brasaria.android.newpay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * State shared by the SDK and its channel modules, and the channels' way back to the SDK.
 */
public class Brasaria_Statics {

	/** Broadcast from the SDK to its channel module */
	public static final String ACTION_SEND_CHANNEL = "brasaria.android.newpay.ACTION_SEND_CHANNEL";
	/** Broadcast from the channel module back to the SDK */
	static final String ACTION_SEND_SDK = "brasaria.android.newpay.ACTION_SEND_SDK";

	/**
	 * Each holds the latest callback given to Brasaria_StartPay; a channel answers whichever one
	 * is set when it replies.
	 */
	public static Brasaria_LoginResult mLoginResult = null;
	public static Brasaria_InitResult mInitResult = null;
	public static Brasaria_ExitResult mExitResult = null;

	/** 0 no connection, 1 wifi, 2 mobile, 3 mobile through a WAP proxy */
	public static int NetState = 0;
	/** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other */
	public static int SimType = 0;
	/** The game's order id of the payment under way */
	public static String SSID = null;

	/**
	 * At most one dialog is tracked; StartProgress dismisses the previous one before showing
	 * another.
	 */
	private static ProgressDialog mProgress = null;

	public static void StartProgress(Context context, String title, String message, boolean cancelable) {
		// Unlike StopProgress, this shows the dialog on the calling thread, so call it from the UI
		// thread.
		if (mProgress != null) {
			mProgress.dismiss();
		}
		mProgress = ProgressDialog.show(context, title, message, true, cancelable);
	}

	/**
	 * Safe to call from any thread: the dialog is dismissed on the UI thread.
	 */
	public static void StopProgress() {
		// The field is cleared at once on the caller's thread, so a dialog started after this call
		// is not the one the posted task dismisses.
		final ProgressDialog progress = mProgress;
		mProgress = null;
		if (progress != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					progress.dismiss();
				}
			});
		}
	}

	/**
	 * Sends a channel's answer to the SDK: the action code (17 charged, 18 charge failed) and the
	 * keys and values as string extras.
	 */
	public static void SendIntent(Context context, int action, String[] keys, String[] values) {
		// keys and values pair by index, and values needs at least keys.length entries; a key
		// named "action" overwrites the code.
		Intent intent = new Intent(ACTION_SEND_SDK);
		intent.putExtra("action", action);
		for (int i = 0; i < keys.length; i++) {
			intent.putExtra(keys[i], values[i]);
		}
		context.sendBroadcast(intent);
	}
}
