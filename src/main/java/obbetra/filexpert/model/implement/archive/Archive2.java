package obbetra.filexpert.model.implement.archive;

import android.os.Bundle;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;

/**
 * An archive that is also a FileInfo, with extraction added. ApkArchive returns 1 when extraction
 * finishes and 2 on failure.
 */
public interface Archive2 extends FileInfo {

    int extractAll(String dstPath, String srcDir, String password, Bundle bundle, ExtractCallback callback) throws InterruptedException;

    /**
     * Writes the given file paths into a new archive at destPath; each item is named relative to
     * its parent folder.
     */
    int compress(List<String> entries, String destPath, int level, String password, Bundle extras, ProgressCallback callback) throws InterruptedException;

    /**
     * Drops what an interrupted compress has written.
     */
    void cancel();

    int extractSelected(List<FileInfo> infoList, String dstPath, String srcDir, String password, Bundle bundle, ExtractCallback callback) throws InterruptedException;

    /**
     * Returns the extracted path, or null when extraction did not report success.
     */
    String extractSingle(String dstPath, String srcDir, String password, Bundle bundle);

    boolean isEncrypted();

    /**
     * ApkArchive answers true when its archive path differs from the path of its file.
     */
    boolean isPathChanged();
}
