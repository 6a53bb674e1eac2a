package obbetra.filexpert.socialshare.smsutils;

import android.content.Intent;
import android.net.Uri;

import obbetra.filexpert.FileLister;

/**
 * Hands a text to the messaging app, which sends it as a short message.
 */
public class SMSUtils {

	private SMSUtils() {
	}

	/** The user picks the recipients in the messaging app. */
	public static void sendShortMessage(String comment) {
		sendShortMessage("", comment);
	}

	/** phones: numbers each followed by ";", e.g. "123;456;". */
	public static void sendShortMessage(String phones, String msg) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones));
		intent.putExtra("sms_body", msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FileLister.getInstance().startActivity(intent);
	}
}
