package obbetra.filexpert.data.gcloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import obbetra.filexpert.orm.dao.base.DaoSessionHolder;
import obbetra.filexpert.orm.dao.base.GCloudAccountDao;
import obbetra.filexpertcore.db.table.DataTableBase;

/**
 * The cloud accounts signed in on this device: the rows the cloud sign-in keeps
 * (GCloudAccountSource, the account in PATH and its token in REMOTE_ID), read as _id, email and token.
 */
public class AccountDatabase extends DataTableBase {
    private static final String ACCOUNT_QUERY = "SELECT _id, PATH AS email, REMOTE_ID AS token FROM "
            + GCloudAccountDao.TABLENAME + " WHERE ";

    public AccountDatabase(Context context) {
        super(GCloudAccountDao.TABLENAME);
        DaoSessionHolder.init(context);
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return DaoSessionHolder.getSession().getDatabase();
    }

    /** The account with this email, the cursor on its row; null when there is none. */
    public Cursor queryAccount(String email) {
        return firstRow(rawQuery(ACCOUNT_QUERY + "PATH = ?", new String[]{email}));
    }

    /** The account with this id, the cursor on its row; null when there is none. */
    public Cursor queryAccount(int id) {
        return firstRow(rawQuery(ACCOUNT_QUERY + "_id = ?", new String[]{String.valueOf(id)}));
    }

    private static Cursor firstRow(Cursor cursor) {
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }
}
