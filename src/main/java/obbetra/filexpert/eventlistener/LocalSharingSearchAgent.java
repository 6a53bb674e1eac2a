/*
 * Probes single addresses for SMB or FTP servers during a network search and records newly found
 * addresses with the server manager. The search calls searchMethod for each address: type 0 tests
 * SMB, type 1 tests FTP, and any other value never matches. When a device is reported found,
 * onDeviceFound adds it to the manager unless it is already there, then raises the flag that
 * isViewUpdateNeeded returns.
 */
package obbetra.filexpert.eventlistener;

import com.valvolio.java.NetworkSearch.NetworkSearchListener;
import com.valvolio.java.NetworkSearch.NetworkSearchMethod;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;
import obbetra.filexpert.util.FeUtil;

public class LocalSharingSearchAgent implements NetworkSearchMethod,
		NetworkSearchListener {
	private NetworkServerMgr mgr;
	private boolean updateView = false;
	/**
	 * Selects the protocol: 0 means SMB and 1 means FTP; any other value makes searchMethod return
	 * false and makes onDeviceFound add nothing.
	 */
	private int type;

	public LocalSharingSearchAgent(NetworkServerMgr mgr, int type) {
		this.mgr = mgr;
		this.type = type;
	}

	@Override
	public void onDeviceFound(String ip) {
		// Skips addresses the manager already holds, so a repeated report creates no duplicate
		// entry; the update flag below is still set.
		if (!mgr.isAdded(ip)) {
			switch (type) {
			case 0:
				mgr.add("", ip, true, "", "", "");
				break;
			case 1:
				// FTP entries are added on port 21 with UTF-8 encoding, whatever port was passed
				// to searchMethod.
				mgr.addFtpServer("", ip, true, "", "", 21, "UTF-8", "");
				break;
			default:
				break;	
			}
			FeUtil.showToastSafeWay("Found SMB server: " + ip);
		}
		// Set here and never reset in this class, so isViewUpdateNeeded stays true after the first
		// reported device.
		updateView = true;
	}

	@Override
	public void BeforeDetect(String ip) {

	}

	@Override
	public void AfterDetect(String ip) {

	}

	@Override
	public boolean isViewUpdateNeeded() {
		return updateView;
	}

	@Override
	public void onSearchFinish() {

	}

	@Override
	public boolean searchMethod(String ip, int port) {
		boolean isFound = false;
		
		switch (type) {
		case 0:
			isFound = isSmbServer(ip);
			break;
		case 1:
			isFound = isFTPServer(ip);
			break;
		}
		
		return isFound;
	}

	private boolean isSmbServer(String ip) {
		boolean status = false;
		try {
			// The address counts as an SMB server only if its share root lists at least one entry;
			// a null or empty listing counts as not found.
			FeLogicFile sf = FeLogicFileFactory.getFeLogicFile("smb://" + ip
					+ "/.", new VFSDataProvider());
			
			if (sf.isSupported()) {
				FeLogicFile[] files = sf.listFiles();
				if (files != null && files.length > 0)
					status = true;
			}
		} catch (Exception e) {
		}
		// Any exception from resolving or listing leaves status false, so an unreachable host
		// simply reports no server.
		return status;
	}
	
	private boolean isFTPServer(String ip) {
		boolean status = false;
		try {
			FeLogicFile sf = FeLogicFileFactory.getFeLogicFile("ftp://" + ip
					+ "/", new VFSDataProvider());
			
			// For FTP a supported root is enough; no listing is attempted.
			if (sf.isSupported())
				status = true;

		} catch (Exception e) {
		}

		return status;
	}
}
