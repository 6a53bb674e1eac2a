package obbetra.filexpert.compressor;

import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * The progress of one zip task together with the compressor that runs it, which holds the
 * overwrite answers, and the file it is working on.
 */
public class CompressorProgressMonitor extends ProgressMonitor {
	private final BaseCompressor mZipCompressor;

	public CompressorProgressMonitor(BaseCompressor zipCompressor) {
		mZipCompressor = zipCompressor;
	}

	public BaseCompressor getZipCompressor() {
		return mZipCompressor;
	}

	public String getZipCompressorCurFilePath() {
		return getFileName();
	}
}
