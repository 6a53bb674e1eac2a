package obbetra.filexpert.model.implement.archive;

/**
 * Compression progress reports. onProgress may throw InterruptedException to stop the extraction.
 */
public interface ProgressCallback {

    void onProgress(long bytes) throws InterruptedException;

    void onCurrentFile(String path);

    void onItemFinished(String path);
}
