/*
 * Opens a chooser for an email app prefilled with the share text and a fixed subject, leaving the
 * recipient and CC lists empty for the user to fill.
 */
package obbetra.filexpert.socialshare.gmailutils;

import android.content.Intent;

import obbetra.filexpert.FileLister;

public class GmailUtils {
	public static void sendGmailMessage(String comment){
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] tos = {};
			String[] cos = {};
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, cos);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Share my file");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, comment);
			// Starts the chooser from FileLister's instance, so that instance must be available
			// when SocialShareUtil's worker thread calls this.
			FileLister.getInstance().startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
	}
}
