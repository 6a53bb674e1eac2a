/*
 * Shows copy progress by setting the task message, such as "a.txt -> /sdcard/a.txt". topCall is
 * ignored, and a null task makes each call a no-op.
 */
package obbetra.filexpert.util;

import obbetra.filexpert.dataprovider.local.RootFile;
import obbetra.filexpert.task.CopyProgressTask;

public class RootCopyWorker implements RootCopyListener {
	private CopyProgressTask worker = null;

	public RootCopyWorker(CopyProgressTask w) {
		worker = w;
	}

	@Override
	public void onCopy(final RootFile src, final RootFile dst,
			final boolean topCall) {
		if (worker != null) {
			worker.setMessage(src.getName() + " -> " + dst.getPath());
		}
	}
}
