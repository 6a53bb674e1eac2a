/*
 * Wraps an Apache Commons VFS FileObject behind the FeFile API, so that ftp, smb, zip and local
 * paths can be handled through one type. Each constructor resolves or accepts a FileObject and
 * caches its base name, whether it is a folder or a file, and whether it is a LocalFile. Each
 * overridden accessor checks mFileObject: when it is non-null the call goes to VFS, and otherwise
 * it falls back to the FeFile superclass. VFS exceptions are swallowed and become null, false, -1,
 * 0 or empty results.
 */
package obbetra.filexpert.VfsWrapper;

import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.local.LocalFile;

import obbetra.filexpert.FeFile;

public class FeFileObject extends FeFile {

    /**
     * Both encodings are public and mutable, and are read only for the ftp scheme. A name's bytes
     * are taken in src_encode and decoded again as dest_encode.
     */
    public static String src_encode = "ISO8859-1";
    public static String dest_encode = "UTF-8";

    /**
     * Only hasThisEncode reads this list, using an exact, case-sensitive match.
     */
    private static final String[] ENCODES = {"UTF-8", "ISO8859-1", "CP1251", "GBK", "BIG5", "GB2312"};

    private static final String[] VFS_FILE_TYPE = {"ftp:", "smb:", "zip:"};

    public static boolean isVfsFilePath(String absolutePath) {
        if (absolutePath == null || absolutePath.trim().length() == 0) {
            return false;
        }
        for (int i = 0; i < VFS_FILE_TYPE.length; i++) {
            if (absolutePath.startsWith(VFS_FILE_TYPE[i]))
                return true;
        }
        return false;
    }

    public static boolean hasThisEncode(String encode) {
        for (String e : ENCODES) {
            if (e.equals(encode)) return true;
        }
        return false;
    }

    /**
     * Returns null when resolution throws. Callers treat a null FileObject as "not handled by VFS"
     * and use the superclass behaviour instead.
     */
    private FileObject getFileObject(String fileUrl) {
        FileObject fileObj = null;
        try {
             /* Create the file system manager */
            FileSystemManager fsManager = VFS.getManager();

            fileObj = fsManager.resolveFile(fileUrl);
        } catch (Exception ex) {
        }
        return fileObj;
    }

    public FeFileObject(String absolutePath) {
        super(absolutePath);
        vfsProcess(absolutePath);
    }

    /**
     * An empty path leaves mFileObject null. If getType throws, or the type is neither FOLDER nor
     * FILE (for example a path that does not exist), both flags stay false.
     */
    protected void vfsProcess(String fullpath) {
        if (!TextUtils.isEmpty(fullpath)) {
            mFileObject = getFileObject(fullpath);
            mLocal = isLocalFile(mFileObject);
            if (mFileObject != null) {
                try {
                    if (mFileObject.getType() == FileType.FOLDER) {
                        mIsDir = true;
                    } else if (mFileObject.getType() == FileType.FILE) {
                        mIsFile = true;
                    }
                } catch (FileSystemException e) {
                }
                mName = mFileObject.getName().getBaseName();
            }
        }
    }

    /**
     * True only for LocalFile instances, so every remote or archive object counts as non-local.
     */
    private boolean isLocalFile(FileObject fileObject) {
        if (fileObject == null) return false;

        if (fileObject instanceof LocalFile) return true;

        return false;
    }

    public FeFileObject(String directoryPath, String filename) {
        super(directoryPath, filename);
        if (TextUtils.isEmpty(directoryPath) || TextUtils.isEmpty(filename)) return;

        String fullpath;
        if (directoryPath.charAt(directoryPath.length() - 1) == File.separatorChar) {
            fullpath = directoryPath + filename;
        } else {
            fullpath = directoryPath + File.separator + filename;
        }

        if (fullpath.charAt(fullpath.length() - 1) != File.separatorChar) {
            fullpath += File.separator;
        }
        vfsProcess(fullpath);
    }

    /**
     * Returns true once the VFS refresh completes. The cached name and the folder/file flags set
     * at construction are not updated by it.
     */
    public boolean refresh() {
        boolean result = false;
        try {
            mFileObject.refresh();
            result = true;
        } catch (FileSystemException e) {
        }
        return result;
    }

    /**
     * mLocal only has meaning when a FileObject is present, so the superclass answers otherwise.
     */
    @Override
    public boolean isLocalFile() {
        if (mFileObject != null) {
            return mLocal;
        }

        return super.isLocalFile();
    }

    private boolean mLocal = false;

    /**
     * Wraps an existing FileObject without resolving a path again, and hands the superclass an
     * empty path. The classification steps are the same as in vfsProcess.
     */
    public FeFileObject(FileObject fileObject) {
        super("");
        mFileObject = fileObject;
        mLocal = isLocalFile(mFileObject);
        if (mFileObject != null) {
            try {
                if (mFileObject.getType() == FileType.FOLDER) {
                    mIsDir = true;
                } else if (mFileObject.getType() == FileType.FILE) {
                    mIsFile = true;
                }
            } catch (FileSystemException e) {
            }
            mName = mFileObject.getName().getBaseName();
        }
    }

    private FileObject mFileObject = null;
    private File mFile = null;

    /**
     * A non-local VFS object gives null. A local one builds its File once from getPath4FeFile and
     * reuses the cached instance on later calls.
     */
    @Override
    public File getFile() {
        if (mFileObject != null) {
            if (!mLocal) return null;

            if (mFile == null) mFile = new File(getPath4FeFile());
            return mFile;
        }
        return super.getFile();
    }

    private String mName;
    private boolean mIsDir;
    private boolean mIsFile;

    @Override
    public String getName() {
        if (mFileObject != null) {
            return mName;
        }

        return super.getName();
    }

    /**
     * Returns "" without a FileObject. For ftp names, the string is turned back into src_encode
     * bytes and those bytes are decoded as dest_encode. If an encoding is unsupported, the name is
     * returned unchanged.
     */
    public String getNameEncoding() {
        if (mFileObject == null) {
            return "";
        }

        String name = getName();

        if ("ftp".equals(getScheme())) {
            try {
                name = new String(name.getBytes(src_encode), dest_encode);
            } catch (UnsupportedEncodingException e) {
            }
        }

        return name;
    }

    /**
     * Returns the full VFS URI including the scheme, not a plain filesystem path.
     */
    @Override
    public String getPath() {
        if (mFileObject != null) {
            String currentURI = mFileObject.getName().getURI();
            return currentURI;
        }

        return super.getPath();
    }

    /**
     * Starts from the VFS friendly URI, which leaves out the password, and then applies the same
     * ftp re-decoding as getNameEncoding.
     */
    public String getFriendlyURI() {
        String p = mFileObject.getName().getFriendlyURI();
        if (getScheme().equals("ftp")) {
            try {
                p = new String(p.getBytes(src_encode), dest_encode);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return p;
    }

    public String getScheme() {
        return mFileObject.getName().getScheme();
    }

    /**
     * Each entry is a child's full URI. If getChildren throws, null is returned rather than an
     * empty array.
     */
    @Override
    public String[] list() {
        String[] filenames = null;
        if (mFileObject != null) {
            try {
                FileObject[] files = mFileObject.getChildren();
                int size = files.length;
                filenames = new String[files.length];
                for (int i = 0; i < size; i++) {
                    filenames[i] = files[i].getName().getURI();

                }
            } catch (FileSystemException e) {
            }
        } else {
            filenames = super.list();
        }
        return filenames;
    }

    /**
     * 仅返回子文件/子目录的名字,不含文件前面的路径.
     */
    public String[] listChildNames() {
        String[] filenames = null;
        try {
            FileObject[] files = mFileObject.getChildren();
            if (files == null || files.length == 0) return null;
            int size = files.length;
            filenames = new String[size];
            for (int i = 0; i < size; i++) {
                String name = files[i].getName().getURI();
                filenames[i] = name.substring(name.lastIndexOf('/') + 1);
            }
        } catch (FileSystemException e) {
        }
        return filenames;
    }

    /**
     * Wraps each child FileObject directly, without resolving it again. Unlike listFiles, this
     * returns null on failure or when there is no FileObject.
     */
    public FeFileObject[] listVfsFiles() {
        if (mFileObject != null) {
            FileObject[] files = null;
            try {
                files = mFileObject.getChildren();
            } catch (FileSystemException e) {
                return null;
            }
            int size = files.length;
            FeFileObject[] feFiles = new FeFileObject[size];
            for (int i = 0; i < size; i++) {
                feFiles[i] = new FeFileObject(files[i]);
            }
            return feFiles;
        }

        return null;
    }

    /**
     * Re-resolves each child by its URI through the String constructor, so every entry goes
     * through the manager again. Failure and an empty folder both give an empty array.
     */
    @Override
    public FeFile[] listFiles() {
        FeFile[] feFiles;
        if (mFileObject != null) {
            FileObject[] files;
            try {
                files = mFileObject.getChildren();
            } catch (FileSystemException e) {
                return new FeFile[0];
            }
            if (files == null || files.length == 0) return new FeFile[0];
            int size = files.length;
            feFiles = new FeFile[size];
            for (int i = 0; i < size; i++) {
                FileName fn = files[i].getName();
                feFiles[i] = new FeFileObject(fn.getURI());
            }
        } else {
            feFiles = super.listFiles();
        }
        return feFiles;
    }

    /**
     * Reports the flag cached at construction, not a live check, so a folder created later still
     * reads false until a new wrapper is made.
     */
    @Override
    public boolean isDirectory() {
        if (mFileObject != null) {
            return mIsDir;
        } else {
            return super.isDirectory();
        }
    }

    @Override
    public boolean isFile() {
        if (mFileObject != null) {
            return mIsFile;
        } else {
            return super.isFile();
        }
    }

    @Override
    public boolean isHidden() {
        if (mFileObject != null) {
            try {
                return mFileObject.isHidden();
            } catch (FileSystemException e) {
            }
            return false;
        } else {
            return super.isHidden();
        }
    }

    /**
     * The result of the VFS delete is returned directly. An exception gives false.
     */
    @Override
    public boolean delete() {
        if (mFileObject != null) {
            try {
                return mFileObject.delete();
            } catch (FileSystemException e) {
            }
        } else {
            return super.delete();
        }
        return false;
    }

    /**
     * Checks canRenameTo before calling moveTo. A failed move prints its stack trace and gives
     * false.
     */
    public boolean renameTo(FeFileObject dest) {
        if (!mFileObject.canRenameTo(dest.mFileObject)) return false;

        try {
            mFileObject.moveTo(dest.mFileObject);
        } catch (FileSystemException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Overloads are resolved at compile time, so the VFS move above runs only when the argument's
     * static type is FeFileObject. A call made through FeFile goes to the superclass.
     */
    @Override
    public boolean renameTo(FeFile dest) {
        return super.renameTo(dest);
    }

    /**
     * True only when createFolder finishes without throwing.
     */
    @Override
    public boolean mkdir() {
        if (mFileObject != null) {
            try {
                mFileObject.createFolder();
                return true;
            } catch (FileSystemException e) {
            }
            return false;
        } else {
            return super.mkdir();
        }
    }

    @Override
    public boolean exists() {
        if (mFileObject != null) {
            try {
                return mFileObject.exists();
            } catch (FileSystemException e) {
            }
            return false;
        } else {
            return super.exists();
        }
    }

    /**
     * Returns -1 when the size cannot be read, which callers can tell apart from a real zero
     * length.
     */
    @Override
    public long length() {
        if (mFileObject != null) {
            try {
                return mFileObject.getContent().getSize();
            } catch (FileSystemException e) {
            }
            return -1;
        } else {
            return super.length();
        }
    }

    /**
     * Returns 0 when the modification time cannot be read.
     */
    @Override
    public long lastModified() {
        if (mFileObject != null) {
            try {
                return mFileObject.getContent().getLastModifiedTime();
            } catch (FileSystemException e) {
            }
            return 0L;
        } else {
            return super.lastModified();
        }
    }

    /**
     * The caller owns the returned stream and must close it. Null means the content could not be
     * opened.
     */
    @Override
    public InputStream getInputStream() {
        if (mFileObject != null) {
            try {
                return mFileObject.getContent().getInputStream();
            } catch (FileSystemException e) {
            }
            return null;
        } else {
            return super.getInputStream();
        }
    }

    @Override
    public OutputStream getOutputStream() {
        if (mFileObject != null) {
            try {
                return mFileObject.getContent().getOutputStream();
            } catch (FileSystemException e) {
            }
            return null;
        } else {
            return super.getOutputStream();
        }
    }

    /**
     * Reads the base name live from VFS, whereas getName returns the value cached at construction.
     */
    @Override
    public String getNameOnly() {
        if (mFileObject != null) {
            return mFileObject.getName().getBaseName();
        } else {
            return super.getNameOnly();
        }
    }

    /**
     * Gives null when the VFS name has no parent, as at a filesystem root.
     */
    @Override
    public String getParent() {
        String p = null;
        if (mFileObject != null) {
            FileName fileName = mFileObject.getName().getParent();
            if (fileName != null) {
                p = fileName.getURI();
            }
        } else {
            p = super.getParent();
        }
        return p;
    }

    public String getParentName() {
        FileName fileName = mFileObject.getName().getParent();
        return fileName == null ? null : fileName.getBaseName();
    }

    public String getParentPath() {
        return getParent();
    }

    /**
     * Wraps the parent FileObject directly. Null is returned at the root or when getParent throws.
     */
    public FeFileObject getParentFile() {
        FeFileObject f = null;
        try {
            FileObject parent = mFileObject.getParent();
            f = parent == null ? null : new FeFileObject(parent);
        } catch (FileSystemException e) {
        }
        return f;
    }

    /**
     * If VFS creation throws, or there is no FileObject, the superclass createNewFile runs
     * instead.
     */
    @Override
    public void createNewFile() {
        if (mFileObject != null) {
            try {
                mFileObject.createFile();
                return;
            } catch (FileSystemException e) {
            }
        }
        super.createNewFile();
    }

    public FileObject getVfsFileObject() {
        return mFileObject;
    }

    /**
     * False means the path could not be resolved and every call falls back to FeFile.
     */
    public boolean isSupported() {
        return mFileObject != null;
    }

    public String getPath4FeFile() {
        if (mFileObject.getName().getScheme().equals("file")) {
            String path = mFileObject.getName().getPath();
            return (path.startsWith("file")) ? path.substring(7) : path;//去掉file开头
        }
        return null;
    }

}
