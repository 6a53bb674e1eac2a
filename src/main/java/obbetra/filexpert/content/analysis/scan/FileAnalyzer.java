package obbetra.filexpert.content.analysis.scan;

import android.content.Context;

import java.io.File;

import obbetra.filexpertcore.file.operation.event.FileOperations;
import obbetra.filexpertcore.utils.MimeUtils;

/**
 * Measures the folders of the storage on a background thread, so the sizes the analysis list shows
 * come from FileOperations' cache; stop() ends the walk.
 */
public class FileAnalyzer {
	private volatile boolean stopped;

	public FileAnalyzer(Context context, boolean start) {
		if (start) {
			start(MimeUtils.getStorageRoot());
		}
	}

	private void start(final String root) {
		if (root == null) {
			return;
		}
		Thread walk = new Thread(new Runnable() {
			@Override
			public void run() {
				File[] children = new File(root).listFiles();
				if (children == null) {
					return;
				}
				for (File child : children) {
					if (stopped) {
						return;
					}
					if (child.isDirectory()) {
						FileOperations.getInstance().getDirectorySize(child.getPath());
					}
				}
			}
		}, "FileAnalyzer");
		walk.setDaemon(true);
		walk.start();
	}

	public void stop() {
		stopped = true;
	}
}
