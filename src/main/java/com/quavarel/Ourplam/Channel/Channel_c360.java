/*
 * Adapts the game's payment interface to the Brasaria SDK. SDKInit registers charge and init
 * callbacks. ToLogin logs the player in and forwards the uid to native code. ToPay turns a JSON
 * order into an SDK pay call. Two fields hold the login state: after the first successful login,
 * later ToLogin calls switch accounts instead, and the SDK uid kept in gmd is passed as the last
 * pay argument. The SDK calls here read PayManager.getActivity(), which PayManager.setPay stores
 * before it calls SDKInit.
 */
package com.quavarel.Ourplam.Channel;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quavarel.Ourplam.PayManager;
import com.quavarel.Ourplam.Payments;

import org.json.JSONObject;
import org.json.JSONTokener;

import brasaria.android.newpay.Brasaria_ChargingResult;
import brasaria.android.newpay.Brasaria_ExitResult;
import brasaria.android.newpay.Brasaria_InitResult;
import brasaria.android.newpay.Brasaria_LoginResult;
import brasaria.android.newpay.Brasaria_StartPay;
import brasaria.android.newpay.Brasaria_UserCenterBackResult;

import tools.android.logs.Logs;

public class Channel_c360 extends Payments {

	/**
	 * SDK uid from the latest successful login or account switch. It is sent with every pay
	 * request and stays at its initial value until a login succeeds.
	 */
	String gmd = "";
	/**
	 * Only a first-login success sets this. Once it is true, ToLogin takes the switch-account
	 * branch, while a failed login leaves it false so the next call tries Login again.
	 */
	boolean isLoginSdk = false;

	/**
	 * Returns the manifest versionName string, not the numeric version code, or an empty string if
	 * the package lookup throws. SDKInit passes it to Init as the game version.
	 */
	public static String getVersionCode() {
		PackageManager manager;
		PackageInfo info = null;
		String version = "";
		manager = PayManager.getActivity().getPackageManager();
		try {
			info = manager.getPackageInfo(PayManager.getActivity().getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void EnterUserCenter() {
		Brasaria_StartPay.GoUserCenter(new Brasaria_UserCenterBackResult() {

			@Override
			public void UserCenterBackFail(String message) {
				Logs.i("info", "Brasaria_Charging_TestMain, UserCenterBackFail message == " + message);
			}

			@Override
			public void UserCenterBackOk(String message) {
				Logs.i("info", "Brasaria_Charging_TestMain, UserCenterBackOk message == " + message);
			}
		});
	}

	@Override
	public void RunCustomeMethod(String endarg) {
		if (endarg.equals("switchAccount")) {
		}
	}

	@Override
	public void SDKExit() {
		// The SDK decides when the exit callback fires, and the process is killed only from inside
		// that callback.
		Brasaria_StartPay.Exit(new Brasaria_ExitResult() {

			@Override
			public void Brasaria_Exit() {
				Logs.i("info", "Brasaria_Charging_TestMain, Brasaria_Exit");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	@Override
	public void SDKInit() {
		
		Brasaria_StartPay.SetLogs(true);
		// The returned string is only written to the log.
		String str_enable = Brasaria_StartPay.GetEnableInterface(45);
		Logs.i("info", "str_enable == " + str_enable);
		// Every charge and init callback registered here only logs, so a charge result does not
		// reach the game through this code.
		Brasaria_StartPay.Init(PayManager.getActivity(), PayManager.getActivity(), 12, "2722", getVersionCode(), new Brasaria_ChargingResult() {

			@Override
			public void Brasaria_ChargFail(String ssid, String pbid) {
				Logs.i("info", "Brasaria_ChargFail,ssid == " + ssid + ",pbid == " + pbid);
			}

			@Override
			public void Brasaria_ChargSuccess(String ssid, String pbid) {
				Logs.i("info", "Brasaria_ChargSuccess,ssid == " + ssid + ",pbid == " + pbid);
			}

			@Override
			public void Brasaria_OrderSuccess(String ssid, String pbid) {
				Logs.i("info", "Brasaria_OrderSuccess,ssid == " + ssid + ",pbid == " + pbid);
			}

		}, new Brasaria_InitResult() {

			@Override
			public void InitFail() {
				Logs.i("info", "Brasaria_Charging_TestMain, InitFail");
			}

			@Override
			public void InitSuccess() {
				Logs.i("info", "Brasaria_Charging_TestMain, InitSuccess");
			}
		});
	}

	@Override
	public void ToLogin() {
		if(!isLoginSdk){
			// On success the uid plus a fixed domain suffix goes to native code with login type 1
			// and a null server id and token. It bypasses Payments.toLoginSucced, so no wait
			// dialog is shown.
			Brasaria_StartPay.Login("toy", new Brasaria_LoginResult() {

				@Override
				public void Brasaria_LoginFail(String message) {
					Logs.i("info", "message == " + message);
				}

				@Override
				public void Brasaria_LoginSuccess(String uid, String message, String data) {
					Logs.i("info", "Brasaria_Charging_TestMain uid == " + uid + ", message == " + message + ", data == " + data);
					PayManager.toLoginSucced(uid+"@360.com", null, 1, null);
					
					gmd = uid;
					isLoginSdk = true;
				}
			});
		}else{
			//切换账号
			Brasaria_StartPay.SwitchAccount("toy", new Brasaria_LoginResult() {
				
				@Override
				public void Brasaria_LoginSuccess(String uid, String message, String data) {
					Logs.i("info", "Brasaria_LoginSuccess, uid == " + uid + ", message == " + message + ", data == " + data);
					// A switch updates gmd but leaves isLoginSdk true, so every later ToLogin also
					// switches accounts.
					PayManager.toLoginSucced(uid+"@360.com", null, 1, null);
					
					gmd = uid;
				}
				
				@Override
				public void Brasaria_LoginFail(String message) {
					Logs.i("info", "Brasaria_LoginFail, message == " + message);
				}
			});
		}
	}

	@Override
	public void ToPay(String endssid, String enddata) {
		try{
			// endssid must be a JSON object, and paytype must be numeric. Any other JSON value
			// fails the cast and a missing key fails its getter; both are caught below, so no Pay
			// call is made. Example input:
			// {"pbid":"p1","pbname":"Gold","gssid":"o9","paytype":1,...} with every key read below
			// present.
			JSONObject JsonObject = (JSONObject) new JSONTokener(endssid).nextValue();
			
			String pbid = JsonObject.getString("pbid"); //计费点Id
			String pbname = JsonObject.getString("pbname"); //计费点名称
			String gssid = JsonObject.getString("gssid");   //商家订单号
			int paytype = JsonObject.getInt("paytype");     //支付类型
			
			String guserid = JsonObject.getString("guserid");
			String gzoneid = JsonObject.getString("gzoneid");
			String gloginid = JsonObject.getString("gloginid");
			String groleid = JsonObject.getString("groleid"); //角色Id
			String grolename = JsonObject.getString("grolename"); //游戏中角色名称
			String grolelv = JsonObject.getString("grolelv"); //角色等级
			String cdid = JsonObject.getString("cdid");      //游戏通道
		
			// gmd is the SDK uid from login, not a field of the order JSON.
			Brasaria_StartPay.Pay(PayManager.getActivity(), pbid, pbname, gssid, paytype, guserid, gzoneid, gloginid, groleid, grolename, grolelv, gmd, cdid);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
