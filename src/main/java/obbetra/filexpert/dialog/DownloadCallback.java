package obbetra.filexpert.dialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.valvolio.downloader.DownloadDatabaseHelper;
import com.valvolio.downloader.DownloadMain;

/**
 * Runs once finished downloads have been moved into the folder chosen in the FileDialog: the
 * records of those downloads (by id) are pointed at their files' new place.
 */
public class DownloadCallback implements Runnable {

	private final FileDialog dialog;
	private final List<String> downloadIds;

	public DownloadCallback(FileDialog dialog, List<String> downloadIds) {
		this.dialog = dialog;
		this.downloadIds = downloadIds;
	}

	@Override
	public void run() {
		String folder = dialog.selectedFile.getPath();
		DownloadDatabaseHelper helper = new DownloadDatabaseHelper(dialog);
		Map<String, DownloadMain> finished = helper.getAllDownFinishedMap();
		Map<String, DownloadMain> moved = new HashMap<String, DownloadMain>();
		for (String id : downloadIds) {
			DownloadMain main = finished.get(id);
			if (main != null) {
				main.setSaveAsPath(new File(folder, new File(main.getSaveAsPath()).getName()).getPath());
				moved.put(id, main);
			}
		}
		helper.updateDownloadMain(moved);
	}
}
