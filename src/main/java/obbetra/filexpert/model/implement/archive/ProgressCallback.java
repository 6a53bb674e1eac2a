package obbetra.filexpert.model.implement.archive;

/**
 * Extraction progress reports. onProgress may throw InterruptedException to stop the extraction.
 */
public interface ProgressCallback {

    void onProgress(long bytes) throws InterruptedException;

    void onEntry(String archivePath);

    void onError(String message);
}
