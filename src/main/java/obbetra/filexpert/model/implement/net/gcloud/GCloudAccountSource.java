/*
 * Signs a user in to the cloud service, keeps one cached row per account, and turns those rows
 * into AccountInfo entries for the account list. login makes three remote calls in order (login,
 * token check, user info), stores the row, then writes the username, token and quota to
 * SettingsStore. isDirty re-reads the quota and rewrites the row and settings only when it has
 * changed. logoutAccount signs out the first stored account and then wipes both DAOs and the
 * settings. FolderMapping fields are reused: path holds the account, remoteId the token,
 * lastSyncedAt the total bytes and accountId the free bytes.
 */
package obbetra.filexpert.model.implement.net.gcloud;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.dao.base.GCloudAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpertcore.settings.SettingsStore;

public class GCloudAccountSource extends CachingNetProvider {

	private FolderMapping newAccountEntity(String account, String name,
			String t, String url, long total, long free) {
		FolderMapping entity = new FolderMapping();
		entity.setName(name);
		entity.setPath(account);
		// The parentId field receives the creation time, not a folder id.
		entity.setParentId(DateUtils.currentTimeMillis());
		entity.setRemoteId(t);
		entity.setSyncToken(url);
		entity.setLastSyncedAt(total);
		entity.setAccountId(free);
		return entity;
	}

	/**
	 * On success the returned Bundle has "Result" 0 and the "Account" entry. A nonzero status from
	 * the login or token check is returned as "Result" straight away, and nothing is stored.
	 */
	public Bundle login(String account, String password, String type,
			String mode, String url) {
		Bundle b = new Bundle();
		JSONObject o = CloudClient.login(context, account, password, type, mode,
				url);
		int code = CloudClient.parseStatusCode(o);
		if (code != 0) {
			b.putInt("Result", code);
			return b;
		}

		String folder = "";
		String name = "";
		JSONObject t = CloudClient.verifyToken(o.optString("Token"));
		code = CloudClient.parseStatusCode(t);
		if (code != 0) {
			b.putInt("Result", code);
			return b;
		}

		JSONObject q = t.optJSONObject("Data");
		if (q != null) {
			folder = q.optString("Account");
			// The display name falls back to the account when no nickname is set.
			String re = q.optString("NickName");
			if (TextUtils.isEmpty(re)) {
				name = folder;
			} else {
				name = re;
			}
		}
		// The quota stays at 0 when the user-info call fails or its status is not 200. Free space
		// is Total minus Used, for example 1000 and 300 give 700.
		long total = 0L;
		long free = 0L;
		String token = o.optString("Token");
		JSONObject json = CloudClient.getUserInfo(token);
		if (json != null && json.optInt("Status") == 200) {
			total = json.optLong("Total");
			free = total - json.optLong("Used");
		}
		DaoManager.getCacheDao().insertOrReplace(
				this.newAccountEntity(folder, name, token, "", total, free));
		storeQuota(total, free);
		// the signed-in account under the names the cloud's MainClassActivity screens read
		SettingsStore.getInstance(context).putString("feUsername", folder);
		SettingsStore.getInstance(context).putString("feToken", token);
		// The row is read back by account to get the id the DAO assigned on insert.
		long id = ((FolderMapping) DaoManager
				.getCacheDao()
				.createQueryBuilder()
				.where(GCloudAccountDao.Properties.feAccount
						.eq(folder)).unique()).getId();
		// Uses the same type value and title as getItems, so a fresh login and a later listing
		// produce matching entries.
		AccountInfo entry = createNamedEntry(R.string.a30,
				13824, (int) id, "/", folder, total, free);
		b.putInt("Result", 0);
		b.putSerializable("Account", entry);
		return b;
	}

	@Override
	public List getItems() {
		List list = new ArrayList();
		List result = DaoManager.getCacheDao().createQueryBuilder().list();
		if (result != null) {
			if (result.size() > 0) {
				Iterator it = result.iterator();

				while (it.hasNext()) {
					FolderMapping entity = (FolderMapping) it.next();
					AccountInfo info = new AccountInfo();
					info.setType(13824);
					info.setPath("/");
					info.setId(entity.getId().intValue());
					info.setAccountId(entity.getId());
					info.setName(entity.getName());
					info.setTitle(R.string.a30);
					info.setTotal(entity.getLastSyncedAt().longValue());
					info.setFree(entity.getAccountId().longValue());
					list.add(info);
				}
			} else {
				list.add(createNamedEntry(R.string.a30,
						13824, -1, "",
						context.getString(R.string.a30), 0L, 0L));
			}
		}
		return list;
	}

	@Override
	public boolean isCached(int id) {
		DaoManager.getCacheDao().createQueryBuilder()
				.where(GCloudAccountDao.Properties.id.eq(id)).buildDelete()
				.forCurrentThread().executeDeleteWithoutDetachingEntities();
		DaoManager.getHistoryDao().deleteAll();
		return true;
	}

	@Override
	public AccountInfo createNode(DropboxToken accessToken) {
		return null;
	}

	// Refreshes the stored quota; returns true only when it changed.
	@Override
	public boolean isDirty(int id) {
		FolderMapping entity = (FolderMapping) DaoManager.getCacheDao()
				.createQueryBuilder()
				.where(GCloudAccountDao.Properties.id.eq(id))
				.unique();

		if (entity != null) {
			JSONObject json = CloudClient.getUserInfo(entity.getRemoteId());
			if (json != null && json.optInt("Status") == 200) {
				long total = json.optLong("Total");
				long free = total - json.optLong("Used");
				// Both values must match for the call to count as unchanged.
				if (free == entity.getAccountId().longValue()
						&& total == entity.getLastSyncedAt().longValue()) {
					return false;
				}

				entity.setLastSyncedAt(total);
				entity.setAccountId(free);
				DaoManager.getCacheDao().insertOrReplace(entity);
				storeQuota(total, free);
				return true;
			}
		}
		return false;
	}

	/** The quota under the names the cloud's space analysis screen reads. */
	private void storeQuota(long total, long free) {
		SettingsStore settings = SettingsStore.getInstance(context);
		settings.putLong("gcloudAllSize", total);
		settings.putLong("gcloudUsedSize", total - free);
	}

	/**
	 * Returns the id of the first stored row, or -1 when there is none.
	 */
	public int getAccountId() {
		List result = DaoManager.getCacheDao().loadAll();
		if (result != null && result.size() > 0) {
			FolderMapping entity = (FolderMapping) result.get(0);
			return entity.getId().intValue();
		} else {
			return -1;
		}
	}

	/**
	 * Local data and settings are removed only when the server's signOut returns true. With no
	 * stored account the method returns false.
	 */
	public boolean logoutAccount() {
		boolean result = false;
		List list = DaoManager.getCacheDao().loadAll();
		if (list != null && list.size() > 0) {
			FolderMapping account = (FolderMapping) list.get(0);
			result = CloudClient.signOut(account.getRemoteId());
			if (result) {
				DaoManager.getCacheDao().deleteAll();
				DaoManager.getHistoryDao().deleteAll();
				SettingsStore.getInstance(context).remove("feUsername");
				SettingsStore.getInstance(context).remove("feToken");
			}
		}
		return result;
	}
}
