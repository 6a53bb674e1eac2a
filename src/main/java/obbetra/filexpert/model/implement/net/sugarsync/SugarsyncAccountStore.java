/*
 * Keeps Sugarsync account records in the DAO from getFavoriteDao and exposes them as AccountInfo
 * rows for the account list. createNode fetches the signed-in user with BoxApi.getCurrentUser,
 * saves or replaces an account row with its tokens and quota, then reads the row back by name to
 * get its id. isCached removes an account together with its cached file rows, and getItems maps
 * each stored account to a root entry.
 */
package obbetra.filexpert.model.implement.net.sugarsync;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.model.implement.net.box.BoxApi;
import obbetra.filexpert.orm.dao.SugarsyncAccount;
import obbetra.filexpert.orm.dao.base.SugarsyncAccountDao;
import obbetra.filexpert.orm.dao.base.SugarsyncFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class SugarsyncAccountStore extends CachingNetProvider {
	
	/**
	 * Builds an unsaved account row whose login time is set to now.
	 */
	private SugarsyncAccount createAccount(String accountName, String accessToken, String refreshToken, long totalSize, long leftSize) {
		SugarsyncAccount account = new SugarsyncAccount();
		account.setAccount(accountName);
		account.setLoginTime(DateUtils.currentTimeMillis());
		account.setAccessToken(accessToken);
		account.setRefreshToken(refreshToken);
		account.setTotalSize(totalSize);
		account.setLeftSize(leftSize);
		return account;
	}

    /**
     * Returns null when the user request gives no response. leftSize is quota minus usage, e.g.
     * space_amount 100 and space_used 30 give 70, and missing fields read as 0 through optLong.
     * The row is read back by name because createNamedEntry needs its stored id.
     */
    @Override
    protected AccountInfo createNode(DropboxToken token) {
    	AccountInfo result = null;
    	JSONObject response = BoxApi.getCurrentUser(token.accessToken);
		
    	if (response != null) {
			String name = response.optString("name");
			long totalSize = response.optLong("space_amount");
			long leftSize = totalSize - response.optLong("space_used");
			DaoManager.getFavoriteDao().insertOrReplace(createAccount(name, token.accessToken, token.refreshToken, totalSize, leftSize));
			SugarsyncAccount sugarsyncAccount = (SugarsyncAccount) DaoManager.getFavoriteDao().createQueryBuilder()
					.where(SugarsyncAccountDao.Properties.account.eq(name)).unique();
			result = createNamedEntry(R.string.a76, PermissionUtils.SUGARSYNC, sugarsyncAccount.getId().intValue(), "/", name, totalSize, leftSize);
		}
    	
    	return result;
    }

	/**
	 * Deletes the account row with id pid and every cached file row of that account, then returns
	 * true in every case.
	 */
	@Override
	public boolean isCached(int pid) {
		DaoManager.getFavoriteDao()
				.createQueryBuilder()
				.where(SugarsyncAccountDao.Properties.id.eq(pid))
				.buildDelete().forCurrentThread()
				.executeDeleteWithoutDetachingEntities();
		DaoManager.getBookmarkDao()
				.createQueryBuilder()
				.where(SugarsyncFileDao.Properties.accountId.eq(pid))
				.buildDelete().forCurrentThread()
				.executeDeleteWithoutDetachingEntities();
		return true;
	}

	
	@Override
	public boolean isDirty(int uid) {
		return false;
	}

	/**
	 * Each account becomes an entry at the root File.separator, with title a76 and sizes taken
	 * from the stored quota.
	 */
	@Override
	public List getItems() {
		ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();
		List<SugarsyncAccount> sugarsyncAccounts = DaoManager.getFavoriteDao().createQueryBuilder().list();
		for (SugarsyncAccount sugarsyncAccount : sugarsyncAccounts) {
			AccountInfo entry = new AccountInfo();
			entry.setType(PermissionUtils.SUGARSYNC);
    		entry.setPath(File.separator);
    		entry.setAccountId(sugarsyncAccount.getId().intValue());
    		entry.setName(sugarsyncAccount.getAccount());
    	    entry.setTitleRes(R.string.a76);
    	    entry.setTotalSize(sugarsyncAccount.getTotalSize().longValue());
    	    entry.setFreeSize(sugarsyncAccount.getLeftSize().longValue());
			list.add(entry);
		}
		return list;
	}

	 
}
