/*
 * Caches the account nodes that subclasses create from a DropboxToken. cacheNode asks createNode
 * for a node and files it in a static two-level map, from account id to path to node. The map is
 * shared by all subclasses and exposed through getNodeCache.
 */
package obbetra.filexpert.model.implement.net;

import android.support.v4.util.ArrayMap;

import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.base.FileEntryFactory;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public abstract class CachingNetProvider extends FileEntryFactory implements NetDataSource {

    /**
     * Keys are account ids; values are ArrayMaps from path to AccountInfo.
     */
    private static ArrayMap nodeCache = new ArrayMap();

    public static ArrayMap getNodeCache() {
        return nodeCache;
    }

    @Override
    public AccountInfo cacheNode(DropboxToken token) {
        AccountInfo node = createNode(token);
        // A null node is returned without being cached. A node whose account and path are already
        // present replaces the earlier one.
        if (node != null) {
            ArrayMap<String, AccountInfo> accMap = (ArrayMap<String, AccountInfo>) getNodeCache().get(node.getAccountId());
            if (accMap == null) {
                accMap = new ArrayMap<String, AccountInfo>();
                getNodeCache().put(node.getAccountId(), accMap);
            }
            accMap.put(node.getPath(), node);
        }
        return node;
    }

    protected abstract AccountInfo createNode(DropboxToken token);
}
