package obbetra.filexpert.dataprovider.base;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.task.CopyProgressTask;

/**
 * Copies one logic file into a folder; the caller's CopyProgressTask is passed along with it.
 */
public interface CopyOperationProvider {
	/**
	 * Copy source to targetFolder
	 * 
	 * @param source
	 *            source file
	 * @param targetFolder
	 *            target folder
	 * @return true indicate success, false otherwise
	 */
	public boolean performCopy(FeLogicFile source, FeLogicFile targetFolder, CopyProgressTask task);
}
