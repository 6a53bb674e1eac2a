/* Stand-in for commons-vfs2's SMB file object (see SmbFileProvider): each operation goes to a jCIFS SmbFile. */
package org.apache.commons.vfs2.provider.smb;

import java.io.InputStream;
import java.io.OutputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.UriParser;

public class SmbFileObject extends AbstractFileObject<SmbFileSystem> {

    private SmbFile file;

    protected SmbFileObject(AbstractFileName name, SmbFileSystem fs) {
        super(name, fs);
    }

    @Override
    protected void doAttach() throws Exception {
        file = getAbstractFileSystem().smbFile(getName(), false);
        if (file.getShare() == null || file.exists() && file.isDirectory()) {
            file = getAbstractFileSystem().smbFile(getName(), true);
        }
    }

    @Override
    protected void doDetach() {
        file = null;
    }

    @Override
    protected FileType doGetType() throws Exception {
        if (!file.exists()) {
            return FileType.IMAGINARY;
        }
        return file.isDirectory() ? FileType.FOLDER : FileType.FILE;
    }

    @Override
    protected String[] doListChildren() throws Exception {
        String[] names = getAbstractFileSystem().smbFile(getName(), true).list();
        for (int i = 0; i < names.length; i++) {
            names[i] = UriParser.encode(names[i].endsWith("/") ? names[i].substring(0, names[i].length() - 1) : names[i]);
        }
        return names;
    }

    @Override
    protected long doGetContentSize() throws Exception {
        return file.length();
    }

    @Override
    protected long doGetLastModifiedTime() throws Exception {
        return file.lastModified();
    }

    @Override
    protected InputStream doGetInputStream() throws Exception {
        return new SmbFileInputStream(file);
    }

    @Override
    protected OutputStream doGetOutputStream(boolean append) throws Exception {
        return new SmbFileOutputStream(file, append);
    }

    @Override
    protected void doDelete() throws Exception {
        file.delete();
    }

    @Override
    protected void doRename(FileObject newFile) throws Exception {
        file.renameTo(getAbstractFileSystem().smbFile(newFile.getName(), file.isDirectory()));
    }

    @Override
    protected void doCreateFolder() throws Exception {
        getAbstractFileSystem().smbFile(getName(), true).mkdir();
    }
}
