/*
 * Keeps Dropbox accounts as rows of the media table and turns them into AccountInfo nodes for
 * display. createNode asks DropboxClient for the account's email and quota, then inserts or
 * updates the row keyed by that email and reads it back to learn its id. getItems lists every
 * stored row as a node. isDirty refreshes the stored free bytes from the service. isCached deletes
 * an account row together with that account's rows in the download table.
 */
package obbetra.filexpert.model.implement.net.dropbox;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.LocalFileIndex;
import obbetra.filexpert.orm.dao.base.DropboxAccountDao;
import obbetra.filexpert.orm.dao.base.DropboxFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class DropboxAccountManager extends CachingNetProvider {
	/**
	 * Columns are reused: parent id holds the creation time, path the token, hash the secret, size
	 * the quota and modified the free bytes.
	 */
	private LocalFileIndex newAccountRecord(String name, String hash,
			String roid, long modified, long parentKey) {
		// The parameters are, in call order, the email, token, secret, quota and free bytes,
		// whatever their names say.
		LocalFileIndex account = new LocalFileIndex();
		account.setName(name);
		account.setParentId(Long.valueOf(DateUtils.currentTimeMillis()));
		account.setPath(hash);
		account.setHash(roid);
		account.setSize(Long.valueOf(modified));
		account.setModified(Long.valueOf(parentKey));
		return account;
	}

	@Override
	public List getItems() {
		// Builds one node per stored row, each with root path "/" and the row id as account id; an
		// empty table gives an empty list.
		List accountItems = new ArrayList();
		List<LocalFileIndex> accounts = DaoManager.getMediaDao()
				.queryBuilder().list();
		for (LocalFileIndex account : accounts) {
			AccountInfo node = new AccountInfo();
			node.setType(PermissionUtils.DROPBOX);
			node.setPath("/");
			node.setAccountId(account.getId().intValue());
			node.setName(account.getName());
			node.setTitleRes(R.string.a2_);
			// Size holds the quota and modified holds the free bytes, as written by
			// newAccountRecord.
			node.setTotalSize(account.getSize().longValue());
			node.setFreeSize(account.getModified().longValue());
			accountItems.add(node);
		}
		return accountItems;
	}

	@Override
	public AccountInfo createNode(DropboxToken account) {
		AccountInfo node = null;
		// Account info is fetched with the secret. A null reply leaves node null, so nothing is
		// stored and null is returned.
		JSONObject json = DropboxClient.getAccountInfo(account.secret);
		if (json != null) {
			String name = json.optString("email");
			JSONObject block = json.optJSONObject("quota_info");
			long capacity = block.optLong("quota");
			// Free is quota minus normal (the bytes used); for example, quota 2000 and normal 500 give 1500.
			long used = capacity - block.optLong("normal");
			// Rows are matched by email, so adding the same account again updates its token,
			// secret, quota and free bytes instead of adding a second row.
			LocalFileIndex existing = (LocalFileIndex) DaoManager
					.getMediaDao()
					.queryBuilder()
					.where(DropboxAccountDao.Properties.account.eq(name))
					.unique();
			if (existing == null) {
				DaoManager.getMediaDao().saveInTx(
						newAccountRecord(name, account.token, account.secret,
								capacity, used));
			} else {
				existing.setPath(account.token);
				existing.setHash(account.secret);
				existing.setSize(Long.valueOf(capacity));
				existing.setModified(Long.valueOf(used));
				DaoManager.getMediaDao().saveInTx(existing);
			}
			// The row is read back after saving so that a newly inserted row's generated id is
			// available for the node.
			LocalFileIndex aRecord = (LocalFileIndex) DaoManager
					.getMediaDao()
					.queryBuilder()
					.where(DropboxAccountDao.Properties.account.eq(name))
					.unique();

			node = createNamedEntry(R.string.a2_, PermissionUtils.DROPBOX, aRecord.getId()
					.intValue(), "/", name, capacity, used);
			Log.e("saveAccount", node.toString());
		}
		return node;
	}

	// Removes the account together with all of its cached files.
	@Override
	public boolean isCached(int target) {
		DaoManager.getMediaDao().queryBuilder()
				.where(DropboxAccountDao.Properties.id.eq(target))
				.buildDelete().forCurrentThread()
				.executeDeleteWithoutDetachingEntities();
		DaoManager.getDownloadDao().queryBuilder()
				.where(DropboxFileDao.Properties.accountId.eq(target))
				.buildDelete().forCurrentThread()
				.executeDeleteWithoutDetachingEntities();
		return true;
	}

	@Override
	public boolean isDirty(int accountId) {
		// Stays false when the row or the reply is missing.
		boolean dirty = false;
		LocalFileIndex account = (LocalFileIndex) DaoManager.getMediaDao()
				.queryBuilder().where(DropboxAccountDao.Properties.id.eq(accountId))
				.unique();
		if (account != null) {
			// The hash column holds the secret, which is the same value createNode sends to
			// getAccountInfo.
			JSONObject json = DropboxClient.getAccountInfo(account.getHash());
			if (json != null) {
				JSONObject block = json.optJSONObject("quota_info");
				// For example, quota 2000 and normal 800 give 1200; if the row already holds 1200,
				// nothing is saved and false is returned.
				long diff = block.optLong("quota")
						- block.optLong("normal");
				// Only a change in free bytes is saved, and it sets dirty; the stored quota keeps
				// its first value.
				if (diff != account.getModified().longValue()) {
					account.setModified(Long.valueOf(diff));
					DaoManager.getMediaDao().saveInTx(account);
					dirty = true;
				}
			}
		}

		return dirty;
	}
}
