/*
 * Receives the redirect URI, copies its oauth_token, user_id and oauth_verifier query parameters
 * into a new Intent in the static lastResult, and finishes at once.
 * AndroidMCConnection.completeAuth reads that field.
 */
package com.garrivex.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MCSDKActivity extends Activity {
	
	public static final String EXTRA_TOKEN = "ACCESS_TOKEN";
	
	public static final String EXTRA_USER_ID = "USER_ID";
	
	public static final String EXTRA_VERIFIER = "VERIFIER";
	
	public static Intent lastResult = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		String token = null;
		String user_id = null;
		String verifier = null;
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			try {
				token = uri.getQueryParameter("oauth_token");
				user_id = uri.getQueryParameter("user_id");
				verifier = uri.getQueryParameter("oauth_verifier");
			} catch (UnsupportedOperationException uoe) {
				// opaque URIs carry no query parameters
			}
		}
		// lastResult is replaced on every resume, so any earlier result is dropped. Extras are set
		// only when all three values are non-empty; otherwise an empty intent is stored and
		// completeAuth gets null values.
		lastResult = new Intent();
		if (token != null && !token.equals("") && user_id != null && !user_id.equals("") && verifier != null && !verifier.equals("")) {
			lastResult.putExtra(EXTRA_TOKEN, token);
			lastResult.putExtra(EXTRA_USER_ID, user_id);
			lastResult.putExtra(EXTRA_VERIFIER, verifier);
		}
		finish();
	}

}
