/*
 * Robolectric tests of ChannelActivity's static helpers and of its back-key and lifecycle
 * handling, each on a freshly launched activity. Screens the 360 SDK would open are observed as
 * started activities: next360Screen returns their function_code, or 0 when none started. tearDown
 * clears any answer a test primed for function code 9, so the next test starts with none.
 * setChannelType rewrites the channelType meta-data in the shadow package manager, so the activity
 * sees another channel without a new launch.
 */
package com.quavarel.Ourplam.GameMain;

import static com.quavarel.Ourplam.Launch.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.qihoopay.insdk.matrix.Matrix;
import com.quavarel.Ourplam.Launch;
import com.quavarel.Ourplam.PayManager;
import com.quavarel.Ourplam.RecordingChannel;

import java.security.Permission;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

	private ChannelActivity activity;

	@Before
	public void setUp() {
		activity = Launch.channelActivity();
	}

	@After
	public void tearDown() {
		Matrix.setAnswer(9, null);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setChannelType(String type) {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("channelType", type);
	}

	private AlertDialog pressBack() {
		// Only a key-up event is dispatched. After idling, the newest alert dialog is returned, or
		// null when none has been shown in this test.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private int next360Screen() {
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? 0 : intent.getIntExtra("function_code", 0);
	}

	@Test
	public void launchInitsTheGameAndThe360Sdk() {
		// Launch alone must leave these four log lines, ending with the init callback's
		// InitSuccess.
		assertTrue(logged("MobclickAgent", "onError"));
		assertTrue(logged("game", "initPaths channelId=default"));
		assertTrue(logged("Matrix", "init"));
		assertTrue(logged("info", "InitSuccess"));
	}

	@Test
	public void preferencesAnswerNoneForAMissingKey() {
		ChannelActivity.setPerences("level", "12");

		assertEquals("12", ChannelActivity.getPerences("level"));
		// A missing key reads back as the string "none", not null.
		assertEquals("none", ChannelActivity.getPerences("missing"));
	}

	@Test
	public void waitDialogIsOneNonCancelableDialogUntilCloseWait() {
		ChannelActivity.showWait();
		idle();
		// Opening a second wait dialog must dismiss the first, so at most one shows at a time.
		// closeWait also clears the static field.
		ProgressDialog first = ChannelActivity.progressDialog;
		ChannelActivity.showWait("登录中");
		idle();
		ProgressDialog second = ChannelActivity.progressDialog;

		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		assertFalse(shadowOf(second).isCancelable());

		ChannelActivity.closeWait();
		idle();
		assertFalse(second.isShowing());
		assertNull(ChannelActivity.progressDialog);
	}

	@Test
	public void showDialogClosesTheWaitAndAddsCancelForTwoButtons() {
		ChannelActivity.showWait();
		idle();
		ProgressDialog wait = ChannelActivity.progressDialog;
		// The last argument is the button count: 2 adds a cancel button, while 1 leaves the
		// negative button GONE. Showing the dialog also dismisses the open wait dialog.
		ChannelActivity.showDialog("提示", "网络错误", 20, 2);
		idle();
		AlertDialog two = ShadowAlertDialog.getLatestAlertDialog();

		assertFalse(wait.isShowing());
		assertEquals("网络错误", shadowOf(two).getMessage().toString());
		assertEquals("确定", two.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", two.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		ChannelActivity.showDialog("提示", "网络错误", 20, 1);
		idle();
		AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, one.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void manifestAndDeviceHelpers() {
		assertEquals("qihoo360", ChannelActivity.getChannelID());
		assertEquals("C360", ChannelActivity.getChannelType());
		assertEquals("no", ChannelActivity.getisHasLogo());
		assertEquals("no", ChannelActivity.getisOfficialLogin());
		assertEquals("1.0", ChannelActivity.getVersionCode());

		// The MAC address is expected upper-cased, so 0a:1b:2c:3d:4e:5f comes back as
		// 0A:1B:2C:3D:4E:5F.
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		assertEquals("0A:1B:2C:3D:4E:5F", ChannelActivity.getMacAddress());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().toString(), ChannelActivity.getSDPath());
		// With storage unmounted, the SD path is the empty string.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("", ChannelActivity.getSDPath());
	}

	@Test
	public void sendEmailAndOpenUrlStartTheirActivities() {
		ChannelActivity.SendEmail("bug", "it crashed");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("it crashed", mail.getStringExtra(Intent.EXTRA_TEXT));

		// OpenURL is expected to request System.exit(0) after starting the view. This manager
		// records the status and throws so the JVM keeps running, and checkPermission allows
		// everything else. It is removed in finally so that later tests run without it.
		final int[] exitStatus = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			ChannelActivity.OpenURL("http://game.example/update");
		} finally {
			System.setSecurityManager(null);
		}
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game.example/update", view.getDataString());
		assertEquals(0, exitStatus[0]);
	}

	@Test
	public void sdkExitMethodOpensThe360QuitScreen() {
		ChannelActivity.SDKExitMethod();

		assertEquals(9, next360Screen());
	}

	@Test
	public void backKeyOnOtherChannelsAsksFirst() {
		// The answer primed for code 9 answers the quit screen. The negative button must close the
		// question without opening that screen. The positive one must open it (code 9) and leave
		// the process killed.
		Matrix.setAnswer(9, "{\"which\":1}");
		setChannelType("LianTong");
		AlertDialog ask = pressBack();
		assertEquals("是否退出游戏?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ask.isShowing());
		assertEquals(0, next360Screen());

		ask = pressBack();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(9, next360Screen());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backKeyOnUcExitsThroughTheSdkAlone() {
		Matrix.setAnswer(9, "{\"which\":1}");
		setChannelType("UC");
		// On UC the positive button still opens the quit screen, but the process must stay alive.
		pressBack().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals(9, next360Screen());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backKeyOnSgtwAsksInTraditionalCharacters() {
		setChannelType("sgtw");
		AlertDialog ask = pressBack();

		// On sgtw, both the question and its confirm button use traditional characters.
		assertEquals("是否退出遊戲", shadowOf(ask).getMessage().toString());
		assertEquals("確定", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void backKeyOn91AndJsydSkipsTheDialog() {
		RecordingChannel channel = new RecordingChannel();
		PayManager.setPay(activity, channel);
		// C91 is reported as "91", and its back key goes straight to the channel's exit command on
		// the UI thread with no dialog. JSYD also shows no dialog and opens the quit screen
		// directly.
		setChannelType("C91");
		assertEquals("91", ChannelActivity.getChannelType());
		pressBack();
		assertEquals(Arrays.asList("RunCustomeMethod exit on UI"), channel.calls);

		setChannelType("JSYD");
		assertNull(pressBack());
		assertEquals(9, next360Screen());
	}

	@Test
	public void lifecycleReachesAnalyticsMusicAndTheChannel() {
		RecordingChannel channel = new RecordingChannel();
		PayManager.setPay(activity, channel);
		// Cleared after setPay so that only the lifecycle lines below are matched.
		ShadowLog.clear();

		activity.onPause();
		activity.onResume();
		assertTrue(logged("MobclickAgent", "onPause"));
		assertTrue(logged("MobclickAgent", "onResume"));

		activity.onWindowFocusChanged(false);
		assertTrue(logged("Cocos2dxHelper", "stopAllEffects"));
		assertTrue(logged("Cocos2dxHelper", "stopBackgroundMusic"));
		activity.onWindowFocusChanged(true);
		assertTrue(logged("Cocos2dxHelper", "rewindBackgroundMusic"));

		// -1 is Activity.RESULT_OK. The channel must receive the request code, the result code and
		// the intent's action, on the UI thread.
		activity.onActivityResult(7, Activity.RESULT_OK, new Intent("done"));
		idle();
		assertEquals(Arrays.asList("onActivityResult 7 -1 done on UI"), channel.calls);
	}
}
