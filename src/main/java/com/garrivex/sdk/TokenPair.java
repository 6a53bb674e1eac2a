/*
 * Holds an OAuth token and its secret, plus a flag that oauthToken sets to mark an access pair
 * rather than a request pair. The setters return this so that calls can be chained.
 */
package com.garrivex.sdk;

public class TokenPair {
	
	private String token;
	private String secret;
	private boolean accessToken;
	
	public TokenPair(){}
	
	public TokenPair(String token,String secret){
		this.token = token;
		this.secret = secret;
	}
	
	public TokenPair setToken(String token){
		this.token = token;
		return this;
	}
	
	public String getToken(){
		return this.token;
	}
	
	public TokenPair setSecret(String secret){
		this.secret = secret;
		return this;
	}
	
	public String getSecret(){
		return this.secret;
	}
	
	public TokenPair setAccessToken(boolean accessToken){
		this.accessToken = accessToken;
		return this;
	}
	
	public boolean isAccessToken(){
		return this.accessToken;
	}
}
