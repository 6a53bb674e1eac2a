/*
 * Keeps the list of linked OneDrive accounts in a local table reached through
 * DaoManager.getTrashDao() and turns each row into an AccountInfo. createNode asks the drive for
 * its owner and quota with a fresh token, saves a row holding the name, both tokens and the quota,
 * and returns an entry for the new account's root "/". isDirty refreshes the stored free space
 * from the server, and isCached removes an account row together with every cached file row tagged
 * with its id. The row fields are reused for other data: Path holds the access token, Type the
 * refresh token, ParentId the total quota and CreatedAt the remaining quota.
 */
package obbetra.filexpert.model.implement.net.onedrive;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.Favorite;
import obbetra.filexpert.orm.dao.base.OneDriveAccountDao;
import obbetra.filexpert.orm.dao.base.OneDriveFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class OneDriveAccountManager extends CachingNetProvider {

    @Override
    public List getItems() {
        List<AccountInfo> values = new ArrayList<>();
        List<Favorite> accounts = DaoManager.getTrashDao().createQueryBuilder().list();
        for (Favorite node : accounts) {
            AccountInfo item = new AccountInfo();
            item.setStorageType(PermissionUtils.ONEDRIVE);
            item.setPath("/");
            // The row id becomes the account id that file records keep in their Rating field and
            // that the other methods here take as location.
            item.setAccountId(node.getRecordId().intValue());
            item.setName(node.getName());
            item.setNameRes(R.string.a3p);

            // ParentId and CreatedAt hold the quota written by newAccount or isDirty, so both
            // sizes come from the table without a network call.
            item.setTotalSize(node.getParentId().longValue());
            item.setFreeSize(node.getCreatedAt().longValue());
            values.add(item);
        }
        return values;
    }

    @Override
    public AccountInfo createNode(DropboxToken token) {

        JSONObject responseJson = OneDriveApi.getDriveInfo(token.token);
        if (responseJson == null) {
            return null;
        }
        // A response with no owner object creates no account, and the caller gets null just as
        // when the request itself fails.
        JSONObject driveOwner = responseJson.optJSONObject("owner");
        if (driveOwner == null) {
            return null;
        }

        String driveId;
        JSONObject ownerUser = driveOwner.optJSONObject("user");
        // The user's displayName names the account; when the user object is absent or the name is
        // empty, the string resource a3p is used instead.
        driveId = ownerUser != null ? ownerUser.optString("displayName") : "";
        if (driveId.isEmpty()) {
            driveId = context.getString(R.string.a3p);
        }

        JSONObject quotaObj = responseJson.optJSONObject("quota");
        // A missing quota object leaves total and remaining at 0, and the account is still saved.
        long total = quotaObj != null ? quotaObj.optLong("total") : 0;
        long remaining = quotaObj != null ? quotaObj.optLong("remaining") : 0;

        Favorite favorite = newAccount(driveId, token.token, token.refreshToken, total, remaining);
        DaoManager.getTrashDao().insertOrReplace(favorite);
        // The row is read back by name to get the id assigned on insert, taking the newest row
        // with that name.
        favorite = (Favorite) DaoManager.getTrashDao().createQueryBuilder()
                .where(OneDriveAccountDao.Properties.Account.eq(driveId))
                .orderDesc(OneDriveAccountDao.Properties.Id).limit(1).unique();
        int recordId = favorite.getRecordId().intValue();

        AccountInfo node = createNamedEntry(
                R.string.a3p, PermissionUtils.ONEDRIVE, recordId, "/", driveId, total, remaining);

        return node;
    }

    @Override
    public boolean isCached(int location) {
        // Both deletes key on the same account id: account rows on Id, cached file rows on Rating.
        // The method returns true whether or not any row matched.
        DaoManager.getTrashDao().createQueryBuilder()
                .where(OneDriveAccountDao.Properties.Id.eq(location)).buildDelete()
                .forCurrentThread().executeDeleteWithoutDetachingEntities();
        DaoManager.getRecordDao().createQueryBuilder()
                .where(OneDriveFileDao.Properties.Rating.eq(location)).buildDelete()
                .forCurrentThread().executeDeleteWithoutDetachingEntities();
        return true;
    }

    @Override
    public boolean isDirty(int location) {

        Favorite favorite = (Favorite) DaoManager.getTrashDao().createQueryBuilder()
                .where(OneDriveAccountDao.Properties.Id.eq(location)).unique();

        if (favorite == null){
            return false;
        }
        // Path holds the access token that newAccount stored, so this value is what authenticates
        // the drive query.
        String driveId = favorite.getPath();
        JSONObject responseJson = OneDriveApi.getDriveInfo(driveId);
        if (responseJson == null) {
            return false;
        }

        JSONObject quotaObj = responseJson.optJSONObject("quota");
        if (quotaObj == null) {
            return false;
        }
        long remaining = quotaObj.optLong("remaining");
        long previous = favorite.getCreatedAt().longValue();
        // Only the remaining quota is compared. An unchanged value returns false without writing,
        // so true always means the row was updated.
        if (previous == remaining) {
            return false;
        }
        favorite.setCreatedAt(remaining);
        DaoManager.getTrashDao().insertOrReplace(favorite);
        return true;
    }

    /**
     * Builds an unsaved row; SortOrder gets the current time in milliseconds, and the caller
     * inserts the row.
     */
    private Favorite newAccount(String alias, String accessToken, String refreshToken, long total, long remaining){
        Favorite temp = new Favorite();
        temp.setName(alias);
        temp.setSortOrder(DateUtils.currentTimeMillis());
        temp.setPath(accessToken);
        temp.setType(refreshToken);
        temp.setParentId(total);
        temp.setCreatedAt(remaining);
        return temp;
    }

}
