package obbetra.filexpert.orm.helper;

import obbetra.filexpert.orm.dao.base.DaoSessionHolder;
import obbetra.filexpert.orm.helper.table.LabelFileTableHelper;
import obbetra.filexpert.orm.helper.table.SearchTableHelper;
import obbetra.filexpert.orm.helper.table.StorageTableHelper;

/**
 * Wrappers over the search, storage and label-file tables of the session DaoSessionHolder opened.
 */
public class DbHelpers {

    public static SearchTableHelper getSearchHelper() {
        return new SearchTableHelper(DaoSessionHolder.getSession().getSearchDao());
    }

    public static StorageTableHelper getStorageHelper() {
        return new StorageTableHelper(DaoSessionHolder.getSession().getStorageDao());
    }

    public static LabelFileTableHelper getLabelFileHelper() {
        return new LabelFileTableHelper(DaoSessionHolder.getSession().getLabelFileDao());
    }
}
