/*
 * Stand-in for the 360 game SDK (a sign-in and billing service): the callback that gets its answers.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

	void onFinished(String data);
}
