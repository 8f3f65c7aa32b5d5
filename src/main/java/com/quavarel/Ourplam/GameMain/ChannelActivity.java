/*
 * Hosts the Cocos2d-x game activity and exposes static helpers that native game code can call for
 * dialogs, device and package info, preferences, sharing and exit. onCreate sets the static field
 * app, which the helpers that touch Android APIs read, so those helpers cannot run before the
 * activity is created. onCreate also installs Channel_c360 through PayManager.setPay, which
 * initializes the SDK. Lifecycle callbacks then forward to PayManager only for certain channel
 * types read from manifest metadata, and the back key opens an exit flow chosen by channel type.
 */
package com.quavarel.Ourplam.GameMain;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.quavarel.Ourplam.Channel.Channel_c360;
import com.quavarel.Ourplam.PayManager;
import com.quavarel.Ourplam.Payments;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class ChannelActivity extends Cocos2dxActivity {

	/**
	 * SharedPreferences file shared by getPerences and setPerences.
	 */
	public static final String PERENCES_NAME = "sqsd_data";
	/**
	 * Value getPerences returns for a key that was never stored.
	 */
	public static final String RESOURCE_LOND_PATH_NONE = "none";
	public static ChannelActivity app = null;
	public static boolean isLoginSDK = false;
	public static boolean isMusic = true;
	public static ProgressDialog progressDialog = null;
	static {
		// Loads the native game library when the class is initialized, before any native call can
		// be made.
		System.loadLibrary("game");
	}

	public static void FaceBookShare() {
		PayManager.RunCustomeMethod("facebookshare");
	}

	public static void GameShare() {
		PayManager.RunCustomeMethod("360_share");
	}

	public static void OpenURL(String url) {
		Log.i("test", "open url = " + url);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			app.startActivity(intent);
			// The process ends as soon as the view intent is started. If startActivity throws, the
			// catch logs the error and the app keeps running.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void RunCustomeMethod(final String endarg) {
		PayManager.RunCustomeMethod(endarg);
	}

	public static void SDKExitMethod() {
		app.payments.SDKExit();
	}

	public static void SendEmail(String title, String text) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		String[] tos = { "support@mail.example" };

		intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		// A chooser lets the user pick the mail app, and the recipient list is fixed.
		app.startActivity(Intent.createChooser(intent, "發送郵件"));
	}

	public static void closeWait() {
		// Posts to the UI thread because the dialog must be touched there, so the game thread can
		// call this directly.
		app.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.e("uuuu", "msg lclose wait   0");
				if (progressDialog != null) {
					Log.e("uuuu", "msg lclose wait   1");
					progressDialog.cancel();
					progressDialog = null;
				}
			}
		});
		
	}

	public static String getAbsPath() {
		return app.getPackageResourcePath();
	}

	public static String getApplicationInfoBykey(String key) {
		String data = "";
		try {
			ApplicationInfo appInfo = app.getPackageManager()
					.getApplicationInfo(app.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null) {
				// metaData is the manifest meta-data bundle. getString yields null for a missing
				// key, and the return below maps null to an empty string.
				data = appInfo.metaData.getString(key);
				// A channel value longer than 50 characters loses its first character, so a
				// 51-character value comes back with 50.
				if (key.equals("channel") && data.length() > 50) {
					data = data.substring(1, data.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("test", "msg===" + data);
		return data == null ? "" : data;
	}

	public static String getChannelID() {
		return getApplicationInfoBykey("channel");
	}

	public static String getChannelType() {
		String type = getApplicationInfoBykey("channelType");
		// A channel type of C91 is reported as 91, which dialog() matches to run the exit custom
		// method.
		if(type.equals("C91")) type = type.substring(1, type.length());
		return type;
	}

	public static String getDeviceID() {
		String deviceID = "";
		try {
			// Returns whatever the secure setting holds, or an empty string if the lookup throws.
			deviceID = Settings.Secure.getString(app.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("test", "msg deviceID==" + deviceID);
		return deviceID;
	}

	public static String getMacAddress() {
		String macAddress = "";
		try {
			WifiManager manager = (WifiManager) app
					.getSystemService(Context.WIFI_SERVICE);
			if (manager != null) {
				WifiInfo wifiInfo = manager.getConnectionInfo();
				if (wifiInfo != null) {
					// Only a non-empty address is upper-cased. A null from getMacAddress is
					// returned unchanged.
					macAddress = wifiInfo.getMacAddress();
					if (macAddress != null && macAddress.length() > 0) {
						macAddress = macAddress.toUpperCase();
					}
				}
			}
		} catch (Exception e) {
			Log.i("test", "Error getting device mac address: " + e.toString());
		}
		Log.e("test", "msg mac address" + macAddress);
		return macAddress;
	}

	public static String getPerences(String str) {
		SharedPreferences sp = app.getSharedPreferences(PERENCES_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(str, RESOURCE_LOND_PATH_NONE);
	}

	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}

		// With no mounted external storage, sdDir is still null here and the path is empty.
		return sdDir == null ? "" : sdDir.toString();
	}

	/**
	 * Same lookup as Channel_c360.getVersionCode but through app. It returns versionName, or an
	 * empty string when the package is not found.
	 */
	public static String getVersionCode() {
		PackageManager manager;
		PackageInfo info = null;
		String version = "";
		manager = app.getPackageManager();
		try {
			info = manager.getPackageInfo(app.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getisHasLogo() {
		return getApplicationInfoBykey("isHasLogo");
	}

	public static String getisOfficialLogin() {
		return getApplicationInfoBykey("isOfficialLogin");
	}

	public static void sendDefaultUpdateURL() {
		// Passes an empty URL to OpenURL, which exits the process only if starting the view intent
		// does not throw.
		OpenURL("");
	}

	public static void setMusicFalse() {
		isMusic = false;
	}

	public static void setMusicTrue() {
		isMusic = true;
	}

	public static void setPerences(String key, String value) {
		SharedPreferences sp = app.getSharedPreferences(PERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sp_edit = sp.edit();
		sp_edit.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		sp_edit.commit();
	}

	public static void showDialog(final String title, final String text,
			final int size, final int btnLen) {
		// Runs first so a pending wait dialog is closed before the alert. From a non-UI thread
		// both runnables are queued in this order.
		closeWait();
		app.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(app)
						.setTitle(title).setMessage(text);
				// A btnLen above 1 adds a cancel button. Both buttons only dismiss the dialog.
				if (btnLen > 1) {
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
				}
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			}
		});
	}

	public static void showWait() {
		app.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// runOnUiThread executes at once when already on the UI thread, so this cancels
				// any previous wait dialog before a new one replaces progressDialog.
				closeWait();
				progressDialog = new ProgressDialog(app);
				progressDialog.setMessage("正在加载...");
				progressDialog.setIndeterminate(true);
				// Not cancelable by the user, so only closeWait removes it, for example from
				// PayManager.ToLogin or ToPay.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	public static void showWait(final String name) {
		app.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Same as showWait() except the message comes from the caller.
				closeWait();
				progressDialog = new ProgressDialog(app);
				progressDialog.setMessage(name);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	/**
	 * Channel adapter created in onCreate and also read by SDKExitMethod through app.
	 */
	private Payments payments = null;

	protected void dialog() {
		// The channel type is re-read from manifest metadata for each comparison. 91 runs the exit
		// custom method, C360 and JSYD hand exit to the SDK, and any other type shows a confirm
		// dialog.
		if (getChannelType().equals("91")) {
			PayManager.RunCustomeMethod("exit");
		} else if (getChannelType().equals("C360")) {
			PayManager.SDKExit();
		} else if (getChannelType().equals("JSYD")) {
			PayManager.SDKExit();
		} else {
			String message = "是否退出游戏?";
			String positiveText = "确定";

			// These two channel types get traditional-script wording.
			if (getChannelType().equals("sgjs")
					|| getChannelType().equals("sgtw")) {
				message = "是否退出遊戲";
				positiveText = "確定";
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle("提示");
			builder.setPositiveButton(positiveText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// UC不走我们自己的退出 走SDK自带退出
							if (getChannelType().equals("UC")) {
								PayManager.SDKExit();
								dialog.dismiss();
							} else {
								// Other channels also ask the SDK to exit, then kill the process
								// themselves through exit().
								PayManager.SDKExit();
								dialog.dismiss();
								exit();
							}
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reacting only on ACTION_UP keeps one press, which sends both a down and an up event,
		// from opening the flow twice. The event still goes to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {

			dialog();
		}

		return super.dispatchKeyEvent(event);
	}

	public void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwarded after super so the channel adapter sees results from SDK screens. PayManager
		// runs it on the UI thread.
		PayManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set first because the static helpers, including closeWait and showWait, reach the
		// activity through app.
		app = this;

		MobclickAgent.setDebugMode(false);
		MobclickAgent.setSessionContinueMillis(1000 * 60);
		MobclickAgent.onError(this);

		// setPay calls initPaths and then SDKInit, so the SDK is initialized during onCreate.
		payments = new Channel_c360();
		PayManager.setPay(this, payments);

		isLoginSDK = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lifecycle strings like this reach the installed adapter's RunCustomeMethod on the UI
		// thread, and only for the matching channel type.
		if (getChannelType().equals("MM")) {
			PayManager.RunCustomeMethod("onDestroy");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (getChannelType().equals("DL")) {
			PayManager.RunCustomeMethod("onPause");
		}// on pause
		if (getChannelType().equals("MM")) {
			PayManager.RunCustomeMethod("onPause");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (getChannelType().equals("MM")) {
			PayManager.RunCustomeMethod("onRestart");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		if (getChannelType().equals("sgjs") || getChannelType().equals("sgtw")) {
			PayManager.RunCustomeMethod("facebookads");
		}

		if (getChannelType().equals("DL")) {
			PayManager.RunCustomeMethod("onResume");
		}

		if (getChannelType().equals("MM")) {
			PayManager.RunCustomeMethod("onResume");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (getChannelType().equals("MM")) {
			PayManager.RunCustomeMethod("onStart");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (getChannelType().equals("MM")) {
			PayManager.RunCustomeMethod("onStop");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Background music resumes when the window gains focus, and effects and music stop when it
		// loses focus, for example to a dialog or an SDK screen.
		if (hasFocus) {
			Cocos2dxHelper.rewindBackgroundMusic();
		} else {
			Cocos2dxHelper.stopAllEffects();
			Cocos2dxHelper.stopBackgroundMusic();
		}
	}
}
