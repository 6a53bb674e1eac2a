/*
 * Bridges stored Yandex account rows and the account entries shown to the user. getItems turns
 * each YandexAccount row into an AccountInfo and puts -2 in place of the row id once
 * YandexDiskClient.lastSyncTime is older than a set limit. createNode saves the token from a
 * finished login as a row keyed by YandexDiskClient.PROVIDER_NAME and returns a matching entry.
 * isCached removes an account row together with the cached file rows of that account.
 */
package obbetra.filexpert.model.implement.net.yandex;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.YandexAccount;
import obbetra.filexpert.orm.dao.base.YandexAccountDao;
import obbetra.filexpert.orm.dao.base.YandexFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class YandexAccountStore extends CachingNetProvider {

    @Override
    public List getItems() {
        List items = new ArrayList();
        // Each stored account becomes one entry, so an empty table gives an empty list.
        List<YandexAccount> yandexAccounts = DaoManager.getYandexAccountDao().queryBuilder().list();
        for (YandexAccount info : yandexAccounts) {
            AccountInfo account2 = new AccountInfo();
            account2.setType(PermissionUtils.YANDEX);
            account2.setPath("/");
            // A lastSyncTime of 0 skips the age check, and the stored id is used as is;
            // YandexAuthParser.lookup sets this field when a token arrives.
            if (YandexDiskClient.lastSyncTime == 0) {
                account2.setAccountId(info.getId().intValue());
            } else {
                // the login is treated as expired after this long
                if ((System.currentTimeMillis() - YandexDiskClient.lastSyncTime) > 1471228928) {
                    // The entry then carries -2 instead of the row id, while its name and sizes
                    // still come from the row.
                    account2.setAccountId(-2);
                } else {
                    account2.setAccountId(info.getId().intValue());
                }
            }
            account2.setAccountName(info.getAccount());
            account2.setTitleRes(R.string.a7o);
            // Sizes are unboxed with longValue, so a row with a null size throws here;
            // buildAccount stores 0L for both.
            account2.setTotalSize(info.getTotalSize().longValue());
            account2.setLeftSize(info.getLeftSize().longValue());
            items.add(account2);
        }
        return items;
    }

    @Override
    public boolean isCached(int accountId) {
        // Deletes the account row, then every cached file row with the same account id, and
        // reports true whatever the deletes matched.
        DaoManager.getYandexAccountDao().queryBuilder().where(YandexAccountDao.Properties.Id.eq(accountId)).
                buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        DaoManager.getYandexFileDao().queryBuilder().where(YandexFileDao.Properties.AccountId.eq(accountId)).
                buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        return true;
    }

    @Override
    protected AccountInfo createNode(DropboxToken info) {
        // The login name parsed from the cookie is the account key, so a second login with the
        // same name updates one row rather than adding another.
        String account = YandexDiskClient.PROVIDER_NAME;
        YandexAccount yandexAccount = buildAccount(account, info.token, info.refreshToken, 0L, 0L);
        YandexAccount existing = (YandexAccount) DaoManager.getYandexAccountDao().queryBuilder().where(YandexAccountDao.Properties.Account.eq(account)).unique();
        if (existing != null) {
            // Reusing the existing id makes insertOrReplace overwrite that row; with a null id a
            // new row is inserted.
            yandexAccount.setId(existing.getId());
        }
        DaoManager.getYandexAccountDao().insertOrReplace(yandexAccount);
        // Read back after the write to get the id given to a newly inserted row.
        YandexAccount query = (YandexAccount) DaoManager.getYandexAccountDao().queryBuilder().where(YandexAccountDao.Properties.Account.eq(account)).unique();
        // The entry shows sizes of 0, the same values buildAccount just stored.
        return createNamedEntry(R.string.a7o, PermissionUtils.YANDEX, query.getId().intValue(), "/", account, 0L, 0L);
    }

    private YandexAccount buildAccount(String account, String token,
                                       String refreshToken, long totalSize, long leftSize) {
        YandexAccount yandexAccount = new YandexAccount();
        yandexAccount.setAccount(account);
        // The login time is stamped when the row is built, not when it is written.
        yandexAccount.setLoginTime(DateUtils.currentTimeMillis());
        yandexAccount.setToken(token);
        yandexAccount.setRefreshToken(refreshToken);
        yandexAccount.setTotalSize(totalSize);
        yandexAccount.setLeftSize(leftSize);
        return yandexAccount;
    }

    @Override
    public boolean isDirty(int accountId) {
        // Always false.
        return false;
    }
}
