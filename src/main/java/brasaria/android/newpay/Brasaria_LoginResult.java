/*
 * Login outcome callback, which Login and SwitchAccount store in Brasaria_Statics.mLoginResult.
 */
package brasaria.android.newpay;

public interface Brasaria_LoginResult {

	void Brasaria_LoginFail(String message);

	void Brasaria_LoginSuccess(String uid, String message, String data);
}
