package com.quavarel.Ourplam.GameMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: launches ChannelActivity as Android does and prints the app's log.
 * mvn test -Dtest=StartChannelActivity
 */
@RunWith(RobolectricTestRunner.class)
public class StartChannelActivity {

	@Test
	public void start() {
		// Sends the log captured by Robolectric to stdout so the launch can be watched.
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(ChannelActivity.class).setup();
	}
}
