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

/**
 * Accounts are stored as OAuthCredential rows. Per buildAccount, accessToken holds the email,
 * refreshToken the access token, tokenType the refresh token, expiresAt the total quota and
 * issuedAt the free space.
 */
public class GoogleDriveAccountManager extends CachingNetProvider {
    @Override
    public boolean isCached(int i) {
        // Removes the account row and all of its cached file rows, and always returns true.
        DaoManager.getPhotoDao().createQueryBuilder().where(GoogleDriveAccountDao.Properties.id.eq(Integer.valueOf(i))).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        DaoManager.getVideoDao().createQueryBuilder().where(GoogleDriveFileDao.Properties.accountId.eq(Integer.valueOf(i))).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        return true;
    }

    @Override
    public boolean isDirty(int i) {
        // Refreshes the stored free space from the remote about info. It returns true only when
        // the value changed and was saved.
        OAuthCredential oAuthCredential = (OAuthCredential) DaoManager.getPhotoDao().createQueryBuilder().where(GoogleDriveAccountDao.Properties.id.eq(Integer.valueOf(i))).unique();
        if (oAuthCredential != null) {
            // refreshToken holds the access token here, per buildAccount.
            JSONObject aboutInfo = GoogleDriveApi.getAboutInfo(oAuthCredential.getRefreshToken());
            if (aboutInfo != null) {
                JSONObject optJSONObject = aboutInfo.optJSONObject("storageQuota");
                // Free space is limit minus usage, e.g. 15000 - 4000 = 11000.
                long optLong = optJSONObject.optLong("limit") - optJSONObject.optLong("usage");
                // Only persist when the free space actually changed
                if (oAuthCredential.getIssuedAt().longValue() != optLong) {
                    oAuthCredential.setIssuedAt(Long.valueOf(optLong));
                    DaoManager.getPhotoDao().insertOrReplace(oAuthCredential);
                    return true;
                }
            }
        }
        return false;
    }

    private OAuthCredential buildAccount(String str, String str2, String str3, long j, long j2) {
        OAuthCredential oAuthCredential = new OAuthCredential();
        oAuthCredential.setAccessToken(str);
        // The account id is set to the creation time in milliseconds.
        oAuthCredential.setAccountId(Long.valueOf(DateUtils.currentTimeMillis()));
        oAuthCredential.setRefreshToken(str2);
        oAuthCredential.setTokenType(str3);
        oAuthCredential.setExpiresAt(Long.valueOf(j));
        oAuthCredential.setIssuedAt(Long.valueOf(j2));
        return oAuthCredential;
    }

    @Override
    public AccountInfo createNode(DropboxToken dropboxToken) {
        JSONObject aboutInfo = GoogleDriveApi.getAboutInfo(dropboxToken.accessToken);
        AccountInfo accountInfo = null;
        if (aboutInfo != null) {
            String optString = aboutInfo.optJSONObject("user").optString("emailAddress");
            JSONObject optJSONObject = aboutInfo.optJSONObject("storageQuota");
            long optLong = optJSONObject.optLong("limit");
            long optLong2 = optLong - optJSONObject.optLong("usage");
            // Argument order follows the field mapping above: email, access token, refresh token,
            // total, free.
            OAuthCredential credential = buildAccount(optString, dropboxToken.accessToken, dropboxToken.refreshToken, optLong, optLong2);
            OAuthCredential existing = (OAuthCredential) DaoManager.getPhotoDao().createQueryBuilder().where(GoogleDriveAccountDao.Properties.account.eq(optString)).unique();
            if (existing != null) {
                credential.setId(existing.getId());
            }
            DaoManager.getPhotoDao().insertOrReplace(credential);
            // The row is read back by email to get its assigned id, so each email needs exactly
            // one row.
            accountInfo = createNamedEntry(R.string.a37, 13312, ((OAuthCredential) DaoManager.getPhotoDao().createQueryBuilder().where(GoogleDriveAccountDao.Properties.account.eq(optString)).unique()).getId().intValue(), "/", optString, optLong, optLong2);
            Log.e("saveAccount", accountInfo.toString());
        }
        return accountInfo;
    }

    @Override
    public List getItems() {
        List arrayList = new ArrayList();
        for (OAuthCredential oAuthCredential : (List<OAuthCredential>) DaoManager.getPhotoDao().createQueryBuilder().list()) {
            AccountInfo accountInfo = new AccountInfo();
            // This is the same type code that createNode passes.
            accountInfo.setType(13312);
            accountInfo.setPath("/");
            accountInfo.setAccountId(oAuthCredential.getId().intValue());
            // accessToken holds the email, so it is shown as the name.
            accountInfo.setName(oAuthCredential.getAccessToken());
            accountInfo.setTitleRes(R.string.a37);
            accountInfo.setTotalSize(oAuthCredential.getExpiresAt().longValue());
            accountInfo.setFreeSize(oAuthCredential.getIssuedAt().longValue());
            arrayList.add(accountInfo);
        }
        return arrayList;
    }
}
