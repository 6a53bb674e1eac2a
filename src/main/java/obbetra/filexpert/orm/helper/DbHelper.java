package obbetra.filexpert.orm.helper;

import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.EdgeQuery;

/**
 * The account table as the settings screen reads it.
 */
public class DbHelper {

    public static EdgeQuery getUserDao() {
        return DaoManager.getCacheDao();
    }
}
