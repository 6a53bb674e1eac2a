/*
 * Stand-in for the SMB provider of commons-vfs2 (org.apache.commons.vfs2.provider.smb), which lived in the
 * commons-vfs2-sandbox module that Maven Central does not serve. It opens smb://[domain\]user:password@host[:port]/share/path
 * through jCIFS, and is registered in stubs/META-INF/vfs-providers.xml, where VFS's StandardFileSystemManager finds plug-ins.
 */
package org.apache.commons.vfs2.provider.smb;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.HostFileNameParser;

/** One file system per host and sign-in; the host's root lists its shares. */
public class SmbFileProvider extends AbstractOriginatingFileProvider {

    static final Collection<Capability> CAPABILITIES = Collections.unmodifiableCollection(Arrays.asList(
            Capability.CREATE, Capability.DELETE, Capability.RENAME, Capability.GET_TYPE, Capability.LIST_CHILDREN,
            Capability.READ_CONTENT, Capability.WRITE_CONTENT, Capability.APPEND_CONTENT, Capability.GET_LAST_MODIFIED,
            Capability.URI));

    public SmbFileProvider() {
        setFileNameParser(new HostFileNameParser(445));
    }

    @Override
    protected FileSystem doCreateFileSystem(FileName rootName, FileSystemOptions options) {
        return new SmbFileSystem(rootName, options);
    }

    @Override
    public Collection<Capability> getCapabilities() {
        return CAPABILITIES;
    }
}
