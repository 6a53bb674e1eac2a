/*
 * Supplies the one private-cloud entry for the account list, reading and writing account rows
 * through the device DAO. getItems shows the first stored row, or a placeholder with id -1 when
 * the table is empty. bindAccount stores an access token in the row keyed by the localized account
 * title, creating that row if it does not exist. The token is kept in the row's path field, and
 * the entry's name comes from R.string.h8.
 */
package obbetra.filexpert.model.implement.net.privatecloud;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.FileStat;
import obbetra.filexpert.orm.dao.base.FePrivateCloudAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.PrivateCloudAccountQuery;
import obbetra.filexpert.util.PermissionUtils;

public class PrivateCloudAccountManager extends CachingNetProvider {

    public PrivateCloudAccountManager() {

    }

    /**
     * Only the first row becomes an entry, even when several exist. A null query result returns an
     * empty list rather than the placeholder.
     */
    @Override
    public List getItems() {
        List<AccountInfo> accountList = new ArrayList<>();

        PrivateCloudAccountQuery query = DaoManager.getDeviceDao();
        List<FileStat> accounts = query.createQueryBuilder().list();

        if (accounts != null) {
            if (accounts.size() > 0) {
                FileStat acctInfo = accounts.get(0);
                AccountInfo info = new AccountInfo();
                info.setType(PermissionUtils.PRIVATE_CLOUD);
                info.setPath("/");
                info.setAccountId(acctInfo.getId().intValue());
                info.setName(acctInfo.getName());
                info.setNameRes(R.string.h8);
                info.setSize(acctInfo.getSize());
                info.setModified(acctInfo.getModified());
                accountList.add(info);
            } else {
                accountList.add(createNamedEntry(R.string.h8, PermissionUtils.PRIVATE_CLOUD, -1, "", context.getString(R.string.h8), 0L, 0L));
            }
        }
        return accountList;
    }

    /**
     * Stores the token in the path column and stamps revision with the current time. The id is
     * left unset.
     */
    private FileStat newAccountRecord(String userName, String tokenKey, long size, long modified) {
        FileStat accountInfo = new FileStat();
        accountInfo.setName(userName);
        accountInfo.setRevision(DateUtils.currentTimeMillis());
        accountInfo.setPath(tokenKey);
        accountInfo.setSize(size);
        accountInfo.setModified(modified);
        return accountInfo;
    }

    @Override
    public AccountInfo createNode(DropboxToken dropboxToken) {
        return null;
    }

    @Override
    public boolean isDirty(int id) {
        return false;
    }

    /**
     * Deletes the device row with this id and then returns true.
     */
    @Override
    public boolean isCached(int id) {
        PrivateCloudAccountQuery query = DaoManager.getDeviceDao();
        query.deleteById(id);
        return true;
    }

    /**
     * The lookup uses the localized title string as its key, so an existing row is found only when
     * its account value equals that title. unique() expects at most one match.
     */
    public AccountInfo bindAccount(String access_token, String mySpaceName) {
        String title = context.getString(R.string.h8);
        PrivateCloudAccountQuery query = DaoManager.getDeviceDao();
        FileStat privateCloudAccount = (FileStat) query.createQueryBuilder()
                .where(FePrivateCloudAccountDao.Properties.account.eq(title))
                .unique();
        if (privateCloudAccount != null) {
            privateCloudAccount.setPath(access_token);
        } else {
            privateCloudAccount = newAccountRecord(title, access_token, 0, 0);
        }
        query.insertOrReplace(privateCloudAccount);
        // getId is read only after insertOrReplace, because a record just built by
        // newAccountRecord has no id before it is stored.
        AccountInfo info = createNamedEntry(R.string.h8, PermissionUtils.PRIVATE_CLOUD, privateCloudAccount.getId().intValue(), "/", access_token, 0L, 0L);
        return info;
    }
}
