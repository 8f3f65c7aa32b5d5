/*
 * User-center outcome callback, taken as the parameter of Brasaria_StartPay.GoUserCenter.
 */
package brasaria.android.newpay;

public interface Brasaria_UserCenterBackResult {

	void UserCenterBackFail(String message);

	void UserCenterBackOk(String message);
}
