package valvolio.java.NetworkSearch;

/**
 * Listen to each host before after search events.
 * */
public interface NetworkSearchListener {
	/**
	 * BeforeDetect and AfterDetect bracket the check of one host.
	 */
	void BeforeDetect(String networkDetect);
	
	void AfterDetect(String networkDetect);
	/**
	 * 搜索得到的一个地址.
	 * */
	void onDeviceFound(String ipAddress);
	
	void onSearchFinish();
	
	/**
	 * 是否需要刷新UI
	 * */
	boolean isViewUpdateNeeded();
}
