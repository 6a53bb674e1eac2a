/*
 * Static helpers that link stored SMB accounts to the network through jCIFS. findAccount looks a
 * row up by host and credentials, and findOrSaveAccount passes the match to saveAccount.
 * saveAccount either refreshes an already connected row or tests a logon, using buildSmbUrl and
 * testConnection, before marking the row connected. getRoot blanks URL and access time on all rows
 * and closes the LAN scanner's open sockets. A shared SparseIntArray holds a per-account mode,
 * written by reloadSorted and SmbFileSystem.setLevel.
 */
package obbetra.filexpert.model.implement.net.smb2;

import android.content.ContentValues;
import android.util.SparseIntArray;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbSession;

import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.dao.base.DaoSessionHolder;
import obbetra.filexpert.orm.dao.base.SmbAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.view.operation.viewhelper.smb.LanScanner;

public class SmbManager {
	private static SparseIntArray sessionStates = new SparseIntArray(); // values keyed by account id

	// Returns 1 when the logon succeeds, 9 for an unknown host and 5 for any other failure.
	public static int testConnection(String anonymous, String host, String domain, String username, String password, String url) {
		try {
			UniAddress smbFile = UniAddress.getByName(host);
			// The anonymous flag is a string compared with "true". A null value throws
			// NullPointerException, which the last catch turns into 5.
			if (anonymous.equals("true")) {
                        SmbSession.logon(smbFile, NtlmPasswordAuthentication.ANONYMOUS);
            } else {
                        SmbSession.logon(smbFile, new NtlmPasswordAuthentication(domain, username, password));
            }
            return 1;
		} catch (SmbException e) {
			e.printStackTrace();
		} catch (UnknownHostException e2) {
			e2.printStackTrace();
			return 9;
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return 5;
	}

    public static String buildSmbUrl(String domain, String username, String password, String host, String anonymous) {
        if (domain == null) {
            domain = "";
        }
        if (username == null) {
            username = "";
        }
        if (password == null) {
            password = "";
        }
        if (anonymous.equals("true")) {
            return "smb://" + host.trim();
        }
        return "smb://" + domain.trim() + ";" + username.trim() + ":" + password.trim() + "@" + host.trim();
    }

    /**
     * The anonymous lookup matches on host alone among anonymous rows. Otherwise host, username
     * and password must all match, with null credentials treated as empty. The domain is never
     * compared, and a missing match yields null.
     */
    public static SmbAccount findAccount(String host, String anonymous, String username, String password) {
        SmbAccount account ;
        if (anonymous.equals("true")) {
                account = (SmbAccount) DaoManager.getNoteDao().createQueryBuilder().where(SmbAccountDao.Properties.Ip.eq(host), SmbAccountDao.Properties.Anonymous.eq("true")).unique();
        } else {
            if (username == null) {
                username = "";
            }
            if (password == null) {
                password = "";
            }

            account = (SmbAccount) DaoManager.getNoteDao().createQueryBuilder().where(SmbAccountDao.Properties.Ip.eq(host), SmbAccountDao.Properties.Username.eq(username), SmbAccountDao.Properties.Password.eq(password)).unique();

        }
        return account;
    }

    public static int saveAccount(SmbAccount account) {
       int i;
       // A row already marked connected is only stamped with the current time and saved, without a
       // new logon test.
       if (account.getConnected().equals("true")) {
           account.setLastAccessTime(Long.valueOf(DateUtils.currentTimeMillis()));
           DaoManager.getNoteDao().update(account);
           // The row id, narrowed to int, is what callers receive as the account id.
           i = account.getId().intValue();
       } else {
           String domain = account.getDomain();
           String username = account.getUsername();
           String password = account.getPassword();
           String ip = account.getIp();
           String anonymous = account.getAnonymous();
           String smbUrl = buildSmbUrl(domain, username, password, ip, anonymous);
           // Only a logon result of 1 marks the row connected and stores the URL. Any other result
           // returns -1 and writes nothing to the database.
           if (testConnection(anonymous, ip, domain, username, password, smbUrl) == 1) {
               account.setConnected("true");
               account.setLastAccessTime(Long.valueOf(DateUtils.currentTimeMillis()));
               account.setUrl(smbUrl);
               DaoManager.getNoteDao().update(account);
               i = account.getId().intValue();
           } else {
               i = -1;
           }
       }
       return i;
    }

	public static int findOrSaveAccount(String host, String domain, String anonymous, String username, String password) {
            SmbAccount account = findAccount(host, anonymous, username, password);
            // -1 means either no matching row or a failed connection test; callers cannot tell
            // these two cases apart.
            return account!= null ? saveAccount(account) : -1;
	}

    /**
     * Blanks Url and LastAccessTime on every SMB_ACCOUNT row in one raw update with no where
     * clause. It then closes each non-null, connected socket held by the LAN scanner; a close
     * failure is printed and the loop continues.
     */
    public static void getRoot() {
        ContentValues values = new ContentValues();
        values.put(SmbAccountDao.Properties.Url.columnName, "");
        values.put(SmbAccountDao.Properties.LastAccessTime.columnName, "");
        DaoSessionHolder.getDaoSession().getDatabase().update("SMB_ACCOUNT", values, null, null);
        for (Socket openSocket : (List<Socket>) LanScanner.getInstance().openSockets) {
            if (openSocket != null && openSocket.isConnected()) {
                try {
                    openSocket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	public static void reloadSorted(int accountId, int mode) {
		// Stores the mode for the account, replacing any earlier value; SmbFileSystem.getLevel
		// reads it back.
		sessionStates.put(accountId, mode);
	}

    /**
     * Returns the live shared table, so writes through it, as in SmbFileSystem.setLevel, change
     * the state that every caller sees.
     */
    public static SparseIntArray getMode(){
        return sessionStates;
	}

}
