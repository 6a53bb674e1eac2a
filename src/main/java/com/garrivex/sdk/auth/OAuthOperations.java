/*
 * Static factories that return a new, unconfigured operation on each call, so instances are not
 * shared between requests.
 */
package com.garrivex.sdk.auth;

public abstract class OAuthOperations {
	
	public static Authorization getAuthorization(){
		return new Authorization();
	}
	
	public static CompleteAuth getCompleteAuth(){
		return new CompleteAuth();
	}
	
	public static Unlink getUnlink(){
		return new Unlink();
	}

}
