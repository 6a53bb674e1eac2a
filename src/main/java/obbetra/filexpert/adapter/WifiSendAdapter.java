package obbetra.filexpert.adapter;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import obbetra.filexpert.activity.wifisend.WifiSendFragment;
import obbetra.filexpert.popupmenu.Listeners.WiFiSendListener;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;

/**
 * The devices found on the Wi-Fi (their address in _data); a tap sends the screen's files to
 * that device.
 */
public class WifiSendAdapter extends FeListAdapter {

	private final Context context;
	private final WifiSendFragment fragment;

	public WifiSendAdapter(Context context, int loaderId, WifiSendFragment fragment) {
		super(context, loaderId, fragment);
		this.context = context;
		this.fragment = fragment;
	}

	@Override
	protected void open(int position) {
		final String ip = getPath(position);
		if (ip == null || fragment.getDataList() == null) {
			return;
		}
		final Set<File> files = new HashSet<File>();
		for (String uri : fragment.getDataList()) {
			files.add(new File(uri.startsWith("content://")
					? FeContentProviderContractBase.buildLocalFilePath(android.net.Uri.parse(uri)) : uri));
		}
		new Thread() {
			@Override
			public void run() {
				new WiFiSendListener(null, null, files).sendFileViaWiFi(ip, (Activity) context);
			}
		}.start();
	}
}
