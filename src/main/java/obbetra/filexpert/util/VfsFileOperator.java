/*
 * Copies, moves and creates files through FeLogicFile objects, reporting progress and overwrite
 * questions to an optional CopyProgressTask, and asks the Android media scanner to pick up local
 * files. copyTo builds the destination from the source name and prompts through isContinue when
 * that destination already exists. It then walks directories recursively and sends each file
 * through doCopyStream, which pumps the source input stream into the destination output stream.
 * For ftp, sftp and ftps destinations, names are re-encoded between VFSDataProvider's two
 * encodings before use. Scanning runs on new threads, and the close helpers swallow IOExceptions
 * thrown by close.
 */
package obbetra.filexpert.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;
import obbetra.filexpert.task.CopyProgressTask;

public class VfsFileOperator {

    /**
     * Chunk size in bytes for doCopyStream's read buffer, and the per-call limit of
     * doCopyLocalFile's channel transfer.
     */
    private static final int BUFFER = 32768;
    /**
     * Placed between the source name and the destination path in every progress message, so the
     * two appear on separate lines.
     */
    private static final String arrow = "\n--->\n";
    
    /**
     * Encoding names that hasThisEncode accepts; matching is exact and case-sensitive.
     */
    private static final String[] ENCODES = { "UTF-8", "ISO8859-1", "CP1251", "GBK", "BIG5", "GB2312" };

    /**
     * Path prefixes that isVfsFilePath treats as virtual file system paths.
     */
    private static final String[] VFS_FILE_TYPE = { "ftp:", "smb:", "zip:" };

    /**
     * scan the sd card to let other application knows
     */
    public static void scanSdCard(final Context con) {
        // Scanning runs on its own thread so the caller is not held up; a null context falls back
        // to the FileLister instance, and if that is also null nothing is scanned.
        Thread t = new Thread() {
            @Override
            public void run() {
                Context c;
                if (con == null) c = FileLister.getInstance();
                else c = con;
                if (c == null) return;
                // Only the external storage root path is handed to the scanner, with no MIME types
                // and no completion callback.
                MediaScannerConnection.scanFile(c,
                        new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
            }
        };
        t.start();
    }

    /**
     * scan a file or a directory
     * 
     * @param path
     *            the path to be scanned
     */
    public static void scan(final String path, final Context con) {
        Thread t = new Thread() {
            @Override
            public void run() {
                if (path == null) return;
                Context c;
                if (con == null) c = FileLister.getInstance();
                else c = con;
                if (c == null) return;
                // A path that is neither an existing file nor a directory is ignored.
                File file = new File(path);
                if (file.isFile()) scanFile(file, c);
                else if (file.isDirectory()) scanDir(file, c);
            }
        };
        t.start();
    }

    /**
     * Recursively sends a scan request for every regular file below file, walking each listing
     * from the last entry to the first; a null or empty listing ends that branch.
     */
    private static void scanDir(File file, Context con) {
        File[] fs = file.listFiles();
        if (fs == null || fs.length == 0) return;
        for (int i = fs.length - 1; i > -1; i--) {
            File f = fs[i];
            if (f.isFile()) scanFile(f, con);
            else if (f.isDirectory()) scanDir(f, con);
        }
    }

    private static void scanFile(File file, Context con) {
        // One ACTION_MEDIA_SCANNER_SCAN_FILE broadcast is sent per file, with the absolute path
        // appended to a file URI prefix.
        con.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///"
                + file.getAbsolutePath())));
    }

    /**
     * Builds the destination as destpath, then the separator, then the source name. For ftp, sftp
     * and ftps destinations the name is first re-encoded from dest_encode to src_encode; other
     * schemes use the name as is.
     */
    private static FeLogicFile createDestFile(FeLogicFile srcfile, String destpath) {
        String destFileName = srcfile.getName();
        
        if (destpath.startsWith("ftp://") || destpath.startsWith("sftp://") || destpath.startsWith("ftps://")) {
            destFileName = createString(destFileName, VFSDataProvider.dest_encode, VFSDataProvider.src_encode);
        }
        
        FeLogicFile destfile = FeLogicFileFactory.getFeLogicFile(destpath + File.separatorChar + destFileName);
        return destfile;
    }
    
    private static String createString(String text, String srcEncode, String destEncode) {
        String result = text;
        try {
            // Encodes the text to bytes with srcEncode and decodes those bytes as destEncode; if
            // either encoding is unsupported, result stays the untouched input.
            result = new String(text.getBytes(srcEncode), destEncode);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * copy a file or directory to a destination path
     * 
     * @param srcfile
     *            the file or directory to be copied
     * @param destpath
     *            the destination path
     * @param worker
     *            the worker
     * @param updateSeekbar
     *            should increase the seek bar
     * @return true success, false failed
     */
    public static boolean copyTo(FeLogicFile srcfile, String destpath, CopyProgressTask worker, boolean updateSeekbar) {
        // A null source returns false before any destination is built.
        return srcfile != null && copyTo(srcfile, createDestFile(srcfile, destpath), destpath, worker, updateSeekbar);
    }

    /** copyTo into destfile, a target its folder has named (a cloud folder's getFile). */
    public static boolean copyTo(FeLogicFile srcfile, FeLogicFile destfile, String destpath, CopyProgressTask worker,
            boolean updateSeekbar) {
        boolean result = false;
        // A declined overwrite below returns true, so the caller counts a file the user chose not
        // to replace as handled, not failed.
        if (destfile == null) return result;

        if (worker != null) {
            // The overwrite prompt happens only when a worker is present; without one, an existing
            // destination is not asked about.
            updateProgressText(srcfile, destpath, worker);
            if (destfile.exists()) {
                String msg = destfile.getName();
                if (!isContinue(worker, msg)) return true;
            }
        }

        // Type 0 is copied as a file and type 1 as a directory; any other type leaves result
        // false.
        if (srcfile.getType() == 0) {
            result = copyFileTo(srcfile, destfile, worker, updateSeekbar);
        } else if (srcfile.getType() == 1) {
            result = copyDirectoryTo(srcfile, destfile, worker, updateSeekbar);
        }

        return result;
    }

    private static void updateProgressText(FeLogicFile srcfile, String destpath, CopyProgressTask worker) {
        String fname = srcfile.getName();
        String dpath = destpath;
        try {
            // Reverses createDestFile's conversion (src_encode bytes decoded as dest_encode) for
            // the whole path, for display only; an unsupported encoding keeps the raw path.
            if (destpath.startsWith("ftp://") || destpath.startsWith("sftp://") || destpath.startsWith("ftps://"))
                dpath = new String(destpath.getBytes(VFSDataProvider.src_encode), VFSDataProvider.dest_encode);
        } catch (UnsupportedEncodingException e) {
        }

        worker.setMessage(fname + arrow + dpath);
    }

    /**
     * True when the destination is the source itself or lies under it, which would make a
     * directory copy recurse into its own output. Both paths get a trailing separator first, so
     * /a/b/ matches /a/b/c/ but not /a/bc/.
     */
    private static boolean srcInDest(FeLogicFile srcfile, FeLogicFile destfile) {
        String spath = formatPath(srcfile.getPath());
        String dpath = formatPath(destfile.getPath());
        if (spath.equals(dpath) || dpath.startsWith(spath)) return true;
        return false;
    }

    private static String formatPath(String path) {
        if (!path.endsWith(File.separator)) path = path + File.separator;
        return path;
    }

    private static boolean copyFileTo(FeLogicFile srcfile, FeLogicFile destfile, CopyProgressTask worker,
            boolean updateSeekbar) {

        boolean result = true;
        // Cancellation returns true so that a stopped copy is not reported as a failure.
        if (worker != null && worker.isCancelled()) return result;

        if (worker != null) {
            worker.setMessage(srcfile.getName() + arrow + destfile.getPath());
            // The seek bar advances one step per file before its bytes are copied, so progress
            // counts files, not bytes.
            if (updateSeekbar) worker.incrementProgressBy(1);
        }

        result = doCopyRemoteFile(srcfile, destfile, worker);
        
        return result;
    }

    private static boolean copyDirectoryTo(FeLogicFile srcfile, FeLogicFile destdir, CopyProgressTask worker,
            boolean updateSeekbar) {

        boolean result = false;
        if (worker != null) worker.setMessage(srcfile.getName() + arrow + destdir.getPath());

        // Copying a directory into itself is refused: the warning toast appears only when a worker
        // is present, and result stays false.
        if (srcInDest(srcfile, destdir)) {
            if (worker != null) FeUtil.showToastSafeWay(R.string.dir_warning);
        } else if (destdir.exists() || destdir.mkdir()) {
            FeLogicFile[] files = srcfile.listFiles();
            if (files != null) {
                for (FeLogicFile fe : files) {
                    if (worker != null && worker.isCancelled()) return true;
                    // Children skip the overwrite prompt that copyTo makes, so only the top-level
                    // target is asked about.
                    FeLogicFile copyedFile = createDestFile(fe, destdir.getPath());
                    boolean copied;
                    if (fe.getType() == 0)
                        copied = copyFileTo(fe, copyedFile, worker, updateSeekbar);
                    else copied = copyDirectoryTo(fe, copyedFile, worker, updateSeekbar);

                    // The first failing child aborts the directory with false; children already
                    // copied stay in place.
                    if (copied == false) return result;
                }
                result = true;
            }
        }
        return result;
    }

    private static boolean doCopyRemoteFile(FeLogicFile src, FeLogicFile dest, CopyProgressTask worker) {
        // Both logic files must be non-null; their streams are opened here and closed by
        // doCopyStream.
        return src != null && dest != null ? doCopyStream(src.getInputStream(), dest.getOutputStream()) : false;
    }

    private static boolean doCopyStream(InputStream input, OutputStream output) {
        boolean result = true;
        if (input == null || output == null) {
            // If only one stream opened, the other is still closed; closeIO skips nulls.
            closeCloseable(input, output);
            result = false;
        } else {
            byte[] buffer = new byte[BUFFER];
            int count = 0;
            try {
                while (-1 != (count = input.read(buffer))) {
                    output.write(buffer, 0, count);
                }
                // a cloud page's upload stream commits the file on flush
                output.flush();
            } catch (IOException e) {
                // A read or write error fails the copy; the partly written destination is left as
                // is.
                result = false;
            } finally {
                closeCloseable(input, output);
            }
        }
        return result;
    }

    /**
     * copy a single file
     * 
     * @param srcFile
     *            source file
     * @param destFile
     *            destination file
     * @param worker
     *            the worker
     * @return true success, false failed
     */
    public static boolean doCopyLocalFile(File srcFile, File destFile, CopyProgressTask worker) {
        boolean result = true;

        if (srcFile == null || destFile == null) return false;

        // An unreadable source fails before the destination is opened, so no empty file is
        // created.
        if (!srcFile.canRead()) return false;

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;
            while (pos < size) {
                // Each call transfers at most BUFFER bytes and advances by the amount actually
                // moved; a 70000-byte file goes 32768, 32768, then 4464.
                count = size - pos > BUFFER ? BUFFER : size - pos;
                pos += output.transferFrom(input, pos, count);
            }
        } catch (Exception e) {
            // The finally block still closes all four resources before this return.
            return false;
        } finally {
            // Reverse order closes the channels first, then the output and input streams.
            closeCloseable(fis, fos, input, output);
        }
        // Success means the two lengths match after closing; contents are not compared.
        result = srcFile.length() == destFile.length();
        
        return result;
    }
    
    /**
     * Asks the worker about an overwrite unless an apply-to-all answer is already set. Cancelling
     * the prompt returns false; otherwise the skip flag decides, so a remembered skip passes over
     * every later conflict without asking.
     */
    private static boolean isContinue(CopyProgressTask worker, String msg) {
        if (!worker.isApply2All()) {
            worker.ask4Overwrite(msg);
            if (worker.isCancelled()) return false;
        }

        return !worker.isSkip();
    }

    /**
     * move files to a destination path
     * 
     * @param srcfile
     * @param destpath
     * @param newName
     * @param worker
     * @param updateSeekBar
     * @return true success, false failed
     */
    public static boolean moveTo(FeLogicFile srcfile, String destpath, String newName, CopyProgressTask worker,
            boolean updateSeekBar) {

        // A null or blank new name keeps the source's own name.
        if (newName == null || "".equals(newName.trim())) newName = srcfile.getName();

        String destName = newName;
        if (destpath.startsWith("ftp://") || destpath.startsWith("sftp://") || destpath.startsWith("ftps://")) {
            destName = createString(newName, VFSDataProvider.dest_encode, VFSDataProvider.src_encode);
        }
        FeLogicFile destfile = FeLogicFileFactory.getFeLogicFile(destpath + File.separatorChar + destName);

        if (worker != null) {
            worker.setMessage(srcfile.getName() + arrow + destpath);
            if (destfile.exists()) {
                String msg = destfile.getName();
                if (!isContinue(worker, msg)) return true;
            }
        }

        // The move is a single rename to the full destination path; nothing is copied, and the
        // progress bar jumps to full whether or not the rename worked.
        boolean renameTo = srcfile.renameTo(destfile.getPath());
        if (worker != null) worker.setProgressUpToMax();

        return renameTo;
    }

    /**
     * create a directory
     * 
     * @param destpath
     * @param name
     */
    public static boolean mkdir(String destpath, String name) {
        // Joins destpath and name with the separator and returns the logic file's own mkdir
        // result.
        FeLogicFile dir = FeLogicFileFactory.getFeLogicFile(destpath + File.separator + name);
        return dir.mkdir();
    }

    /**
     * Closes one resource, ignoring null and any IOException from close.
     */
    public static void closeIO(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Closes from the last argument to the first, so wrappers listed after what they wrap are
     * closed first; a null or empty array does nothing.
     */
    public static void closeCloseable(Closeable... c) {
        if (c == null || c.length == 0) return;
        for (int i = c.length - 1; i > -1; i--) closeIO(c[i]);
    }
    
    public static boolean isVfsFilePath(String absolutePath) {
        // Null or blank paths are not VFS paths; otherwise a case-sensitive prefix match against
        // VFS_FILE_TYPE decides.
        if (absolutePath == null || absolutePath.trim().length() == 0) return false;
        
        for (int i = 0; i < VFS_FILE_TYPE.length; i++) {
            if (absolutePath.startsWith(VFS_FILE_TYPE[i]))
                return true;
        }
        
        return false;
    }
    
    public static boolean hasThisEncode(String encode) {
        boolean found = false;
        for (String e : ENCODES)
            if (e.equals(encode)) {
                found = true;
                break;
            }
        return found;
    }
    
}
