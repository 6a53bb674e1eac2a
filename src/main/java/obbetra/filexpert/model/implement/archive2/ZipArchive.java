package obbetra.filexpert.model.implement.archive2;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.exception.ZipExceptionConstants;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.archive.ExtractCallback;
import obbetra.filexpert.model.implement.archive.ProgressCallback;
import obbetra.filexpert.presenter.operation.service.transfer.task.FileNameResolver;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util2.FileUtils;

/**
 * A .zip archive. Listing and entry objects are ApkArchive's; extraction and compression go through
 * zip4j, which reads and writes password-protected entries. Results: 1 success, 2 failure, 5 a
 * missing or wrong password, 6 cancelled.
 */
public class ZipArchive extends ApkArchive {

    public ZipArchive(String path, String password) {
        super(path, password);
    }

    public ZipArchive(ZipArchiveEntry entry, ArchiveNode archiveNode, String archivePath, File file) {
        super(entry, archiveNode, archivePath, file);
    }

    @Override
    protected ApkArchive createChild(ZipArchiveEntry entry, ArchiveNode node, String archivePath, File file) {
        return new ZipArchive(entry, node, archivePath, file);
    }

    /**
     * True when zip4j reads the file as a zip archive.
     */
    public static boolean isValidZip(File file) {
        try {
            return new ZipFile(file).isValidZipFile();
        } catch (ZipException e) {
            return false;
        }
    }

    @Override
    public int extractAll(String dstPath, String password, String source, Bundle bundle, ExtractCallback callback) {
        return extract(null, dstPath, password, bundle, callback);
    }

    /**
     * Selections match by name prefix, so a selected folder brings everything below it.
     */
    @Override
    public int extractSelected(List selectedFiles, String destDir, String password, String source, Bundle bundle, ExtractCallback callback) {
        List<String> names = new ArrayList<String>();
        for (Object item : selectedFiles) {
            names.add(ArchiveUtils.stripArchiveDir(((FileInfo) item).getPath3()));
        }
        return extract(names, destDir, password, bundle, callback);
    }

    private int extract(List<String> names, String dstPath, String password, Bundle bundle, ExtractCallback callback) {
        boolean encrypted = false;
        try {
            ZipFile zip = new ZipFile(file);
            if (!zip.isValidZipFile()) {
                return 2;
            }
            encrypted = zip.isEncrypted();
            if (encrypted) {
                if (TextUtils.isEmpty(password)) {
                    return 5;
                }
                zip.setPassword(password);
            }
            String dstDir = FileUtils.withTrailingSlash(dstPath);
            for (Object o : zip.getFileHeaders()) {
                FileHeader header = (FileHeader) o;
                String name = header.getFileName().replace("\\", "/");
                if (names != null && !startsWithAny(name, names)) {
                    continue;
                }
                if (callback != null) {
                    callback.onCurrentFile(name);
                }
                String fileName = FileNameResolver.resolveUniqueName(name, getRealPath(bundle, dstPath));
                String dstFile = dstDir.concat(fileName);
                // An entry that would land outside the target, such as "../x", is skipped.
                if (!new File(dstFile).getCanonicalPath().startsWith(new File(dstDir).getCanonicalPath() + File.separator)) {
                    continue;
                }
                ArchiveUtils.createExtractDir(dstPath, dstFile);
                File out = new File(dstFile);
                if (header.isDirectory()) {
                    out.mkdirs();
                } else {
                    copy(zip.getInputStream(header), out, callback);
                }
                if (callback != null) {
                    callback.onExtracted(true, dstFile, fileName);
                }
            }
            return 1;
        } catch (ZipException e) {
            e.printStackTrace();
            return e.getCode() == ZipExceptionConstants.WRONG_PASSWORD ? 5 : 2;
        } catch (IOException e) {
            e.printStackTrace();
            // A wrong password can pass zip4j's one-byte check; the entry's CRC then fails
            return encrypted ? 5 : 2;
        } catch (InterruptedException e) {
            return 6;
        }
    }

    private static boolean startsWithAny(String name, List<String> names) {
        for (String n : names) {
            if (isSelectedEntry(name, n)) {
                return true;
            }
        }
        return false;
    }

    private static void copy(InputStream in, File out, ExtractCallback callback) throws IOException, InterruptedException {
        FileOutputStream os = new FileOutputStream(out);
        boolean done = false;
        try {
            byte[] buf = new byte[81920];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
                if (callback != null) {
                    callback.onProgress(n);
                }
            }
            os.close();
            in.close();
            done = true;
        } finally {
            if (!done) {
                os.close();
                out.delete();
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * level is the position in the level list: 0 stores, 1 to 4 deflate from fast to ultra. Each
     * file or folder goes in under its own name.
     */
    @Override
    public int compress(List entries, String destPath, int level, String password, Bundle extras, ProgressCallback callback) throws InterruptedException {
        ZipParameters parameters = new ZipParameters();
        if (level <= 0) {
            parameters.setCompressionMethod(Zip4jConstants.COMP_STORE);
        } else {
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Math.min(2 * level + 1, Zip4jConstants.DEFLATE_LEVEL_ULTRA));
        }
        if (!TextUtils.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
        }
        try {
            ZipFile zip = new ZipFile(destPath);
            for (Object entry : entries) {
                File f = new File((String) entry);
                if (callback != null) {
                    callback.onCurrentFile(f.getPath());
                }
                if (f.isDirectory()) {
                    zip.addFolder(f, parameters);
                } else {
                    zip.addFile(f, parameters);
                }
                if (callback != null) {
                    callback.onProgress(sizeOf(f));
                    callback.onItemFinished(f.getPath());
                }
            }
            return 1;
        } catch (ZipException e) {
            e.printStackTrace();
            return 2;
        }
    }

    private static long sizeOf(File f) {
        File[] children = f.listFiles();
        if (children == null) {
            return f.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    @Override
    public String extractSingle(String singleFileDir, String password, String source, Bundle bundle) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        list.add(this);
        String name = ArchiveUtils.stripArchiveDir(getPath3());
        return extractSelected(list, singleFileDir, password, source, bundle, null) == 1
                ? FileUtils.withTrailingSlash(singleFileDir).concat(name) : null;
    }

    @Override
    public boolean isEncrypted() {
        try {
            ZipFile zip = new ZipFile(file);
            return zip.isValidZipFile() && zip.isEncrypted();
        } catch (ZipException e) {
            return false;
        }
    }
}
