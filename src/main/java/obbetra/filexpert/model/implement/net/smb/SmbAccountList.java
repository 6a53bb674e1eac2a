/*
 * Builds the list of SMB account entries shown to the user from stored SmbAccount rows. Each row
 * becomes an AccountInfo typed as PermissionUtils.SMB, whose path is the host IP and whose display
 * name is the alias or, failing that, the IP. Only rows whose IsScanner is false or whose
 * Connected is true are listed.
 */
package obbetra.filexpert.model.implement.net.smb;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.dao.base.SmbAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class SmbAccountList extends CachingNetProvider {
    @Override
    public List getItems() {
        List<AccountInfo> items = new ArrayList<>();
        // The OR filter keeps accounts that are not scanner rows, and also scanner rows once they
        // are marked Connected. A scanner row that is not yet connected is left out.
        for (SmbAccount account : (List<SmbAccount>) DaoManager.getNoteDao().createQueryBuilder()
                .whereOr(SmbAccountDao.Properties.IsScanner.eq(false), SmbAccountDao.Properties.Connected.eq(true)).list()) {
            AccountInfo n = new AccountInfo();
            n.setType(PermissionUtils.SMB);
            n.setPath(account.getIp());
            n.setAccountId(account.getId().intValue());
            n.setLabelRes(R.string.s6);
            String alias = account.getAlias();
            if (alias == null || alias.length() <= 0) {
                n.setName(account.getIp());
            } else {
                n.setName(alias);
            }
            items.add(n);
        }
        return items;
    }

    @Override
    public boolean isCached(int accountId) {
        try {
            SmbAccount account = (SmbAccount) DaoManager.getNoteDao().createQueryBuilder().where(SmbAccountDao.Properties.Id.eq(accountId)).unique();
            DaoManager.getNoteDao().delete(account);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isDirty(int entryIndex) {
        // No entry of this provider is ever reported dirty.
        return false;
    }

    @Override
    protected AccountInfo createNode(DropboxToken token) {
        return null;
    }
}
