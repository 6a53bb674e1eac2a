/*
 * Finds peers on the local network that answer on TCP port 46199 and, once the search ends, offers
 * them as send targets for a fixed set of files. searchMethod connects to each address, reads a
 * greeting string and then a device name, and stores the name with its address in a shared map.
 * onSearchFinish then moves to the UI thread and either opens the send menu with that map or shows
 * that no device was found.
 */
package obbetra.filexpert.eventlistener;

import android.app.Activity;

import com.valvolio.java.FileTransferOverStream.ByteStream;
import com.valvolio.java.NetworkSearch.NetworkSearchListener;
import com.valvolio.java.NetworkSearch.NetworkSearchMethod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.Listeners.WiFiSendListener;
import obbetra.filexpert.util.FeUtil;

public class WiFiSendServiceFinder implements NetworkSearchListener,
		NetworkSearchMethod {
	// Filled by the search's worker threads while the menu may already read it.
	private Map<String, String> targets = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * The files passed to the send menu when the search finishes.
	 */
	private Set<File> files;
	private Activity act;

	public WiFiSendServiceFinder(Set<File> files, Activity act) {
		this.files = files;
		this.act = act;
	}

	@Override
	public void onDeviceFound(String ip) {

	}

	@Override
	public void onSearchFinish() {
		// The menu and the toast are UI work, so they run through the activity's UI thread instead
		// of the calling thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!targets.isEmpty())
					WiFiSendListener.showMenu(targets,
							FileLister.getInstance(), files);
				else
					FeUtil.showToast(FileLister.getInstance(), "No device found");
			}
		});
	}

	@Override
	public void BeforeDetect(String ip) {
	}

	@Override
	public void AfterDetect(String ip) {

	}

	@Override
	public boolean isViewUpdateNeeded() {
		return false;
	}

	@Override
	public boolean searchMethod(String ip, int port) {
		boolean isFound = false;

		try {
			// The port argument is ignored; every address is probed on 46199.
			Socket socket = new Socket(ip, 46199);
			try {
			InputStream in = socket.getInputStream();

			// Only a peer whose first string is exactly FileExpert is accepted; its second string
			// becomes the map key, so two peers sending the same name keep only the later address.
			if (ByteStream.toString(in).equals("FileExpert")) {
				String name = ByteStream.toString(in);
				targets.put(name, ip);

				isFound = true;
			}
			} finally {
				// Closed in finally so the socket is released whether the greeting matched, failed
				// to match or the read threw.
				socket.close();
			}
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		}

		// Connection and read failures are swallowed, so they report false.
		return isFound;
	}

}
