package com.valvolio.fejmdns;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.valvolio.java.L;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;

/**
 * Announces this device to peers on the local network over mDNS, as a service on the port of the
 * peer web server (JmdnsService), and builds the links to a peer's files.
 */
public class NetworkDiscovery {
	/** Port of the peer web server. */
	public static final int SYS_HOST = 46201;
	public static final String SERVICE_TYPE = "_filexpert._tcp.local.";

	private static JmDNS sJmdns;

	/** Drops the old announcement and announces again on the current address, off the caller's thread. */
	public static void restart() {
		new Thread("NetworkDiscovery") {
			@Override
			public void run() {
				announce(FeApp.getInstance());
			}
		}.start();
	}

	static synchronized void announce(Context context) {
		try {
			if (sJmdns != null) {
				sJmdns.close();
			}
			String ip = NetworkUtil.getLocalIpAddress();
			InetAddress address = "localhost".equals(ip) ? InetAddress.getLoopbackAddress() : InetAddress.getByName(ip);
			sJmdns = JmDNS.create(address, Build.MODEL);
			sJmdns.registerService(ServiceInfo.create(SERVICE_TYPE, Build.MODEL, SYS_HOST, ""));
			context.startService(new Intent(context, JmdnsService.class));
		} catch (IOException e) {
			L.wFrank(e);
		}
	}

	public static String getLocalId(Context context) {
		return FeUtil.getAndroidId(context);
	}

	/** Link to the file at path on the peer's web server; the query names the kind, folder and asking device. */
	public static String buildUrl(String host, String type, String dir, String path, String localId, boolean thumbnail) {
		return "http://" + host + ":" + SYS_HOST + Uri.encode(path, "/") + "?type=" + Uri.encode(type) + "&dir="
				+ Uri.encode(dir) + "&from=" + Uri.encode(localId) + (thumbnail ? "&thumb=1" : "");
	}
}
