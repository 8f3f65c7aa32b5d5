/*
 * Stand-in for the 360 game SDK (a sign-in and billing service): the screen that the SDK opens,
 * a plain Activity that shows nothing.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
