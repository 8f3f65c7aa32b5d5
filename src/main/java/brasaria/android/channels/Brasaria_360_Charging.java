/*
 * Connects a host app to the 360 game SDK's Matrix API. The host calls RegisterBroadcast to store
 * a Context and Activity and start listening. Requests then arrive as ACTION_SEND_CHANNEL
 * broadcasts whose "action" extra picks an operation. Each operation builds an Intent for
 * ContainerActivity, with a function_code and the screen orientation in its extras, and hands it
 * to Matrix. The JSON that Matrix returns is parsed in shared callbacks and reported through the
 * listeners and SendIntent in Brasaria_Statics. Login leaves Access_Token and UserID_360 in static
 * fields, and getPayIntent later reads them.
 */
package brasaria.android.channels;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.https.Brasaria_LoginAuth;
import brasaria.android.newpay.Brasaria_Resolve_Protocol;
import brasaria.android.newpay.Brasaria_StartPay;
import brasaria.android.newpay.Brasaria_Statics;
import brasaria.android.thread.Brasaria_Action_GetData;

import tools.android.logs.Logs;

public class Brasaria_360_Charging {

	/**
	 * Set by RegisterBroadcast and cleared by Destroyed; every Intent builder and IsLANDSCAPE
	 * dereference it, so RegisterBroadcast must run before any action arrives.
	 */
	static Context mContext = null;
	static Activity mActivity = null;
	static Brasaria_LoginAuth mLoginAuth = null;
	/**
	 * Written either by the LoginAuth success callback or by the server check in run_360;
	 * getPayIntent sends the latest value, which is null if no login has stored one yet.
	 */
	static String Access_Token = null;
	/**
	 * The authorization code from the SDK login result; run_360 sends it to the server, or it is
	 * handed to the host inside userinfo.
	 */
	private static String AuthorizationCode = null;
	static String UserID_360 = null;
	/**
	 * Game sign from the last Login or SwitchAccount broadcast; mLoginCallback uses it to decide
	 * whether the code is checked against the server.
	 */
	private static  String GameSign = null;

	// 接收发往渠道的操作广播
	private static BroadcastReceiver mBroadcastReceiver_other = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for this action, but the check still guards against
			// any other Intent reaching it.
			if (intent.getAction().equals(Brasaria_Statics.ACTION_SEND_CHANNEL)) {
				// A missing "action" extra gives 0, which matches no case, so the broadcast is
				// ignored.
				int action = intent.getIntExtra("action", 0);
				// Only Login and SwitchAccount use the game sign; the other actions ignore it.
				String gamesign = intent.getStringExtra("gamesign");
				switch (action) {
				case Brasaria_StartPay.Action_InitSDK:
					Logs.i("info", "Brasaria_StartPay.Action_InitSDK==360");
					Init();
					break;
				case Brasaria_StartPay.Action_Login:
					Logs.i("info", "Brasaria_StartPay.Action_Login==360");
					Login(gamesign);
					break;
				case Brasaria_StartPay.Action_SwitchAccount:
					Logs.i("info", "Brasaria_StartPay.Action_SwitchAccount==360");
					SwitchAccount(gamesign);
					break;
				case Brasaria_StartPay.Action_Charging:
					Logs.i("info", "Brasaria_StartPay.Action_Charging==360");
					Pay();
					break;
				// Literal 1005 routes to Destroyed, which releases Matrix and clears the stored
				// Context, Activity and LoginAuth.
				case 1005:
					Logs.i("info", "Brasaria_StartPay.Action_Destroyed==360");
					Destroyed();
					break;
				case Brasaria_StartPay.Action_Exit:
					Logs.i("info", "Brasaria_StartPay.Action_Exit==360");
					Exit();
					break;
				case Brasaria_StartPay.Action_UserCenter:
					Logs.i("info", "Brasaria_StartPay.Action_UserCenter==360");
					UserCenter();
					break;
				case 1014:
					Logs.i("info", "Brasaria_StartPay.Action_ShowFloatFrame==360");
					ShowFrame();
					break;
				}
			}
		}
	};

	/**
	 * Stores the Context and Activity that every later action uses, so it must run before the
	 * first broadcast; call UnRegisterBroadcast with the same Context to stop listening.
	 */
	public static void RegisterBroadcast(Context context, Activity act) {
		mContext = context;
		mActivity = act;

		IntentFilter filter = new IntentFilter();
		filter.addAction(Brasaria_Statics.ACTION_SEND_CHANNEL);
		context.registerReceiver(mBroadcastReceiver_other, filter);
		Logs.i("info", "360 RegisterBroadcast is ok");
	}

	public static void UnRegisterBroadcast(Context context) {
		context.unregisterReceiver(mBroadcastReceiver_other);
		Logs.i("info", "360 UnRegisterBroadcast is ok");
	}

	private static final String userPlatformId = "0174";

	/**
	 * Runs the SDK self-check and shows the floating frame first. Matrix.init follows, and its
	 * callback creates the LoginAuth helper and then reports InitSuccess, whatever data contains.
	 */
	private static void Init() {

		// 首先判断下当前SDK文件有没有问题，是否有错误
		doSdkSelfCheck();
		ShowFrame();
		Matrix.init(mActivity, IsLANDSCAPE(), new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Logs.i("info", "360 init data == " + data);

				mLoginAuth = new Brasaria_LoginAuth(mContext, userPlatformId,
						new Brasaria_LoginAuth.OnCompleteListener() {

							@Override
							public void onComplete_Success(
									String brasaria_token, String message,
									String userinfo) {
								Logs.i("info",
										"360 onComplete_Success:  brasaria_token = "
												+ brasaria_token + ", message = "
												+ message + ", userinfo = "
												+ userinfo);

								// Expects userinfo to hold a returnJson object with access_token
								// and id; if parsing fails, the old token and user id stay in
								// place and login success is still reported.
								try {
									JSONObject json = new JSONObject(userinfo);
									JSONObject returnjson = json
											.getJSONObject("returnJson");
									Access_Token = returnjson
											.getString("access_token");
									UserID_360 = returnjson.getString("id");
									Logs.i("info",
											"Brasaria_LoginAuth  Access_Token = "
													+ Access_Token
													+ ",UserID_360 = "
													+ UserID_360);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Brasaria_Statics.StopProgress();
								Brasaria_Statics.mLoginResult
										.Brasaria_LoginSuccess(brasaria_token,
												message, userinfo);
							}

							@Override
							public void onComplete_Fail(String message) {
								Logs.i("info", "360　onComplete_Fail:  message = "
										+ message);
								Brasaria_Statics.StopProgress();
								Brasaria_Statics.mLoginResult
										.Brasaria_LoginFail(message);
							}
						});
				// Runs after LoginAuth is built, so the host hears of success only once the helper
				// exists.
				Brasaria_Statics.mInitResult.InitSuccess();
			}
		});
	}

	/**
	 * Tells run_360 which job to run; it must be set before the thread starts, and only
	 * Type_GetToken is handled.
	 */
	private static int Type = 0;
	private static final int Type_GetToken = 1;

	/**
	 * Runs off the main thread to check the authorization code over HTTP, then reports login
	 * success or failure through mLoginResult.
	 */
	private static Runnable run_360 = new Runnable() {

		@Override
		public void run() {
			switch (Type) {

			case Type_GetToken:
				// isnetenable is true for any NetState other than 0; the proxy stays null unless
				// NetState is 3, and then SimType picks one of two proxy addresses.
				boolean isnetenable = false;
				if (Brasaria_Statics.NetState != 0) {
					isnetenable = true;
				}
				String proxy = null;
				if (Brasaria_Statics.NetState == 3) {
					if (Brasaria_Statics.SimType == 3) {
						proxy = "10.0.0.200";
					} else {
						proxy = "10.0.0.172";
					}
				}

				// The code and the game sign are Uri.encode'd, so reserved characters in them
				// cannot break the query string.
				String url = "http://channel-server.example:8080/channelaccess/qihu360Logon?o_version=1.0&detail=1&o_type=json"
						+ "&code=" + Uri.encode(AuthorizationCode) + "&game=" + Uri.encode(GameSign);
				Brasaria_Action_GetData gettoken = new Brasaria_Action_GetData();
				String res = gettoken.GetData(url, proxy, isnetenable);
				// The progress dialog is closed before the response is inspected, so it is
				// dismissed on success, failure and parse errors alike.
				Brasaria_Statics.StopProgress();
				if (res != null && !"".equals(res)) {
					try {
						JSONObject json = new JSONObject(res);
						// Both fields are overwritten before hret is checked, so after a failed
						// check they keep whatever the server returned, such as "-1".
						UserID_360 = json.getString("id");
						Access_Token = json.getString("token");
						
						// Success needs all three: for example hret "0", id "123" and token "abc"
						// report success, while hret "0" with id "-1" reports failure.
						if (json.getString("hret").equals("0")
								&& !"-1".equals(UserID_360)
								&& !"-1".equals(Access_Token)) {
							// In this path the 360 user id fills the first argument (the token
							// slot in the LoginAuth path), and userinfo is null.
							Brasaria_Statics.mLoginResult.Brasaria_LoginSuccess(
									UserID_360, "登陆成功", null);
						} else {
							Brasaria_Statics.mLoginResult
									.Brasaria_LoginFail("校验登陆失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Brasaria_Statics.mLoginResult
								.Brasaria_LoginFail("校验登陆失败");
					} 
				}else{
					Brasaria_Statics.mLoginResult
							.Brasaria_LoginFail("校验登陆失败");
				}
			}
		}
	};

	/**
	 * Shared by Login and SwitchAccount. It requires errno 0 and a data.code value, and any
	 * missing key or malformed JSON reports login failure.
	 */
	private static IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			Logs.i("info", "mLoginCallback, data == " + data);
			if (data != null) {
				try {
					final JSONObject jcode = new JSONObject(data);
					int errno = jcode.getInt("errno");
					if (errno == 0) {
						JSONObject SubJSON = jcode.getJSONObject("data");
						// The key matches the response_type both login Intents request, so the
						// result carries a code.
						AuthorizationCode = SubJSON.getString(RESPONSE_TYPE_CODE);
						if (AuthorizationCode != null) {
							// Only the game signs "toy" and "stoneage" are checked against the
							// server on a background thread; any other sign gets the code back at
							// once as {"AuthorizationCode": code} in userinfo, with a null token.
							if (GameSign.equals("toy")
									|| GameSign.equals("stoneage")) {
								Brasaria_Statics.StartProgress(mContext, "",
										"登陆验证中...", false);
								Type = Type_GetToken;
								new Thread(run_360).start();
							} else {
								JSONObject createjson = new JSONObject();
								createjson.put("AuthorizationCode",
										AuthorizationCode);
								Brasaria_Statics.mLoginResult
										.Brasaria_LoginSuccess(null, "登陆成功",
												createjson.toString());
							}
						} else {
							Brasaria_Statics.mLoginResult
									.Brasaria_LoginFail("登陆失败");
						}
					} else {
						Brasaria_Statics.mLoginResult.Brasaria_LoginFail("登陆失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Brasaria_Statics.mLoginResult.Brasaria_LoginFail("登陆失败");
				}

			} else {
				Brasaria_Statics.mLoginResult.Brasaria_LoginFail("登陆失败");
			}
		}
	};

	/**
	 * Maps error_code to a SendIntent broadcast: 0 sends 17 with the SDK message; -1, 1 and 2 send
	 * 18 with the SDK message; any other code sends 18 with a fixed "result unknown" text;
	 * malformed JSON sends 18 with a fixed "could not get result" text.
	 */
	private static IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Logs.i("info", "mPayCallback, data == " + data);
			try {
				JSONObject jsonRes = new JSONObject(data);
				int errorCode = jsonRes.getInt("error_code");
				String errorMsg = jsonRes.getString("error_msg");
				Logs.i("info", "360 mPayCallback, errorCode == " + errorCode
						+ ", errorMsg == " + errorMsg);
				switch (errorCode) {
				case 0:
					Brasaria_Statics.SendIntent(mContext,
							17,
							new String[] { "msg" }, new String[] { errorMsg });
					break;
				case -1:
					Brasaria_Statics.SendIntent(mContext,
							18, new String[] { "msg" },
							new String[] { errorMsg });
					break;
				case 1:
				case 2:
					Brasaria_Statics.SendIntent(mContext,
							18, new String[] { "msg" },
							new String[] { errorMsg });
					break;
				default:
					Brasaria_Statics.SendIntent(mContext,
							18, new String[] { "msg" },
							new String[] { "支付结果未知..." });
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Brasaria_Statics
						.SendIntent(mContext, 18,
								new String[] { "msg" },
								new String[] { "获取支付结果失败..." });
			}
		}
	};

	/**
	 * Delays its work by 100 ms and reports exit only while the Activity is not finishing.
	 */
	private static IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(final String data) {
			Logs.i("info", "mQuitCallback, data is " + data);
			// new Handler() binds to the looper of the thread that runs onFinished, so that thread
			// must have one.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if(!mActivity.isFinishing()){
						if (data != null) {
							try {
								JSONObject jsonRes = new JSONObject(data);
								int which = jsonRes.getInt("which");
	
								// Only which == 2 reports exit; other values do nothing. Null data
								// or JSON without "which" also report exit.
								if (which == 2 && Brasaria_Statics.mExitResult
										!= null) {
									Brasaria_Statics.mExitResult.Brasaria_Exit();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (Brasaria_Statics.mExitResult
										!= null) {
									Brasaria_Statics.mExitResult.Brasaria_Exit();
								}
							}
						} else {
							if (Brasaria_Statics.mExitResult
									!= null) {
								Brasaria_Statics.mExitResult.Brasaria_Exit();
							}
						}
					}
				}
			}, 100);

		}
	};

	/**
	 * Records the game sign before starting the SDK login, because mLoginCallback reads it when
	 * the result arrives.
	 */
	private static void Login(String gamesign) {
		GameSign = gamesign;
		Intent intent = getLoginIntent(IsLANDSCAPE(), true);
		Matrix.invokeActivity(mContext, intent, mLoginCallback);
	}

	/**
	 * Same flow as Login; only the function_code inside the Intent differs.
	 */
	private static void SwitchAccount(String gamesign) {
		GameSign = gamesign;
		Intent intent = getSwitchAccountIntent(IsLANDSCAPE(), true);
		Matrix.invokeActivity(mContext, intent, mLoginCallback);
	}

	private static void Pay() {
		Intent intent = getPayIntent(IsLANDSCAPE());
		Matrix.invokeActivity(mContext, intent, mPayCallback);
	}

	private static void Exit() {
		Intent intent = getQuitIntent(IsLANDSCAPE());
		Matrix.invokeActivity(mContext, intent, mQuitCallback);
	}

	private static void UserCenter() {
		Intent intent = getBBSIntent(IsLANDSCAPE());
		// No callback is passed, so any result from this screen is dropped.
		Matrix.invokeActivity(mContext, intent, null);
	}

	/**
	 * Public entry not reached by the broadcast receiver; the path is passed to the SDK as
	 * snap_path.
	 */
	public static void BBSPost(String path) {
		Intent intent = getBBSPostIntent(IsLANDSCAPE(), path);
		Matrix.invokeActivity(mContext, intent, null);
	}

	private static void ShowFrame() { // 显示360浮标的接口 //
		Intent intent = getSettingIntent(IsLANDSCAPE());
		// Uses Matrix.execute rather than invokeActivity, and the callback ignores its result.
		Matrix.execute(mContext, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
			}
		});
	}

	private static final String RESPONSE_TYPE_CODE = "code"; // 支持通过authorization_code的方式登录

	/**
	 * Builds the login Intent; getSwitchAccountIntent differs only in using function_code 14
	 * instead of 1.
	 */
	private static Intent getLoginIntent(boolean isLandScape,
			boolean isBgTransparent) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);

		// 背景透明开关, true:透明 / false：不透明。
		bundle.putBoolean("login_bg_transparent", isBgTransparent);

		// 下面字段支持 token 和 code. token :
		// 表示通过access_token的方式登录；code:表示通过authorization_code的方式登录
		bundle.putString("response_type", RESPONSE_TYPE_CODE);

		// 指定界面功能，必须
		bundle.putInt("function_code", 1);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}

	private static Intent getSwitchAccountIntent(boolean isLandScape,
			boolean isBgTransparent) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);

		// 背景透明开关, true:透明 / false：不透明。
		bundle.putBoolean("login_bg_transparent", isBgTransparent);

		// 下面字段支持 token 和 code. token :
		// 表示通过access_token的方式登录；code:表示通过authorization_code的方式登录
		bundle.putString("response_type", RESPONSE_TYPE_CODE);

		// 指定界面功能，必须
		bundle.putInt("function_code", 14);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}

	/**
	 * Reads the item fields from Brasaria_Resolve_Protocol.m360_Item and the token and user id
	 * saved by the last login, so a login should come first.
	 */
	private static Intent getPayIntent(boolean isLandScape) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);

		bundle.putString("access_token", Access_Token);
		bundle.putString("qihoo_user_id", UserID_360);

		// 对接360账户中心返回的参数
		// *************充值信息
		int amount = Math.round(Float
				.parseFloat(Brasaria_Resolve_Protocol.m360_Item
						.Get_360_PRICE_OTHER()) * 100);
		// The price string is a decimal amount scaled by 100 and rounded, so "12.5" becomes 1250;
		// a string that is not a number makes parseFloat throw here.
		bundle.putString("amount", String.valueOf(amount)); // 充值价格,单位分,必须为整数
		bundle.putString("rate", "1"); // 兑换比例,必须为整数
		bundle.putString("product_name", Brasaria_Resolve_Protocol.m360_Item
				.Get_360_PRODUCT_NAME()); // 商品名称
		bundle.putString("product_id", Brasaria_Resolve_Protocol.m360_Item
				.Get_360_PRODUCT_ID()); // 商品id
		bundle.putString("notify_uri", Brasaria_Resolve_Protocol.m360_Item
				.Get_360_NOTIFY_URL()); // 支付结果返回接口
		bundle.putString("app_name", Brasaria_Resolve_Protocol.m360_Item
				.Get_360_APP_NAME());
		bundle.putString("app_user_name", Brasaria_Resolve_Protocol.m360_Item
				.Get_360_ROLE_NAME()); // 用户名
		// *************可选参数
		bundle.putString("app_user_id", Brasaria_Resolve_Protocol.m360_Item
				.Get_360_ROLE_ID());
		bundle.putString("app_ext_1", "");
		bundle.putString("app_ext_2", "");

		// app_order_id此值设定规则：
		// 1、必须做到每次请求值唯一，不可重复，支持数字、字母、下划线_，不支持+号。
		// 2、此参数与notify_uri一起使用，用于发货失败 或 查询支付情况。
		bundle.putString("app_order_id", Brasaria_Statics.SSID);

		// function_code 2 is set after the order fields; the bundle keys' order does not matter to
		// the Intent.
		bundle.putInt("function_code", 2);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}

	private static Intent getQuitIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);

		bundle.putInt("function_code", 9);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}

	private static Intent getBBSIntent(boolean isLandScape) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);

		bundle.putInt("function_code", 8);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private static Intent getBBSPostIntent(boolean isLandScape, String path) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);

		bundle.putInt("function_code", 23);
		bundle.putString("snap_path", path);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private static Intent getSettingIntent(boolean isLandScape) {

		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);

		bundle.putInt("function_code", 20);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 判断当前SDK文件有没有问题，是否有错误
	 * 
	 */
	private static void doSdkSelfCheck() {
		Intent intent = getSelfCheckIntent();
		Matrix.execute(mContext, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Logs.i("info", "check result == " + data);
			}
		});
	}

	/**
	 * Unlike the other builders, it sets no screen_orientation.
	 */
	private static Intent getSelfCheckIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 12);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}

	/**
	 * After this, mContext is null, so any further action needs RegisterBroadcast to run again
	 * first.
	 */
	private static void Destroyed() { // 结束360 //
		Matrix.destroy(mContext);
		mContext = null;
		mActivity = null;
		mLoginAuth = null;
	}

	/**
	 * Only a portrait configuration returns false; landscape and any other or undefined
	 * orientation return true.
	 */
	private static boolean IsLANDSCAPE() {// 当前活动是否为横屏
		boolean isLandScape = true;
		// Reads the orientation from mContext's resources, so it needs RegisterBroadcast to have
		// run.
		Configuration cf = mContext.getResources().getConfiguration();
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logs.i("info", "IsLANDSCAPE is true");
		} else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logs.i("info", "IsLANDSCAPE is false");
			isLandScape = false;
		} else {
			Logs.i("info", "IsLANDSCAPE is true");
		}
		return isLandScape;
	}

}
