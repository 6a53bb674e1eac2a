package obbetra.filexpert.sync;

import obbetra.filexpert.presenter.sync.SyncManager;

/**
 * The stored settings of one sync, named by its provider and account: the rows SyncManager keeps
 * under their joined sync id.
 */
public class SyncController {
    private final int syncId;

    public SyncController(int dataId, int accountId) {
        syncId = SyncManager.addIds(dataId, accountId);
    }

    public int getInt(String key, int defaultValue) {
        return SyncManager.getIntSetting(syncId, key, defaultValue);
    }

    public void putInt(String key, int value) {
        SyncManager.setIntSetting(syncId, key, value);
    }

    public String getString(String key, String defaultValue) {
        return SyncManager.getOrCreateStringSetting(syncId, key, defaultValue);
    }
}
