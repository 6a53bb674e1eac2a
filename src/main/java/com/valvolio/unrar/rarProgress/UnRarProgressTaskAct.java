/*
 * Extracts a RAR archive into a destination directory as a background progress task, then shows a
 * toast with the outcome and finishes the activity. doInBackground takes one of two paths: a
 * non-empty password opens the archive with it, and an empty one opens it without a password and
 * refuses archives that report encryption. Each path opens the archive twice, first walking all
 * headers to set the progress maximum and then reopening it to extract. Every entry name passes
 * isInsideDir before any file or folder is made, and existing files go through the inherited
 * overwrite prompt and flags.
 */
package com.valvolio.unrar.rarProgress;

import android.app.Activity;
import android.widget.Toast;

import com.valvolio.java.L;
import com.valvolio.unrar.OverwriteProgressTaskAct;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;

import obbetra.filexpert.R;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

/**
 * This task is run to unrar a .rar file.
 */
public class UnRarProgressTaskAct extends OverwriteProgressTaskAct {

    private File mSrc;
    private File mDstDir;
    private String pass;
    private Activity act;

    public UnRarProgressTaskAct(Activity lister, File src, File dstDir, String password) {
        super(lister);
        mSrc = src;
        mDstDir = dstDir;
        pass = password;
        act = lister;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        Archive arch = null;
        // pass must not be null; the dialog passes an empty string when no password was asked for.
        if (!pass.equals("")) {
            try {
                arch = new Archive(mSrc, pass, false);
                if (arch != null) {
                    try {
                        if (arch.isEncrypted()) {
                            L.d("FE", "archive is encrypted cannot extreact");
                            arch.close();
                        }
                    } catch (Exception e) {
                        // ignored, counting goes on
                    }
                }
            } catch (RarException | IOException e) {
                return false;
            }

            // first pass only counts the entries for the progress maximum
            setMessage("Preparing to start UnRAR process...");
            setMax(getFileCount(arch));
            try {
                // The count consumed every header, so the archive is closed and reopened to start
                // again from the first entry.
                arch.close();
            } catch (IOException e) {
                return false;
            }
            arch = null;
            FeUtil.gc();
            try {
                arch = new Archive(mSrc, pass, false);
            } catch (RarException | IOException e) {
                return false;
            }

            if (arch != null) {
                arch.getMainHeader().print();
                if (!mDstDir.exists()) {
                    mDstDir.mkdir();
                }
                FileHeader fh = arch.nextFileHeader();
                while (fh != null) {
                    try {
                        if (fh.isDirectory()) {
                            createDirectory(fh, mDstDir);
                        } else {
                            File f = createFile(fh, mDstDir, this);
                            // Null means the entry was refused, skipped or cancelled; with skip
                            // off, the whole extraction fails here, while the no-password loop
                            // below only records the failure and keeps going.
                            if (f == null) {
                                if (!isCancelled()) {
                                    if (!isSkip()) {
                                        IOUtils.closeQuietly(arch);
                                        return false;
                                    } else {
                                        incrementProgressBy(1);
                                        fh = arch.nextFileHeader();
                                        continue;
                                    }
                                } else {
                                    // After a cancel the loop ends, and the method still closes
                                    // the archive, fills the bar and returns true.
                                    break;
                                }
                            }
                            OutputStream stream = new FileOutputStream(f);
                            try {
                                arch.extractFile(fh, stream);
                            } finally {
                                stream.close();
                            }
                        }
                    } catch (Exception e) {
                        // Any error on one entry aborts the whole extraction with false after the
                        // archive is closed.
                        e.printStackTrace();
                        IOUtils.closeQuietly(arch);
                        return false;
                    }
                    incrementProgressBy(1);
                    fh = arch.nextFileHeader();
                }
                IOUtils.closeQuietly(arch);
                setProgressUpToMax();
                return true;
            }
        }
        try {
            arch = new Archive(mSrc, "", false);
        } catch (RarException | IOException e) {
            return false;
        }

        try {
            // An archive-level encryption flag ends the task here with false.
            if (arch.isEncrypted()) {
                L.d("FE", "archive is encrypted cannot extreact");
                arch.close();
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        // first pass only counts the entries for the progress maximum
        setMessage("Preparing to start UnRAR process...");
        setMax(getFileCount(arch));
        try {
            arch.close();
        } catch (IOException e) {
            return false;
        }
        arch = null;
        FeUtil.gc();
        try {
            arch = new Archive(mSrc, "", false);
        } catch (RarException | IOException e) {
            return false;
        }
        if (!mDstDir.exists()) {
            mDstDir.mkdir();
        }
        boolean res = true;
        for (FileHeader fh = arch.nextFileHeader(); fh != null; fh = arch.nextFileHeader()) {
            // Encrypted entries are passed over but still advance the progress and make the final
            // result false, while the other entries are still extracted.
            if (fh.isEncrypted()) {
                L.d("FE", "file is encrypted cannot extract: " + fh.getFileNameString());
                res = false;
                incrementProgressBy(1);
                continue;
            }
            if (fh.isUnicode()) {
                setMessage(fh.getFileNameW());
            } else {
                setMessage(fh.getFileNameString());
            }
            try {
                if (fh.isDirectory()) {
                    createDirectory(fh, mDstDir);
                } else {
                    File f = createFile(fh, mDstDir, this);
                    if (f == null) {
                        if (!isCancelled()) {
                            // A skipped existing file leaves res unchanged; any other refusal
                            // while skip is off, such as a name resolving outside the destination,
                            // marks the run as failed.
                            if (!isSkip()) {
                                res = false;
                            }
                            incrementProgressBy(1);
                            continue;
                        }
                        // Cancellation stops the loop; res covers only the entries handled before
                        // it.
                        break;
                    }
                    OutputStream stream = new FileOutputStream(f);
                    try {
                        arch.extractFile(fh, stream);
                    } finally {
                        stream.close();
                    }
                }
            } catch (Throwable e) {
                IOUtils.closeQuietly(arch);
                return false;
            }
            incrementProgressBy(1);
        }
        try {
            arch.close();
        } catch (IOException e) {
            // ignored, extraction is already done
        }
        // Fills the bar even when entries were skipped or the loop stopped early.
        setProgressUpToMax();
        return res;
    }

    /**
     * Extracts the number of files within the archive
     * 
     * @param arch
     *            archive to count
     * @return file count
     */
    private int getFileCount(Archive arch) {
        int i = 0;
        FileHeader fh = arch.nextFileHeader();
        while (fh != null) {
            i++;
            fh = arch.nextFileHeader();
        }
        return i;
    }

    private void createDirectory(FileHeader fh, File dstDir) {
        String name;
        if (fh.isUnicode()) {
            name = fh.getFileNameW();
        } else {
            name = fh.getFileNameString();
        }
        // Backslashes become slashes, so names stored with either separator split into the same
        // components.
        name = name.replace("\\", "/");
        makeDirectory(dstDir, name);
    }

    /**
     * Creates each level from outer to inner, because mkdir makes only one level; for "a/b" it
     * makes dstDir/a and then dstDir/a/b. It stops at the first component that resolves outside
     * dstDir, so "../x" creates nothing.
     */
    private void makeDirectory(File dstDir, String dirName) {
        String[] dirs = dirName.split("/");
        if (dirs != null) {
            String path = "";
            for (String dir : dirs) {
                path += File.separator + dir;
                File d = new File(dstDir, path);
                if (!isInsideDir(dstDir, d)) {
                    return;
                }
                d.mkdir();
            }
        }
    }

    /**
     * Returns null when the name escapes dstDir, when an existing file is skipped or the task is
     * cancelled, or when makeFile throws; the caller tells these cases apart only through isSkip
     * and isCancelled. The prompt appears only for existing files and only while apply-to-all is
     * off. When the flags say overwrite, the existing file is opened again and FileOutputStream
     * truncates it.
     */
    private File createFile(FileHeader fh, File dstDir, UnRarProgressTaskAct task) {
        File f = null;
        String name;
        if (fh.isFileHeader() && fh.isUnicode()) {
            name = fh.getFileNameW();
        } else {
            name = fh.getFileNameString();
        }

        name = name.replace("\\", "/");
        f = new File(dstDir, name);
        if (!isInsideDir(dstDir, f)) {
            return null;
        }
        if (f.exists()) {
            if (!isApply2All()) {
                ask4Overwrite(name);
            }
            if (isSkip() || task.isCancelled()) {
                return null;
            }
        }

        try {
            f = makeFile(dstDir, name);
        } catch (IOException e) {
            f = null;
        }
        return f;
    }

    /**
     * creates file and needed parent folders
     * 
     * @param dstDir
     *            => destination
     * @param name
     *            => filename
     * @return the file, or null if the name has no parts
     * @throws IOException
     */
    private File makeFile(File dstDir, String name) throws IOException {
        File f = null;
        String[] dirs = name.split("/");
        if (dirs != null) {
            String path = "";
            int size = dirs.length;
            // A bare file name is only checked, not created; FileOutputStream creates it when the
            // entry is written.
            if (size == 1) {
                f = new File(dstDir, name);
                if (!isInsideDir(dstDir, f)) {
                    throw new IOException("Entry is outside of the target dir: " + name);
                }
            } else if (size > 1) {
                // Parents are made from outer to inner, and each is checked first; for "a/b/c.txt"
                // this makes dstDir/a and dstDir/a/b, then creates dstDir/a/b/c.txt.
                for (int i = 0; i < dirs.length - 1; i++) {
                    path += File.separator + dirs[i];
                    File d = new File(dstDir, path);
                    if (!isInsideDir(dstDir, d)) {
                        throw new IOException("Entry is outside of the target dir: " + name);
                    }
                    d.mkdir();
                }
                path += File.separator + dirs[dirs.length - 1];
                f = new File(dstDir, path);
                if (!isInsideDir(dstDir, f)) {
                    throw new IOException("Entry is outside of the target dir: " + name);
                }
                f.createNewFile();
            }
        }
        return f;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the prefix test; with base
     * /sdcard/out, the entry "../x" becomes /sdcard/x and fails. The trailing separator keeps a
     * sibling such as /sdcard/out2 from passing, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File f) {
        try {
            String base = dir.getCanonicalPath();
            String p = f.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return p.equals(base) || p.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Both outcomes finish the activity after the toast.
        if (result == true) {
            Toast.makeText(act, R.string.operate_ok, Toast.LENGTH_SHORT).show();
            act.finish();
        } else {
            Toast.makeText(act, R.string.operate_failed, Toast.LENGTH_SHORT).show();
            act.finish();
        }
    }

    @Override
    protected void onFinished() {
        super.onFinished();
        // Releases the file clipboard after the base class's finish handling.
        FileOperator.releaseClipboard();
    }

}
