/*
 * Stand-in for the Cocos2d-x engine's helper: the music calls only log that they reached the engine.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {

	private static final String TAG = "Cocos2dxHelper";

	public static void rewindBackgroundMusic() {
		Log.i(TAG, "rewindBackgroundMusic");
	}

	public static void stopAllEffects() {
		Log.i(TAG, "stopAllEffects");
	}

	public static void stopBackgroundMusic() {
		Log.i(TAG, "stopBackgroundMusic");
	}
}
