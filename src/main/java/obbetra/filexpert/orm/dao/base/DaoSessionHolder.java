package obbetra.filexpert.orm.dao.base;

import android.content.Context;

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
        session = new FileExpertDaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static FileExpertDaoSession getSession() {
        return session;
    }

    public static FileExpertDaoSession getDaoSession() {
        return session;
    }
}
