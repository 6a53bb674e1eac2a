/*
 * Runs the Android side of the OAuth sign-in. performAuth asks the base connection for an
 * authorization URL, passing the callback "mcsdk-<appKey>://oauth", and opens that URL with an
 * ACTION_VIEW intent. completeAuth later reads the token and verifier from the intent that
 * MCSDKActivity stored in its static lastResult, and hands them to the base class. setContext must
 * be called before performAuth because startActivity uses that context.
 */
package com.garrivex.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.garrivex.sdk.MCConnection;
import com.garrivex.sdk.MCResponse;
import com.garrivex.sdk.TokenPair;
import com.garrivex.sdk.exception.ApiAuthException;
import com.garrivex.sdk.exception.ApiException;
import com.garrivex.sdk.util.WebConnection;

public class AndroidMCConnection extends MCConnection {
	
	private Context context;
	
	private String appKey;
	
	public AndroidMCConnection(String appKey, String appSecret,
			WebConnection conn) {
		super(appKey, appSecret, conn);
		this.appKey = appKey;
	}

	public AndroidMCConnection setContext(Context context) {
		this.context = context;
		return this;
	}
	
	public void performAuth() throws ApiAuthException {
		MCResponse<String> r = super.performAuth("mcsdk-" + this.appKey + "://oauth");
		// The status is compared without regard to case, and any status other than SUCCESS throws.
		if (r.getStatus().equalsIgnoreCase("SUCCESS")) {
			String url = r.getResult();
			Intent intent = new Intent("android.intent.action.VIEW", Uri
					.parse(url));
			context.startActivity(intent);
		} else {
			throw new ApiAuthException("Fail to get Request Token.");
		}
	}
	
	public MCResponse<TokenPair> completeAuth(String compName) throws ApiException {
		Intent data = MCSDKActivity.lastResult;
		String token = null;
		String verifier = null;
		// If no redirect was recorded, or the redirect lacked its parameters, token and verifier
		// stay null and are passed on as null.
		if (data != null) {
			token = data.getStringExtra("ACCESS_TOKEN");
			verifier = data.getStringExtra("VERIFIER");
		}
		return super.completeAuth(verifier, token, compName);
	}
	
	public MCResponse<TokenPair> completeAuth() throws ApiException {
		// The device model, such as "Pixel 7", becomes compName.
		return this.completeAuth(Build.MODEL);
	}

}
