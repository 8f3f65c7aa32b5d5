/*
 * Init outcome callback, which Brasaria_StartPay.Init stores in Brasaria_Statics.mInitResult.
 */
package brasaria.android.newpay;

public interface Brasaria_InitResult {

	void InitFail();

	void InitSuccess();
}
