package tools.android.logs;

import android.util.Log;

/**
 * Log lines of the pay SDK and its channels; shown only once Brasaria_StartPay.SetLogs(true) has
 * switched them on.
 */
public class Logs {

	/**
	 * Static and shared by every caller, so one switch turns all tags on or off at once.
	 */
	public static boolean isShowLogs = false;

	public static void i(String tag, String msg) {
		if (isShowLogs) {
			Log.i(tag, msg);
		}
	}
}
