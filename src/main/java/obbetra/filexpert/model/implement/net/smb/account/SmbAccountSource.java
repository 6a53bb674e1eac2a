/*
 * Listing source for the SMB account screen: it inserts new account rows and builds SmbAccountItem
 * nodes. The cache, level, entry and logout operations inherited from NetListing do nothing here.
 */
package obbetra.filexpert.model.implement.net.smb.account;

import java.io.File;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.model.implement.net.smb2.SmbManager;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.DateUtils;

public class SmbAccountSource extends NetListing {
    public SmbAccountSource(int entryIndex) {
        super(entryIndex);
    }

    /**
     * Inserts an account only when SmbManager.findAccount finds no row with the same host and
     * credentials, returning 1 when inserted and 3 when a match exists. The domain is stored but
     * is not part of that check. New rows start with IsScanner and Connected set to the string
     * "false", so they are listed but stay unconnected until SmbManager.saveAccount tests them.
     */
    public int addAccount(String ip, String domain, String anonymous, String username, String password) {
        if (SmbManager.findAccount(ip, anonymous, username, password) == null) {
            SmbAccount account = new SmbAccount();
            account.setIp(ip);
            account.setDomain(domain);
            account.setAnonymous(anonymous);
            account.setUsername(username);
            account.setPassword(password);
            account.setLastAccessTime(Long.valueOf(DateUtils.currentTimeMillis()));
            account.setIsScanner("false");
            account.setConnected("false");
            DaoManager.getNoteDao().insert(account);
            return 1;
        }
        return 3;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void setLevel(int mode) {
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void setEntry(String path, FileInfo nf) {
    }

    @Override
    public void setOption(String path, boolean sel) {
    }

    @Override
    public void traverseParallel(FileInfo file, String destination, boolean rename) {
    }

    @Override
    public void logout(String key) {
    }

    @Override
    protected FileInfo createItem(String path, int mode) {
        return new SmbAccountItem(this.context, mode);
    }

    @Override
    protected String defaultPathFor(int mode) {
        return File.separator;
    }
}
