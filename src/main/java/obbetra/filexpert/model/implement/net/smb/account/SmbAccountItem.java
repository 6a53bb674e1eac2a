/*
 * Presents one stored SMB account as a FileInfo node; the constructor loads the account row by id,
 * and that row may be null. With no row, the node stands for the SMB root: it is named by the s6
 * string and its path is File.separator. With a row, the name is the alias or IP and the path is
 * the separator plus the IP. listChildren produces one such node per stored account, and
 * getProperties exposes selected account fields in a Bundle.
 */
package obbetra.filexpert.model.implement.net.smb.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.dao.base.SmbAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.DateUtils;

public class SmbAccountItem implements FileInfo {
    /**
     * Null when no row matched the id; getName, getPath3, getModifiedTime and exists3 check for
     * this.
     */
    private SmbAccount account;
    private Context context;

    public SmbAccountItem(Context context, long id) {
        this.context = context;
        this.account = (SmbAccount) DaoManager.getNoteDao().createQueryBuilder().where(SmbAccountDao.Properties.Id.eq(id)).unique();
    }

    @Override
    public String getName() {
        if (this.account != null) {
            // Unlike SmbAccountList, only a null alias falls back to the IP; an empty alias is
            // returned as is.
            if (this.account.getAlias() != null) {
                return this.account.getAlias();
            }
            return this.account.getIp();
        }
        return this.context.getString(R.string.s6);
    }

    @Override
    public String getPath3() {
        if (this.account == null) {
            return File.separator;
        }
        return File.separator + this.account.getIp();
    }

    @Override
    public String getMimeType() {
        return "";
    }

    @Override
    public long getSize2() {
        return 0L;
    }

    @Override
    public long getModifiedTime() {
        if (this.account != null) {
            return this.account.getLastAccessTime().longValue();
        }
        return DateUtils.currentTimeMillis();
    }

    @Override
    public boolean canRead() {
        try {
            DaoManager.getNoteDao().delete(this.account);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public int countChildren(boolean ignoreHidden) {
        return 0;
    }

    @Override
    public boolean renameTo2(String newPath) {
        return false;
    }

    @Override
    public InputStream openInputStream() {
        return null;
    }

    @Override
    public OutputStream openOutputStream() {
        return null;
    }

    @Override
    public List listChildren(boolean includeHidden) {
        List roots = new ArrayList();
        // Lists every stored account, without the scanner/connected filter used by SmbAccountList.
        // Each child reloads its row by id through the constructor, so every child costs one extra
        // query.
        List<SmbAccount> satResult = DaoManager.getNoteDao().createQueryBuilder().list();
        if (satResult != null) {
            for (SmbAccount sLanDevice : satResult) {
                roots.add(new SmbAccountItem(this.context, sLanDevice.getId().longValue()));
            }
        }
        return roots;
    }

    @Override
    public Bitmap getThumbnail(boolean flag) {
        return null;
    }

    @Override
    public boolean exists3() {
        return this.account != null;
    }

    @Override
    public Bundle getProperties(String key) {
        Bundle b = new Bundle();
        try {
            switch (key) {
                case "account_id":
                    b.putLong(key, this.account.getId().longValue());
                    break;
                case "anonymous":
                    b.putString(key, this.account.getAnonymous());
                    break;
                case "smb_is_scanner":
                    b.putString(key, this.account.getIsScanner());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
}
