package com.quavarel.Ourplam.GameMain;

import static com.quavarel.Ourplam.Launch.logged;
import static org.junit.Assert.assertTrue;

import com.quavarel.Ourplam.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

	@Test
	public void launchInitsTheGameAndThe360Sdk() {
		Launch.channelActivity();

		assertTrue(logged("MobclickAgent", "onError"));
		assertTrue(logged("game", "initPaths channelId=default"));
		assertTrue(logged("Matrix", "init"));
		assertTrue(logged("info", "InitSuccess"));
	}
}
