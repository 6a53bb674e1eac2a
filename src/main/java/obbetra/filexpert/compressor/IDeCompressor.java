package obbetra.filexpert.compressor;

import java.util.List;

import obbetra.filexpert.progressdlg.FeProgressWorker;
import obbetra.filexpert.task.UnRarProgressTask2;

/**
 * Lists archive entry paths and extracts them one entry at a time.
 */
public interface IDeCompressor {
	public List<String> getAllPaths();
	/** The entries directly inside the folder path of the archive. */
	public List<String> getAllPathsFromGivenPath(String path);
	/** The charset of zip entry names stored without the UTF-8 flag. */
	public void setEncoding(String encode);
	public boolean deCompressSinglePath(String entry, String targetDirectory);
	public boolean deCompressSinglePath(String entry, String targetDirectory, FeProgressWorker worker);
	public boolean deCompressSinglePath(String entry, String targetDirectory, UnRarProgressTask2 unRarprogressTask);
}
