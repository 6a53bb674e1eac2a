package obbetra.filexpert.model.implement.net;

import obbetra.filexpert.model.implement.FileListSource;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.common.auth.AuthToken;

/**
 * Nodes are cached by cacheNode, and the int keys are checked by the two queries.
 */
public interface NetDataSource extends FileListSource {
    AccountInfo cacheNode(AuthToken token);
    boolean isCached(int key);
    boolean isDirty(int key);
}
