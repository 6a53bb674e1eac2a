package obbetra.filexpert.compressor;

import java.util.List;

import obbetra.filexpert.task.UnRarProgressTask2;

/**
 * Lists archive entry paths and extracts them one entry at a time.
 */
public interface IDeCompressor {
	public List<String> getAllPaths();
	public boolean deCompressSinglePath(String entry, String targetDirectory, UnRarProgressTask2 unRarprogressTask);
}
