/*
 * Exit callback, which Brasaria_StartPay.Exit keeps in Brasaria_Statics.mExitResult.
 */
package brasaria.android.newpay;

public interface Brasaria_ExitResult {

	void Brasaria_Exit();
}
