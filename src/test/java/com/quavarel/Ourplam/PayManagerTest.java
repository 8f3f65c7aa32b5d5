/*
 * Each test starts a login-check HttpServer and launches ChannelActivity. It then drives
 * PayManager as the game would and checks what the 360 SDK screens receive (function_code and
 * extras) and what the game and the SDK log. Work done on worker threads, such as the login check,
 * is awaited with waitForLog. tearDown stops the server and clears the answers primed for function
 * codes 1, 2, 9 and 14.
 */
package com.quavarel.Ourplam;

import static com.quavarel.Ourplam.Launch.logged;
import static com.quavarel.Ourplam.Launch.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import brasaria.android.channels.Brasaria_360_Charging;
import brasaria.android.newpay.Brasaria_Statics;

import channelaccess.LoginCheckServer;

import com.qihoopay.insdk.matrix.Matrix;
import com.quavarel.Ourplam.Channel.Channel_c360;
import com.quavarel.Ourplam.GameMain.ChannelActivity;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * The channel's calls as the game makes them through PayManager, after ChannelActivity has launched.
 */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	/**
	 * The order JSON handed to ToPay. The pay test expects it to reach the pay screen with amount
	 * "600", and variants with pbid "99" or without cdid are expected to start no payment.
	 */
	private static final String ORDER = "{\"pbid\":\"2\",\"pbname\":\"60 gems\",\"gssid\":\"G1001\",\"paytype\":1,"
			+ "\"guserid\":\"u1\",\"gzoneid\":\"z1\",\"gloginid\":\"l1\",\"groleid\":\"r7\",\"grolename\":\"Hero\","
			+ "\"grolelv\":\"3\",\"cdid\":\"c1\"}";

	private ChannelActivity activity;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = LoginCheckServer.start();
		activity = Launch.channelActivity();
	}

	@After
	public void tearDown() {
		server.stop(0);
		for (int code : new int[] { 1, 2, 9, 14 }) {
			Matrix.setAnswer(code, null);
		}
	}

	/**
	 * Idles the looper so queued UI work runs, then returns the next started activity, or null.
	 */
	private Intent next360Screen() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void loginHandsThe360UidToTheGame() throws Exception {
		PayManager.ToLogin();

		// A first login opens function code 1. With no primed answer, the login still completes
		// and leaves a role id of digits followed by the @360.com suffix the regex checks.
		assertEquals(1, next360Screen().getIntExtra("function_code", 0));
		assertTrue(waitForLog("game", "toLoginSucced uid="));
		assertTrue(PayManager.getRoleId().matches("\\d+@360\\.com"));
		assertTrue(logged("game", "serverId= loginType=1 token="));
		// the login check's progress dialog is closed from its worker thread
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginCheckGetsTheAuthorizationCodeAsGiven() throws Exception {
		Matrix.setAnswer(1, "{\"errno\":0,\"data\":{\"code\":\"ab+c/d==\"}}");
		PayManager.ToLogin();

		assertTrue(waitForLog("game", "toLoginSucced uid="));
		// A code containing +, / and = must arrive unchanged; the stored Access_Token is expected
		// to be "toy-" followed by it.
		assertEquals("toy-ab+c/d==", ReflectionHelpers.getStaticField(Brasaria_360_Charging.class, "Access_Token"));
	}

	@Test
	public void refusedOrUnreachableLoginCheckReachesNotTheGame() throws Exception {
		// An empty authorization code, and later a stopped server, must both end in the
		// login-check failure message without ever calling the game's toLoginSucced.
		Matrix.setAnswer(1, "{\"errno\":0,\"data\":{\"code\":\"\"}}");
		PayManager.ToLogin();
		assertTrue(waitForLog("info", "message == 校验登陆失败"));

		assertFalse(logged("game", "toLoginSucced"));

		ShadowLog.clear();
		Matrix.setAnswer(1, null);
		server.stop(0);
		PayManager.ToLogin();
		assertTrue(waitForLog("info", "message == 校验登陆失败"));
		assertFalse(logged("game", "toLoginSucced"));
	}

	@Test
	public void sdkLoginErrorFailsTheLogin() {
		// errno -1 fails with the plain login failure message, not the login-check one.
		Matrix.setAnswer(1, "{\"errno\":-1}");
		PayManager.ToLogin();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(logged("info", "message == 登陆失败"));
		assertFalse(logged("game", "toLoginSucced"));
	}

	@Test
	public void secondLoginAndSwitchUserSwitchAccount() throws Exception {
		PayManager.ToLogin();
		assertTrue(waitForLog("game", "toLoginSucced uid="));
		String first = PayManager.getRoleId();

		// A second ToLogin while logged in opens function code 14 instead of 1 and must yield a
		// different role id; ToSwitchUser opens 14 as well.
		PayManager.ToLogin();
		assertEquals(14, next360Screen().getIntExtra("function_code", 0));
		assertTrue(waitForLog("info", "Brasaria_LoginSuccess, uid == "));
		String second = PayManager.getRoleId();
		assertNotEquals(first, second);

		PayManager.ToSwitchUser();
		assertEquals(14, next360Screen().getIntExtra("function_code", 0));
	}

	@Test
	public void payOpensThe360PayScreenAndAnswersTheResult() {
		PayManager.ToPay(ORDER, "");
		Intent pay = next360Screen();

		assertEquals(2, pay.getIntExtra("function_code", 0));
		assertEquals("600", pay.getStringExtra("amount"));
		assertEquals("2", pay.getStringExtra("product_id"));
		assertEquals("60 gems", pay.getStringExtra("product_name"));
		assertEquals("G1001", pay.getStringExtra("app_order_id"));
		assertEquals("Hero", pay.getStringExtra("app_user_name"));
		assertEquals("r7", pay.getStringExtra("app_user_id"));
		// With no answer primed for code 2, the charge is expected to be logged as a fail for
		// G1001 and pbid 2.
		assertTrue(logged("info", "Brasaria_ChargFail,ssid == G1001,pbid == 2"));

		// An error_code of 0 turns the next order, re-keyed as G1002, into a logged success.
		Matrix.setAnswer(2, "{\"error_code\":0,\"error_msg\":\"paid\"}");
		PayManager.ToPay(ORDER.replace("G1001", "G1002"), "");
		next360Screen();
		assertTrue(logged("info", "Brasaria_ChargSuccess,ssid == G1002,pbid == 2"));
	}

	@Test
	public void badOrderStartsNoPayment() {
		// Unparseable JSON and an order without the cdid key start nothing. An unknown pbid also
		// opens no screen, but still reports a fail for its order id.
		PayManager.ToPay("not json", "");
		PayManager.ToPay(ORDER.replace("\"cdid\":\"c1\"", "\"other\":\"c1\""), "");
		assertNull(next360Screen());

		PayManager.ToPay(ORDER.replace("\"pbid\":\"2\"", "\"pbid\":\"99\""), "");
		assertNull(next360Screen());
		assertTrue(logged("info", "Brasaria_ChargFail,ssid == G1001,pbid == 99"));
	}

	@Test
	public void userCenterOpensThe360UserCenter() {
		PayManager.EnterUserCenter();

		// 8 is the user-center screen's function code.
		assertEquals(8, next360Screen().getIntExtra("function_code", 0));
	}

	@Test
	public void backKeyExitsThrough360QuitScreen() {
		// A primed answer for code 9 keeps the process alive. With no answer, the quit screen
		// leads to a kill within the idled 100 ms.
		Matrix.setAnswer(9, "{\"which\":1}");
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(9, next360Screen().getIntExtra("function_code", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		Matrix.setAnswer(9, null);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(9, next360Screen().getIntExtra("function_code", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void callsBeforeSetPayAreDropped() {
		// With PayManager's activity and channel cleared, every call is dropped: nothing is logged
		// under info and no screen opens.
		ReflectionHelpers.setStaticField(PayManager.class, "m_Activity", null);
		ReflectionHelpers.setStaticField(PayManager.class, "pay", null);
		ShadowLog.clear();

		PayManager.ToLogin();
		PayManager.ToPay(ORDER, "");
		PayManager.SDKExit();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowLog.getLogsForTag("info").isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void bridgeCallsReachTheChannelOnTheUiThread() throws Exception {
		RecordingChannel channel = new RecordingChannel();
		PayManager.setPay(activity, channel);
		// Calls made from a non-UI thread must all reach the channel in order and on the UI
		// thread. The share helpers arrive as RunCustomeMethod with fixed command names.
		Thread game = new Thread(new Runnable() {
			@Override
			public void run() {
				PayManager.LoginSucced("r1", "s1");
				PayManager.CallBackLogin("cb");
				PayManager.RunCustomeMethod("switchAccount");
				ChannelActivity.RunCustomeMethod("rate");
				ChannelActivity.FaceBookShare();
				ChannelActivity.GameShare();
			}
		});
		game.start();
		game.join();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("LoginSucced r1 s1 on UI", "CallBackLogin cb on UI",
				"RunCustomeMethod switchAccount on UI", "RunCustomeMethod rate on UI",
				"RunCustomeMethod facebookshare on UI", "RunCustomeMethod 360_share on UI"), channel.calls);
	}

	@Test
	public void paymentsHandLoginsCommandsAndLogoutToTheGame() {
		Payments payments = new Channel_c360();
		// The one-argument form fills an empty server id and token with loginType 1 and shows the
		// wait dialog. In the four-argument form, true gives loginType 0 and false gives 1. The
		// last uid becomes the role id until ExitUser resets it to "".
		payments.toLoginSucced("u1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("game", "toLoginSucced uid=u1 serverId= loginType=1 token="));
		assertTrue(ChannelActivity.progressDialog.isShowing());

		payments.toLoginSucced("u2", "s2", true, "t2");
		assertTrue(logged("game", "toLoginSucced uid=u2 serverId=s2 loginType=0 token=t2"));
		payments.toLoginSucced("u3", "s3", false, "t3");
		assertTrue(logged("game", "toLoginSucced uid=u3 serverId=s3 loginType=1 token=t3"));
		assertEquals("u3", PayManager.getRoleId());

		PayManager.RunCoutems("openShop");
		assertTrue(logged("game", "RunCoutem command=openShop"));

		payments.ExitUser();
		assertTrue(logged("game", "ExitUser"));
		assertEquals("", PayManager.getRoleId());
	}
}
