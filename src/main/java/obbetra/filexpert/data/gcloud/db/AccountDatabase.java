package obbetra.filexpert.data.gcloud.db;

import android.content.Context;
import android.database.Cursor;

/** The cloud drive accounts signed in on this device. */
public class AccountDatabase {
    private final GCloudDbHelper helper;

    public AccountDatabase(Context context) {
        helper = new GCloudDbHelper(context);
    }

    /** The account with this email, the cursor on its row; null when there is none. */
    public Cursor queryAccount(String email) {
        Cursor cursor = helper.getReadableDatabase().query(GCloudDbHelper.ACCOUNT_TABLE, null, "email = ?",
                new String[]{email}, null, null, null);
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }
}
