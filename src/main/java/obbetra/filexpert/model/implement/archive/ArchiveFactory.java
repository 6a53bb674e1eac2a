/*
 * Chooses the Archive2 implementation for a path by its archive suffix and keeps the last object
 * built for each path in a static cache. open with refresh false returns the cached object if
 * there is one. Otherwise a new object is built, stored under the path (replacing any earlier one)
 * and returned. remove drops a path so the next open builds afresh. isSupported checks the file
 * behind the path only for rar, 7z and zip.
 */
package obbetra.filexpert.model.implement.archive;

import android.support.v4.util.ArrayMap;

import java.io.File;

import obbetra.filexpert.model.implement.archive2.ApkArchive;
import obbetra.filexpert.model.implement.archive2.ArchiveFile;
import obbetra.filexpert.model.implement.archive2.JarArchive;
import obbetra.filexpert.model.implement.archive2.RarFile;
import obbetra.filexpert.model.implement.archive2.SevenZipFile;
import obbetra.filexpert.model.implement.archive2.ZipArchive;
import obbetra.filexpert.util.ArchiveUtils;

public class ArchiveFactory {

    /**
     * Keyed by the exact path string passed to open, so two spellings of one file get separate
     * entries.
     */
    private static ArrayMap cache = new ArrayMap();

    public static Archive2 open(String path, String password) {
        // The two-argument form always refreshes, so it never returns a cached object.
        return open(path, password, true);
    }

    public static Archive2 open(String path, String password, boolean refresh) {
        Archive2 archive2;
        // A cached instance is only reused when no refresh is requested
        if (!refresh) {
            archive2 = (Archive2) cache.get(path);
            if (archive2 != null) {
                return archive2;
            }
        }
        switch (ArchiveUtils.findArchiveSuffix(path)) {
            case ".tar":
                archive2 = new ArchiveFile(path, password);
                break;
            case ".zip":
                archive2 = new ZipArchive(path, password);
                break;
            case ".rar":
                archive2 = new RarFile(path, password);
                break;
            case ".7z":
                archive2 = new SevenZipFile(path, password);
                break;
            case ".jar":
                archive2 = new JarArchive(path, password);
                break;
            case ".apk":
                archive2 = new ApkArchive(path, password);
                break;
            // Any suffix not listed above falls back to RarFile.
            default:
                archive2 = new RarFile(path, password);
                break;
        }
        cache.put(path, archive2);
        return archive2;
    }


    public static void remove(String path) {
        cache.remove(path);
    }

    public static boolean isSupported(String source) {
        boolean canRead = false;
        File entryFile;
        // Any other suffix, including tar, jar and apk, leaves canRead false.
        switch (ArchiveUtils.findArchiveSuffix(source)) {
            case ".rar":
                // Each check runs on the path with its archive suffix removed, which names the
                // file on disk.
                entryFile = new File(ArchiveUtils.removeArchiveSuffix(source));
                canRead = RarFile.checkCrc(entryFile);
                break;
            case ".7z":
                entryFile = new File(ArchiveUtils.removeArchiveSuffix(source));
                canRead = !SevenZipFile.isCorrupted(entryFile);
                break;
            case ".zip":
                entryFile = new File(ArchiveUtils.removeArchiveSuffix(source));
                canRead = ZipArchive.isValidZip(entryFile);
                break;
        }
        return canRead;
    }
}
