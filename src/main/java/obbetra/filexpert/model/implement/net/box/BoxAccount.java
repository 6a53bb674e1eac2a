/*
 * Exposes stored Box accounts as account entries and adds new ones after sign-in. createNode takes
 * an OAuth token, reads the user's name and quota from BoxApi, and persists an account row through
 * DaoManager.getYandexDao. It then returns an entry built from the id of the reloaded row.
 * getItems maps every stored row to an AccountInfo rooted at "/", and isCached removes an account
 * row together with its cached file rows.
 */
package obbetra.filexpert.model.implement.net.box;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.BoxAc;
import obbetra.filexpert.orm.dao.base.BoxAccountDao;
import obbetra.filexpert.orm.dao.base.BoxFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class BoxAccount extends CachingNetProvider {

    /**
     * Stamps the creation time with the current clock; the row id is not set here and comes from
     * the DAO on save.
     */
    private BoxAc buildAccountEntity(String accountName, String accessToken, String refreshToken, long total, long left) {
        BoxAc yandexAccount = new BoxAc();
        yandexAccount.setName(accountName);
        yandexAccount.setCreateTime(DateUtils.currentTimeMillis());
        yandexAccount.setAccessToken(accessToken);
        yandexAccount.setRefreshToken(refreshToken);
        yandexAccount.setTotalSpace(total);
        yandexAccount.setFreeSpace(left);
        return yandexAccount;
    }


    @Override
    public List getItems() {
        List result = new ArrayList();
        // Each persisted account row yields one entry; an empty table yields an empty list.
        final List<BoxAc> yandexAccts = DaoManager.getYandexDao().queryBuilder().list();
        for (int i = 0, size = yandexAccts.size(); i < size; ++i) {
            BoxAc yandexAcct = yandexAccts.get(i);
            AccountInfo yandexAccountInfo = new AccountInfo();
            yandexAccountInfo.setType(PermissionUtils.BOX);
            yandexAccountInfo.setPath("/");
            yandexAccountInfo.setAccountId(yandexAcct.getId());
            yandexAccountInfo.setName(yandexAcct.getName());
            yandexAccountInfo.setTitleRes(R.string.a1b);
            yandexAccountInfo.setTotalSpace(yandexAcct.getTotalSpace());
            yandexAccountInfo.setFreeSpace(yandexAcct.getFreeSpace());
            result.add(yandexAccountInfo);
        }
        return result;
    }

    @Override
    public boolean isCached(int accountID) {
        // Deletes the account row, then every cached file row with the same account id; returns
        // true however many rows were removed.
        DaoManager.getYandexDao().queryBuilder().where(BoxAccountDao.Properties.ID.eq(accountID)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        DaoManager.getUploadDao().queryBuilder().where(BoxFileDao.Properties.accountId.eq(accountID)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        return true;
    }

    @Override
    protected AccountInfo createNode(DropboxToken token) {
        // A null user response means no account is created and null is returned.
        JSONObject jo = BoxApi.getCurrentUser(token.accessToken);
        if (jo == null) {
            return null;
        }
        String user = jo.optString("name");
        // Missing quota fields read as 0 through optLong; for example, space_amount 10000 and
        // space_used 2500 give 7500 free.
        long total = jo.optLong("space_amount");
        long left = total - jo.optLong("space_used");
        BoxAc yandexAccount = buildAccountEntity(user, token.accessToken, token.refreshToken, total, left);
        DaoManager.getYandexDao().save(yandexAccount);
        // The row is read back by account name to get the id assigned on save, which becomes the
        // entry's account id.
        yandexAccount = (BoxAc) DaoManager.getYandexDao().queryBuilder().where(BoxAccountDao.Properties.account.eq(user))
                .unique();
        return createNamedEntry(R.string.a1b, PermissionUtils.BOX, yandexAccount.getId().intValue(), "/", user, total, left);
    }

    @Override
    public boolean isDirty(int accountId) {
        return false;
    }
}
