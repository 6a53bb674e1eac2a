/* Stand-in for the mobisocial NFC library (mobisocial.nfc): no NFC device here; isNativeNfcAvailable() is false and no Bluetooth handover ever connects. */
package mobisocial.nfc;

import android.app.Activity;
import android.content.Intent;

public class Nfc {
	public Nfc(Activity activity) {
	}

	public void onCreate(Activity activity) {
	}

	public boolean isNativeNfcAvailable() {
		return false;
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	/** Returns whether the intent was an NFC intent it handled: never, here. */
	public boolean onNewIntent(Activity activity, Intent intent) {
		return false;
	}
}
