/*
 * Keeps WebDAV account rows in the search DAO. When asked to connect, it also keeps a live
 * WebDavClient per account in WebDavClient.getAccountCache(), keyed by the account id. addAccount
 * and updateAccount write the row's connection fields; with connect set they also build a client,
 * ask it for the quota and cache it under the id, and without it only the database is touched.
 * getItems turns every stored row into an AccountInfo rooted at "/", and isCached removes an
 * account's row, its cached file rows in the task DAO and its client.
 */
package obbetra.filexpert.model.implement.net.webdav;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.jackrabbit.webdav.DavException;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.WebDavAccount;
import obbetra.filexpert.orm.dao.base.WebDavAccountDao;
import obbetra.filexpert.orm.dao.base.WebDavFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class WebDavAccountManager extends CachingNetProvider {
    /**
     * Saves a new row with the given quota figures and returns its id. The id is read back by a
     * lookup on host, port and the display name after the host fallback below has been applied,
     * and any exception during the save or the lookup yields -1.
     */
    private long insertAccount(String userName, String host, int port, String displayName, String password, boolean useHttps, long usedSize, long totalSize) {
        long id;
        try {
            // the host doubles as the display name when none is given
            if (TextUtils.isEmpty(displayName)) {
                displayName = host;
            }
            WebDavAccount account = new WebDavAccount();
            account.setUserName(userName);
            account.setHost(host);
            account.setPort(Integer.valueOf(port));
            account.setDisplayName(displayName);
            account.setPassword(password);
            account.setUseHttps(Boolean.valueOf(useHttps));
            account.setAccount(displayName);
            account.setAnonymous(Boolean.valueOf(useHttps));
            account.setUsedSize(Long.valueOf(usedSize));
            account.setTotalSize(Long.valueOf(totalSize));
            DaoManager.getSearchDao().save(account);
            id = DaoManager.getSearchDao().findAccountId(host, port, displayName);
        } catch (Exception e) {
            e.printStackTrace();
            // -1 marks failure; addAccount passes it on unchanged after narrowing it to int.
            id = -1L;
        }
        return id;
    }

    /**
     * Overwrites the stored connection fields of an existing account and returns the same id. The
     * row from getById is used without a null check, so accountId must name a stored account.
     * Quota sizes change only when connect is set.
     */
    public Integer updateAccount(int accountId, boolean connect, String userName, String host, int port, String displayName, String password, boolean useHttps) {
        WebDavAccount account = DaoManager.getSearchDao().getById(accountId);
        account.setUserName(userName);
        account.setHost(host);
        account.setPort(Integer.valueOf(port));
        account.setDisplayName(displayName);
        account.setPassword(password);
        account.setUseHttps(Boolean.valueOf(useHttps));
        account.setAccount(displayName);
        account.setAnonymous(Boolean.valueOf(useHttps));
        if (connect) {
            // The old client is evicted before the new one is built, so the cache ends up holding
            // a client made from the new credentials even if the quota call below fails.
            WebDavClient.getAccountCache().remove(accountId);
            WebDavClient client = new WebDavClient(userName, host, port, displayName, password, useHttps);
            long usedSize = 0L;
            long totalSize;
            try {
                if (false) {
                    throw (DavException) null;
                }
                // quota[0] is the used size and quota[1] the total. On an IO or DAV failure, used
                // stays 0 and total is set to 0, so the stored sizes become 0 of 0 instead of
                // keeping their old values.
                long[] quota = client.getQuota();
                usedSize = quota[0];
                totalSize = quota[1];
            } catch (IOException | DavException e) {
                e.printStackTrace();
                totalSize = 0L;
            }
            account.setUsedSize(Long.valueOf(usedSize));
            account.setTotalSize(Long.valueOf(totalSize));
            DaoManager.getSearchDao().update(account);
            client.setAccountId(accountId);
            // The client is cached under the id whether or not the quota call succeeded.
            WebDavClient.getAccountCache().put(accountId, client);
        } else {
            // Without connect, any client already cached for this id stays in place with its old
            // settings.
            DaoManager.getSearchDao().update(account);
        }
        return accountId;
    }

    /**
     * With connect, reuses a row that matches user name, host, port and display name, or inserts
     * one, and caches the client under the resulting id. Without connect it always inserts, with
     * zero sizes and no client.
     */
    public Integer addAccount(boolean connect, String userName, String host, int port, String displayName, String password, boolean useHttps) {
        long id;
        if (connect) {
            WebDavClient client = new WebDavClient(userName, host, port, displayName, password, useHttps);
            long usedSize = 0L;
            long totalSize = 0L;
            int quotaLoaded;
            try {
                if (false) {
                    throw (DavException) null;
                }
                long[] quota = client.getQuota();
                usedSize = quota[0];
                totalSize = quota[1];
                // Records whether the quota came back, so that a failed call does not overwrite an
                // existing row's sizes with zeros; a new row is still inserted with 0 and 0 in
                // that case.
                quotaLoaded = 1;
            } catch (IOException | DavException e) {
                e.printStackTrace();
                quotaLoaded = 0;
            }
            // unique() gives the single matching row, or null when none matches.
            WebDavAccount account = (WebDavAccount) DaoManager.getSearchDao().queryBuilder()
                    .where(WebDavAccountDao.Properties.userName.eq(userName), WebDavAccountDao.Properties.host.eq(host),
                    WebDavAccountDao.Properties.port.eq(port), WebDavAccountDao.Properties.displayName.eq(displayName)).build().unique();
            if (account == null) {
                id = insertAccount(userName, host, port, displayName, password, useHttps, usedSize, totalSize);
            } else {
                id = account.getId();
                if (quotaLoaded != 0) {
                    account.setUsedSize(Long.valueOf(usedSize));
                    account.setTotalSize(Long.valueOf(totalSize));
                    DaoManager.getSearchDao().update(account);
                }
            }
            // The long id is narrowed to int for both the cache key and the return value.
            client.setAccountId((int) id);
            WebDavClient.getAccountCache().put((int) id, client);
        } else {
            id = insertAccount(userName, host, port, displayName, password, useHttps, 0L, 0L);
        }
        return (int) id;
    }

    /**
     * Builds one AccountInfo per stored account, each starting at path "/" and showing the sizes
     * last written to its row.
     */
    @Override
    public List getItems() {
        List list = new ArrayList<>();
        for (WebDavAccount account : (List<WebDavAccount>) DaoManager.getSearchDao().queryBuilder().list()) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setType(PermissionUtils.WEBDAV);
            accountInfo.setPath("/");
            accountInfo.setAccountId(account.getId().intValue());
            accountInfo.setName(account.getDisplayName());
            accountInfo.setTitleRes(R.string.a7l);
            accountInfo.setUsedSize(account.getUsedSize().longValue());
            accountInfo.setTotalSize(account.getTotalSize().longValue());
            list.add(accountInfo);
        }
        return list;
    }

    /**
     * Removes the account's row, every cached file row carrying its id and its cached client, then
     * returns true in every case.
     */
    @Override
    public boolean isCached(int accountId) {
        // These bulk deletes run straight in the database without detaching entities, so objects
        // already loaded into the DAO session keep their old state.
        DaoManager.getSearchDao().queryBuilder().where(WebDavAccountDao.Properties.id.eq(accountId)).buildDelete().forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
        DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.accountId.eq(accountId)).buildDelete().forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
        WebDavClient.getAccountCache().remove(accountId);
        return true;
    }

    /**
     * Gives no node for any token.
     */
    @Override
    protected AccountInfo createNode(DropboxToken account) {
        return null;
    }

    /**
     * Reports false for every account.
     */
    @Override
    public boolean isDirty(int accountId) {
        return false;
    }
}
