package obbetra.filexpertcore.contentprovider.search;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.utils.CommonUtils;

/**
 * Walks the storage on a thread of its own and hands every file to the media store, so the
 * category lists that read it find them; stopSearching ends the walk.
 */
public class SDCardScanner {
	private static volatile Thread scanner;

	public static synchronized void startScan() {
		if (scanner != null && scanner.isAlive()) {
			return;
		}
		final Context context = CommonUtils.getContext();
		if (context == null) {
			return;
		}
		scanner = new Thread("sdcard-scanner") {
			@Override
			public void run() {
				List<String> paths = new ArrayList<String>();
				collect(Environment.getExternalStorageDirectory(), paths, this);
				if (!isInterrupted() && !paths.isEmpty()) {
					MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null, null);
				}
			}
		};
		scanner.setDaemon(true);
		scanner.start();
	}

	private static void collect(File dir, List<String> paths, Thread thread) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (thread.isInterrupted()) {
				return;
			}
			if (file.isDirectory()) {
				if (!file.getName().startsWith(".")) {
					collect(file, paths, thread);
				}
			} else {
				paths.add(file.getAbsolutePath());
			}
		}
	}

	public static synchronized void stopSearching() {
		if (scanner != null) {
			scanner.interrupt();
			scanner = null;
		}
	}
}
