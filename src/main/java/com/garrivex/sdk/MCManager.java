package com.garrivex.sdk;

import com.garrivex.sdk.util.DefaultWebConnection;
import com.garrivex.sdk.util.WebConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manager class take care of all connection resources.
 * This is the entrance of the SDK, it can create a connection.
 * 
 *
 */
public class MCManager {
	public final static String SDK_VERSION = "1.0";
	public final static String URL_HOST = "api-3p.garrivex.com";
	public final static String URL_SCHEME = "https";
	public final static String API_VERSION = "1";
	public final static int URL_PORT = 443;
	/**
	 * In milliseconds; 10000 is 10 seconds.
	 */
	public final static int CONNECTION_TIMEOUT = 10000;//ms

	/*
	 * holds all connections created
	 */
	protected static List<MCConnection> connections = new ArrayList<MCConnection>();
	
	private static WebConnection getWebConnection(){
		// Each connection gets its own web connection. The user agent becomes "Default HttpClient
		// MCSDK-1.0".
		WebConnection webConnection = new DefaultWebConnection();
		String sdkVer = "MCSDK-" + getVersion();
		webConnection.setUserAgent("Default HttpClient " + sdkVer);
		return webConnection;
	}
	
	/**
	 * Create a new connection that hold a dedicated instance of web communication. 
	 * @param appKey APPKEY when applying in GarriVex
	 * @param appSecret
	 * @return MCConnection
	 */
	public static MCConnection createConnection(String appKey, String appSecret) {
		MCConnection conn = new MCConnection(appKey, appSecret, getWebConnection());
		// Kept so closeAllConnections can close it. Connections closed one by one stay listed
		// until then.
		synchronized (MCManager.class) {
			connections.add(conn);
		}
		return conn;
	}

	/**
	 * Close all connections of this SDK.
	 */
	public static void closeAllConnections(){
		synchronized (MCManager.class) {
			Iterator<MCConnection> conn = connections.iterator();
			while(conn.hasNext()){
				conn.next().close();
			}
			
			// The list is replaced rather than cleared, so code holding the old list still sees the
			// closed connections.
			connections = new ArrayList<MCConnection>();
		}
	}
	
	/**
	 * Get the version of this SDK
	 * @return Version in String format
	 */
	public static String getVersion(){
		return SDK_VERSION;
	}
	
}
