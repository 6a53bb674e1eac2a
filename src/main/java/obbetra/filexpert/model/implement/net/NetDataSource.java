/*
 * A file list source that builds and caches an AccountInfo from a DropboxToken and answers cached
 * and dirty checks by integer key.
 */
package obbetra.filexpert.model.implement.net;

import obbetra.filexpert.model.implement.FileListSource;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public interface NetDataSource extends FileListSource {
    AccountInfo cacheNode(DropboxToken token);
    boolean isCached(int key);
    boolean isDirty(int key);
}
