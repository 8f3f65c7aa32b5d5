/*
 * Callbacks the game implements to hear a payment's outcome, keyed by order id and pbid.
 */
package brasaria.android.newpay;

public interface Brasaria_ChargingResult {

	void Brasaria_ChargFail(String ssid, String pbid);

	void Brasaria_ChargSuccess(String ssid, String pbid);

	void Brasaria_OrderSuccess(String ssid, String pbid);
}
