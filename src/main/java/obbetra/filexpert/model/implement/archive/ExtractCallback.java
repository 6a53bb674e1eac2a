package obbetra.filexpert.model.implement.archive;

/**
 * Per-entry events. onExtracted reports success, the destination path and the entry name.
 */
public interface ExtractCallback {

    void onProgress(long bytes) throws InterruptedException;

    void onCurrentFile(String source);

    void onExtracted(boolean success, String dst, String source);
}
