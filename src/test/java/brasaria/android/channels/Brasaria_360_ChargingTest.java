/*
 * Robolectric tests of the 360 channel module against a launched ChannelActivity, judged by
 * started activities and log lines. sendAction broadcasts an action code to the module the way
 * Brasaria_StartPay does. It then idles the main looper so the broadcast is delivered before the
 * assertions run.
 */
package brasaria.android.channels;

import static com.quavarel.Ourplam.Launch.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import brasaria.android.newpay.Brasaria_Statics;

import com.quavarel.Ourplam.GameMain.ChannelActivity;
import com.quavarel.Ourplam.Launch;
import com.quavarel.Ourplam.PayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_360_ChargingTest {

	private ChannelActivity activity;

	@Before
	public void setUp() {
		activity = Launch.channelActivity();
		// Clears launch-time logs so the log checks see only this test's lines.
		ShadowLog.clear();
	}

	private void sendAction(int action) {
		activity.sendBroadcast(new Intent(Brasaria_Statics.ACTION_SEND_CHANNEL).putExtra("action", action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bbsPostOpensThe360PostScreenWithTheSnapshot() {
		Brasaria_360_Charging.BBSPost("/sdcard/shot.png");
		Intent post = shadowOf(activity).getNextStartedActivity();

		assertEquals(23, post.getIntExtra("function_code", 0));
		assertEquals("/sdcard/shot.png", post.getStringExtra("snap_path"));
	}

	@Test
	public void floatFrameAndDestroyActions() {
		// 1014 and 1005 are codes Brasaria_StartPay never sends, so they are driven directly. The
		// test expects function code 20 first, then a destroy that nulls the module's context and
		// activity.
		sendAction(1014);
		assertTrue(logged("Matrix", "execute function_code=20"));

		sendAction(1005);
		assertTrue(logged("Matrix", "destroy"));
		assertNull(Brasaria_360_Charging.mContext);
		assertNull(Brasaria_360_Charging.mActivity);
	}

	@Test
	public void unregisteredModuleAnswersNothing() {
		// After unregistering, the login broadcast still goes out, as the SDK's own log shows, but
		// the module must neither log its login nor open a screen.
		Brasaria_360_Charging.UnRegisterBroadcast(activity);
		PayManager.ToLogin();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(logged("info", "send action == 1001"));
		assertFalse(logged("info", "Action_Login==360"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
