package brasaria.android.https;

import android.content.Context;

/**
 * The SDK's own login check; channels create it with the listener for its answer.
 */
public class Brasaria_LoginAuth {

	/**
	 * Answer of one login check, given to the listener passed to the constructor.
	 */
	public interface OnCompleteListener {

		void onComplete_Fail(String message);

		void onComplete_Success(String brasaria_token, String message, String userinfo);
	}

	public Brasaria_LoginAuth(Context context, String userPlatformId, OnCompleteListener listener) {
	}
}
