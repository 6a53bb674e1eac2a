/*
 * Keeps Google Drive accounts as OAuthCredential rows and turns them into AccountInfo entries.
 * createNode takes tokens from the sign-in flow, reads the user's email and storage quota from
 * GoogleDriveApi.getAboutInfo, and saves the row for that email or overwrites it. getItems
 * rebuilds AccountInfo entries from the stored rows, and isDirty refreshes the saved free space.
 * The credential fields hold other data: accessToken holds the email, refreshToken the access
 * token, tokenType the refresh token, expiresAt the total quota and issuedAt the free space.
 * isCached removes an account row together with its cached file rows.
 */
package obbetra.filexpert.model.implement.net.googledrive;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.OAuthCredential;
import obbetra.filexpert.orm.dao.base.GoogleDriveAccountDao;
import obbetra.filexpert.orm.dao.base.GoogleDriveFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class GoogleDriveAccountManager extends CachingNetProvider {
    @Override
    public boolean isCached(int accountId) {
        // Deletes the account's credential row by id, then every cached file row with that account
        // id; the result is true whatever the deletes removed.
        DaoManager.getPhotoDao().createQueryBuilder().where(GoogleDriveAccountDao.Properties.id.eq(Integer.valueOf(accountId))).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.accountId.eq(Integer.valueOf(accountId))).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        return true;
    }

    @Override
    public boolean isDirty(int accountId) {
        // The quota request uses the stored access token, which is kept in the refreshToken field;
        // a missing row or a failed request returns false.
        OAuthCredential oAuthCredential = (OAuthCredential) DaoManager.getPhotoDao().createQueryBuilder().where(GoogleDriveAccountDao.Properties.id.eq(Integer.valueOf(accountId))).unique();
        if (oAuthCredential != null) {
            JSONObject aboutInfo = GoogleDriveApi.getAboutInfo(oAuthCredential.getRefreshToken());
            if (aboutInfo != null) {
                JSONObject storageQuota = aboutInfo.optJSONObject("storageQuota");
                // Free space is limit minus usage, e.g. a limit of 15000000000 and a usage of
                // 4000000000 give 11000000000; optLong gives 0 for a missing field.
                long freeSpace = storageQuota.optLong("limit") - storageQuota.optLong("usage");
                // Only persist when the free space actually changed
                if (oAuthCredential.getIssuedAt().longValue() != freeSpace) {
                    oAuthCredential.setIssuedAt(Long.valueOf(freeSpace));
                    DaoManager.getPhotoDao().insertOrReplace(oAuthCredential);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the values onto the credential fields as the overview lists them; accountId is the
     * current time in milliseconds, not the row id that the other methods use.
     */
    private OAuthCredential buildAccount(String email, String accessToken, String refreshToken, long totalQuota, long freeSpace) {
        OAuthCredential oAuthCredential = new OAuthCredential();
        oAuthCredential.setAccessToken(email);
        oAuthCredential.setAccountId(Long.valueOf(DateUtils.currentTimeMillis()));
        oAuthCredential.setRefreshToken(accessToken);
        oAuthCredential.setTokenType(refreshToken);
        oAuthCredential.setExpiresAt(Long.valueOf(totalQuota));
        oAuthCredential.setIssuedAt(Long.valueOf(freeSpace));
        return oAuthCredential;
    }

    @Override
    public AccountInfo createNode(DropboxToken dropboxToken) {
        // When the about request fails the result is null and nothing is stored.
        JSONObject aboutInfo = GoogleDriveApi.getAboutInfo(dropboxToken.accessToken);
        AccountInfo accountInfo = null;
        if (aboutInfo != null) {
            String email = aboutInfo.optJSONObject("user").optString("emailAddress");
            JSONObject storageQuota = aboutInfo.optJSONObject("storageQuota");
            long totalQuota = storageQuota.optLong("limit");
            long freeSpace = totalQuota - storageQuota.optLong("usage");
            OAuthCredential credential = buildAccount(email, dropboxToken.accessToken, dropboxToken.refreshToken, totalQuota, freeSpace);
            // Copying the id of an existing row for the same email makes insertOrReplace overwrite
            // that row, so signing in again with one account refreshes its tokens and quota
            // instead of adding a second row.
            OAuthCredential existing = (OAuthCredential) DaoManager.getPhotoDao().createQueryBuilder().where(GoogleDriveAccountDao.Properties.account.eq(email)).unique();
            if (existing != null) {
                credential.setId(existing.getId());
            }
            DaoManager.getPhotoDao().insertOrReplace(credential);
            // The row is read back by email to get its id, which becomes the AccountInfo's account
            // id; title a37 and path "/" match what getItems builds.
            accountInfo = createNamedEntry(R.string.a37, PermissionUtils.GDRIVE, ((OAuthCredential) DaoManager.getPhotoDao().createQueryBuilder().where(GoogleDriveAccountDao.Properties.account.eq(email)).unique()).getId().intValue(), "/", email, totalQuota, freeSpace);
            Log.e("saveAccount", accountInfo.toString());
        }
        return accountInfo;
    }

    @Override
    public List getItems() {
        List arrayList = new ArrayList();
        // Each stored row becomes one entry, in query order, and no rows give an empty list; the
        // name is the email and the sizes are the last saved quota values, with no network call.
        for (OAuthCredential oAuthCredential : (List<OAuthCredential>) DaoManager.getPhotoDao().createQueryBuilder().list()) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setType(PermissionUtils.GDRIVE);
            accountInfo.setPath("/");
            accountInfo.setAccountId(oAuthCredential.getId().intValue());
            accountInfo.setName(oAuthCredential.getAccessToken());
            accountInfo.setTitleRes(R.string.a37);
            accountInfo.setTotalSize(oAuthCredential.getExpiresAt().longValue());
            accountInfo.setFreeSize(oAuthCredential.getIssuedAt().longValue());
            arrayList.add(accountInfo);
        }
        return arrayList;
    }
}
