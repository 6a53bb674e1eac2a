package obbetra.filexpert.model.implement.net.ftp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.CachingNetProvider;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.ShareLink;
import obbetra.filexpert.orm.dao.base.FtpAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class FtpAccountManager extends CachingNetProvider {

	@Override
	public List getItems() {
		List<AccountInfo> result = new ArrayList<AccountInfo>();
		List<ShareLink> list = DaoManager.getSftpDao().queryBuilder().list();
		for (ShareLink entity : list) {
			AccountInfo info = new AccountInfo();
			info.setType(PermissionUtils.FTP);
			info.setRootPath("/");
			info.setAccountId(entity.getId());
			info.setLabelRes(R.string.iz);
			info.setName(entity.getUrl());
			result.add(info);
		}
		return result;
	}

	public int applyAccount(ShareLink shareLink, int flag) {
		// Status 0 uses anonymous login with owner user@host. If the host cannot be resolved, the
		// token is still set but the owner name is not. Flag 1 saves a new account and any other
		// value stores the edits of an existing one. The id is returned only if one is set and the connection succeeds;
		// otherwise -1.
		int account_id = -1;
		if (shareLink.getStatus() == 0) {
			try {
				shareLink.setToken("anonymous");
				shareLink.setOwnerName(System.getProperty("user.name") + "@" + InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}

		if (flag == 1) {
			FtpConnectionManager.saveAccount(shareLink);
		} else {
			DaoManager.getSftpDao().update(shareLink);
		}

		if (shareLink.getId() != null && FtpConnectionManager.connectAccount(shareLink, flag)) {
			account_id = shareLink.getId().intValue();
		}
		return account_id;
	}

	@Override
	public boolean isCached(int accountId) {		
		// Deletes by the Account_id column and always reports true.
		DaoManager.getSftpDao().queryBuilder().where(FtpAccountDao.Properties.Account_id.eq(accountId)).buildDelete()
				.forCurrentThread().executeDeleteWithoutDetachingEntities();
		return true;
	}

	@Override
	public AccountInfo createNode(DropboxToken token) {
		return null;
	}

	@Override
	public boolean isDirty(int flag) {
		return false;
	}
}
