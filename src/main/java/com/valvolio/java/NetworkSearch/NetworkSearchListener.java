/*
 * Declares the callbacks a network search reports to: a view-update query, hooks for each address,
 * and a finish hook.
 */
package com.valvolio.java.NetworkSearch;

public interface NetworkSearchListener {
	public boolean isViewUpdateNeeded();
	public void BeforeDetect(String ip);
	public void onDeviceFound(String ip);
	public void AfterDetect(String ip);
	public void onSearchFinish();
}
