package com.quavarel.Ourplam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavarel.Ourplam.GameMain.ChannelActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helpers: the launch as Android does it, and the log lines that show what reached the game
 * (tag "game") and the SDK (tag "info").
 */
public class Launch {

	public static ChannelActivity channelActivity() {
		// setup() runs create, start, resume and visible, as a real launch does.
		return Robolectric.buildActivity(ChannelActivity.class).setup().get();
	}

	public static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Substring match on any line of the tag, so a shorter text can match more lines.
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the main looper until a log line shows up, for work that goes through a worker thread.
	 */
	public static boolean waitForLog(String tag, String text) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 s, before giving up.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (logged(tag, text)) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
