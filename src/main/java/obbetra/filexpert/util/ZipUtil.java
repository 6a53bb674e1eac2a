/*
 * Writes a single file or a whole directory tree as a deflated ZIP archive onto the given stream,
 * and closes that stream even after an error. zip uses the logic file's type to choose its path. A
 * file becomes one entry named after it. A directory goes to zipDir, which recurses and names each
 * entry relative to the zipped directory's parent.
 */
package obbetra.filexpert.util;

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

    private static final int BUFFER = 16384;

    private static final char separator = File.separatorChar;

    public static void zip(String target_name, OutputStream dest) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
        try {
        out.setMethod(ZipOutputStream.DEFLATED);
        FeLogicFile f = FeLogicFileFactory.getFeLogicFile(target_name);
        // Type 1 is treated as a directory; every other type is read as one file.
        if (f.getType() == 1) {
            // An empty parent makes the directory's own name the first path component, so zipping
            // /sdcard/docs holding a.txt yields docs/ and docs/a.txt.
            zipDir(new File(f.getPath()), "", out);
        } else {
            FileInputStream fi = null;
            BufferedInputStream origin = null;
            byte data[] = new byte[BUFFER];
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
                    if (fi != null) fi.close();
                    if (origin != null) origin.close();
                } catch (Exception e) {
                }
            }
        }
        } finally {
            // Closing the ZipOutputStream writes the archive's end records and also closes dest.
            out.close();
        }
    }

    private static boolean zipDir(File dir, String parent, ZipOutputStream zos) throws IOException {
        // Directory entries end in the separator, which marks them as directories in the archive;
        // they carry no data, so each is closed at once.
        String dirEntryThis = parent + dir.getName() + separator;
        zos.putNextEntry(new ZipEntry(dirEntryThis));
        zos.closeEntry();
                
        File[] files = dir.listFiles();
        // An unreadable directory is stored as an empty directory entry.
        if (files == null) files = new File[0];
        for (File f : files) {
            String entryName = dirEntryThis + f.getName();
            if (f.isDirectory()) zipDir(f, dirEntryThis, zos);
            else {
                FileInputStream in = null;
                byte[] buffer = new byte[BUFFER];
                try {
                    in = new FileInputStream(f);
                    ZipEntry entry = new ZipEntry(entryName);
                    zos.putNextEntry(entry);
                    int read = 0;
                    while (-1 != (read = in.read(buffer))) {
                        zos.write(buffer, 0, read);
                    }
                } finally {
                    if (in != null) in.close();
                    // The entry is closed even when reading fails, and the exception then
                    // propagates out of zip.
                    zos.closeEntry();
                }
            }
        }
        // Always true; failures surface as exceptions instead.
        return true;
    }

}
