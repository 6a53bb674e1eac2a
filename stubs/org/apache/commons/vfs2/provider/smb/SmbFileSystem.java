/* Stand-in for commons-vfs2's SMB file system (see SmbFileProvider): builds the jCIFS address and sign-in of a name. */
package org.apache.commons.vfs2.provider.smb;

import java.net.MalformedURLException;
import java.util.Collection;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;
import org.apache.commons.vfs2.provider.GenericFileName;

public class SmbFileSystem extends AbstractFileSystem {

    private final NtlmPasswordAuthentication auth;

    protected SmbFileSystem(FileName rootName, FileSystemOptions options) {
        super(rootName, null, options);
        GenericFileName root = (GenericFileName) rootName;
        String user = root.getUserName();
        if (user == null) {
            auth = NtlmPasswordAuthentication.ANONYMOUS;
        } else {
            // the user part may carry a domain: "domain\\user" or "domain;user"
            int cut = Math.max(user.indexOf('\\'), user.indexOf(';'));
            auth = new NtlmPasswordAuthentication(cut < 0 ? null : user.substring(0, cut), user.substring(cut + 1),
                    root.getPassword() == null ? "" : root.getPassword());
        }
    }

    @Override
    protected FileObject createFile(AbstractFileName name) {
        return new SmbFileObject(name, this);
    }

    @Override
    protected void addCapabilities(Collection<Capability> caps) {
        caps.addAll(SmbFileProvider.CAPABILITIES);
    }

    /** The jCIFS file of a name: shares and folders need a closing slash. */
    SmbFile smbFile(FileName name, boolean folder) throws MalformedURLException {
        GenericFileName root = (GenericFileName) getRootName();
        StringBuilder url = new StringBuilder("smb://").append(root.getHostName());
        if (root.getPort() != root.getDefaultPort()) {
            url.append(':').append(root.getPort());
        }
        url.append(name.getPath());
        if (folder && url.charAt(url.length() - 1) != '/') {
            url.append('/');
        }
        return new SmbFile(url.toString(), auth);
    }
}
