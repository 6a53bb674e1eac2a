package obbetra.filexpert.model.implement.archive;

/**
 * Per-entry events. onEntryDone reports success, the destination path and the entry name.
 */
public interface ExtractCallback {

    void onProgress(long bytes) throws InterruptedException;

    void onEntry(String source);

    void onEntryDone(boolean success, String dst, String source);
}
