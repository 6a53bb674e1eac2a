package obbetra.filexpert.orm.dao.base;

import android.content.Context;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Opens the greenDAO database once per process and hands out its one session.
 */
public class DaoSessionHolder {

    public static final String DB_NAME = "fe_orm.db";

    private static FileExpertDaoSession session;

    /**
     * Called from FeApplication in each process; a second call keeps the session already open.
     */
    public static synchronized void init(Context context) {
        if (session != null && session.getDatabase().isOpen()) {
            return;
        }
        FileExpertDaoMaster.OpenHelper helper =
                new FileExpertDaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME, null);
        // No entity cache: several tables have rows under two class names (BoxFile and ORMFile,
        // SearchEntity and SearchFile, ...), and each read must build the class its DAO reads.
        session = new FileExpertDaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
    }

    public static FileExpertDaoSession getSession() {
        return session;
    }

    public static FileExpertDaoSession getDaoSession() {
        return session;
    }
}
