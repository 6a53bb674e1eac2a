/*
 * Handles an incoming "account" email extra. It looks the email up in the account database, writes
 * one top-level directory row per entry of the cloud root-directory map into the file table for
 * that id, then opens GCloudActivity with a content URI for the account and closes itself. Both
 * database helpers are created in onCreate, and the file table is opened before any insert.
 */
package obbetra.filexpert.activity.login;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.gcloud.GCloudActivity;
import obbetra.filexpert.activity.toolbarActivity.ToolbarActivityBase;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;
import obbetra.filexpert.data.gcloud.db.AccountDatabase;
import obbetra.filexpert.data.gcloud.db.FileDataTable;
import obbetra.filexpertcore.contentprovider.gcloud.GCloudContentProviderContract;

public class LoginActivity extends ToolbarActivityBase {
    private AccountDatabase accountDb;
    private FileDataTable gcloudSync;

    @Override
    public String getTitleText() {
        return getString(R.string.gcloud_login);
    }

    @Override
    public ToolbarFragmentBase createFragment() {
        fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountDb = new AccountDatabase(this);
        gcloudSync = new FileDataTable(this);
        gcloudSync.open();

        // Without this extra, or with an email that has no row, none of the lookup or redirect
        // runs and the screen stays open as the LoginFragment form.
        String accountEmail = getIntent().getStringExtra("account");
        if (accountEmail != null) {
            int accountId = findAccountId(accountEmail);
            if (accountId >= 0) {
                createRootDirs(accountId);
                String svrAddress = "content://obbetra.filexpertcore.contentprovider.gcloud.file/"
                        + accountId + File.separator;
                Intent intent = new Intent(getBaseContext(), GCloudActivity.class);
                intent.putExtra("tab_name", accountEmail);
                intent.putExtra("tab_uri", svrAddress);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Returns the _id column read from the cursor when the query yields at least one row, and -1
     * otherwise; the finally block closes the cursor on both paths, and also when reading throws.
     */
    private int findAccountId(String accountEmail) {
        Cursor tmup = accountDb.queryAccount(accountEmail);
        try {
            if (tmup != null && tmup.getCount() >= 1) {
                int id = tmup.getInt(tmup.getColumnIndex("_id"));
                return id;
            } else {
                return -1;
            }
        } finally {
            if (tmup != null) {
                tmup.close();
            }
        }
    }

    private void createRootDirs(int id) {
        ArrayMap<Integer, String> rootDirMap = GCloudContentProviderContract.getDirsMap();
        int rootSum = rootDirMap.size();
        // Each i is looked up as an Integer key, not as a position, so the map's keys are expected
        // to be 0 through size-1; an absent key yields a null title.
        for (int i = 0; i < rootSum; i++) {
            String titleName = rootDirMap.get(i);
            insertDirEntry(id, titleName);
        }
    }

    /**
     * Writes one top-level directory row: dirName "Docs" becomes _data "/Docs" and title "Docs",
     * with is_file 0, parent and fileId "0", date_modified 0, the directory MIME type and the
     * given accountId.
     */
    private void insertDirEntry(int accountId, String dirName) {
        ContentValues values = new ContentValues();
        values.put("suffix", "dir");
        values.put("_data", File.separator + dirName);
        values.put("date_modified", Integer.valueOf(0));
        values.put("is_file", Integer.valueOf(0));
        values.put("mime_type", "vnd.android.document/directory");
        values.put("parent", "0");
        values.put("title", dirName);
        values.put("accountId", Integer.valueOf(accountId));
        values.put("fileId", "0");
        gcloudSync.insert(values);
    }
}
