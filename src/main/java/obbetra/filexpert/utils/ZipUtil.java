/*
 * Writes a file or a folder tree as a deflated zip into the caller's stream. zip resolves the path
 * through FeLogicFileFactory. A folder goes to zipDir, which recurses into subfolders so entries
 * keep their relative paths, while a single file becomes one entry named by its file name. Closing
 * the zip stream at the end also closes dest.
 */
package obbetra.filexpert.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;

public class ZipUtil {

    private final static int BUFFER = 16 * 1024;

    private final static char separator = File.separatorChar;

    public static void zip(String target_name, OutputStream dest) throws Exception {

        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
        out.setMethod(ZipOutputStream.DEFLATED);

        FeLogicFile f = FeLogicFileFactory.getFeLogicFile(target_name);

        // type 1 is a folder
        if (f.getType() == 1) {
            // An empty parent makes the folder's own name the root of every entry.
            zipDir(new File(f.getPath()), "", out);
        } else {
            FileInputStream fi = null;
            BufferedInputStream origin = null;
            byte[] data = new byte[BUFFER];

            try {
                fi = new FileInputStream(new File(f.getPath()));
                origin = new BufferedInputStream(fi, BUFFER);
                // The name is passed as is, and ZipOutputStream writes it as UTF-8 bytes.
                ZipEntry entry = new ZipEntry(f.getName());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
            } finally {
                try {
                    if (fi != null) {
                        fi.close();
                    }

                    if (origin != null) {
                        origin.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        out.close();
    }

    // NOTE: This method will be called recursively
    private static boolean zipDir(File dir, String parent, ZipOutputStream zos)
            throws IOException {

        // Entry names chain parent and name with a trailing separator. Folder photos under an
        // empty parent gives photos/, its file a.jpg gives photos/a.jpg, and a subfolder raw gives
        // photos/raw/. The directory entry is written and closed first, so empty folders are kept
        // in the archive.
        String dirEntryThis = parent + dir.getName() + separator;

        ZipEntry curEntry = new ZipEntry(dirEntryThis);
        zos.putNextEntry(curEntry);
        zos.closeEntry();

        File[] files = dir.listFiles();
        // An unreadable folder, where listFiles returns null, is kept as just its directory entry.
        if (files == null) {
            files = new File[0];
        }
        for (int i = 0, n = files.length; i < n; i++) {

            File f = files[i];

            String entry_name = dirEntryThis + f.getName();

            if (f.isDirectory()) {
                zipDir(f, dirEntryThis, zos);
                continue;
            }

            FileInputStream in = null;

            byte[] buffer = new byte[BUFFER];

            try {
                in = new FileInputStream(f);
                ZipEntry entry = new ZipEntry(entry_name);
                zos.putNextEntry(entry);
                int read = 0;
                while (-1 != (read = in.read(buffer))) {
                    zos.write(buffer, 0, read);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                // Closing the entry in finally ends it even when a read fails, though the
                // exception still propagates and stops the whole zip.
                zos.closeEntry();
            }
        }

        return true;
    }
}
