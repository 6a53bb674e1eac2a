/*
 * Wraps one locally cached SugarSync record, stored through the bookmark DAO, as a network file
 * entry. The constructors find or build that record by file id, by absolute path, or by
 * "<parentFileId>/<name>". listChildren fills the cache from the remote workspace or folder
 * listing when no cached children exist, and reads the database on later calls. Remote operations
 * such as upload, copy, move, rename and folder creation first look up the owning account for its
 * access token and call SugarSyncApi. On success they update or create the cached record, and the
 * single entry field is the state that every method reads and that some of them change.
 */
package obbetra.filexpert.model.implement.net.sugarsync;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.model.implement.net.sugarsync2.SugarSyncFetcher;
import obbetra.filexpert.model.implement.net.sugarsync.http.request.FolderListHandler;
import obbetra.filexpert.model.implement.net.sugarsync.http.request.WorkspaceHandler;
import obbetra.filexpert.orm.dao.SugarsyncAccount;
import obbetra.filexpert.orm.dao.base.SugarsyncFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;

public class SugarsyncFile implements NetCountProvider {
	
	/**
	 * The record behind every method. It is null when the id constructor finds no match, and
	 * countChildren replaces it with the newly inserted folder record.
	 */
	private obbetra.filexpert.orm.dao.SugarsyncFile entry;
	
	/**
	 * Looks up the record by file id alone, with no account filter, so unique() expects at most
	 * one matching row.
	 */
	public SugarsyncFile(String fileId) {
		
		entry = (obbetra.filexpert.orm.dao.SugarsyncFile) DaoManager.getBookmarkDao().queryBuilder()
				.where(SugarsyncFileDao.Properties.fileId.eq(fileId))
				.unique();
	}
	
	/**
	 * The bare "/" is the account root; any other string is resolved either as an absolute path or
	 * as parentId/name.
	 */
	public SugarsyncFile(String sugarsyncUri, int accountId) {
		if ("/".equals(sugarsyncUri)) {
			entry = findOrCreateRoot(accountId);
		} else {
			entry = resolveFile(sugarsyncUri, accountId);
		}
	}
	
	public SugarsyncFile(obbetra.filexpert.orm.dao.SugarsyncFile entry) {
		this.entry = entry;
	}
	
	/**
	 * Returns the account's root record. On first use it inserts one with fileId "0", parent "-1"
	 * and the account's root name, so later lookups by path "/" find the stored row.
	 */
	private obbetra.filexpert.orm.dao.SugarsyncFile findOrCreateRoot(int accountId) {
		
		SugarsyncAccount account = DaoManager.getFavoriteDao().findById(accountId);
		obbetra.filexpert.orm.dao.SugarsyncFile findFile = (obbetra.filexpert.orm.dao.SugarsyncFile) DaoManager.getBookmarkDao().queryBuilder()
				.where(SugarsyncFileDao.Properties.path.eq(File.separator), SugarsyncFileDao.Properties.accountId.eq(accountId))
				.unique();
		if (findFile == null) {
			obbetra.filexpert.orm.dao.SugarsyncFile file = createRecord("0", "", "", "", accountId
					, true, "folder", account.getRootName(), File.separator, "-1", 0, DateUtils.currentTimeMillis());
			DaoManager.getBookmarkDao().insert(file);
			return file;
		} else {
			return findFile;
		}
	}
	
	/**
	 * Builds a record for a path that is not yet cached but never inserts it. Its fileId and all
	 * three URLs are empty, so the remote calls made through this wrapper receive empty references
	 * for it.
	 */
	private obbetra.filexpert.orm.dao.SugarsyncFile resolveFile(String sugarsyncUri, int accountId) {
		
		if (sugarsyncUri.startsWith(File.separator)) {
			// path
			List<obbetra.filexpert.orm.dao.SugarsyncFile> fileList = DaoManager.getBookmarkDao().queryBuilder()
					.where(SugarsyncFileDao.Properties.path.eq(sugarsyncUri), SugarsyncFileDao.Properties.accountId.eq(accountId))
					.list();
			// Several rows may share a path, so the first row is taken instead of calling
			// unique().
			if (fileList != null && fileList.size() >= 1) {
				return fileList.get(0);
			} else {
				// not exist
				String fileName = FileUtils.getFileName(sugarsyncUri);
				String parentPath = FileUtils.getParentPath(sugarsyncUri);
				obbetra.filexpert.orm.dao.SugarsyncFile parentFile = (obbetra.filexpert.orm.dao.SugarsyncFile) DaoManager.getBookmarkDao().queryBuilder().where(SugarsyncFileDao.Properties.path.eq(parentPath), SugarsyncFileDao.Properties.accountId.eq(accountId))
						.unique();
				// Example: "/Docs/a.txt" with no cached row gets the name "a.txt" and the parent
				// id of the cached "/Docs" row, or "0" when "/Docs" is not cached either.
				obbetra.filexpert.orm.dao.SugarsyncFile file = createRecord("", "", "", "", accountId
						, false, "folder", fileName, sugarsyncUri, parentFile != null ? parentFile.getFileId()
								: "0", 0, DateUtils.currentTimeMillis());
				return file;
			}
		} else {
			// "<parentFileId>/<fileName>"
			String parentFileId = sugarsyncUri.substring(0, sugarsyncUri.indexOf(File.separator));
			String fileName = sugarsyncUri.substring(sugarsyncUri.indexOf(File.separator) + 1);
			obbetra.filexpert.orm.dao.SugarsyncFile parentFile = (obbetra.filexpert.orm.dao.SugarsyncFile) DaoManager.getBookmarkDao().queryBuilder().where(SugarsyncFileDao.Properties.fileId.eq(parentFileId)
					, SugarsyncFileDao.Properties.accountId.eq(accountId)).unique();
			obbetra.filexpert.orm.dao.SugarsyncFile file = createRecord("", "", "", ""
					, accountId, false, "folder", fileName, parentFile != null ? FileUtils.withTrailingSeparator(parentFile.getPath()).concat(fileName)
							: File.separator.concat(fileName), parentFileId, 0, DateUtils.currentTimeMillis());
			return file;
		}
	}
	
	/**
	 * Copies the arguments field by field and persists nothing; callers insert the record when
	 * they need it stored.
	 */
	private obbetra.filexpert.orm.dao.SugarsyncFile createRecord(String fileId, String refUrl, String contentsUrl, String dataUrl, int accountId
			, boolean isFolder, String mimeType, String name, String path, String parentId, long size, long lastModified) {
		
		obbetra.filexpert.orm.dao.SugarsyncFile file = new obbetra.filexpert.orm.dao.SugarsyncFile();
		file.setFileId(fileId);
		file.setRefUrl(refUrl);
		file.setContentsUrl(contentsUrl);
		file.setDataUrl(dataUrl);
		file.setAccountId(accountId);
		file.setFolder(isFolder);
		file.setMimeType(mimeType);
		file.setName(name);
		file.setPath(path);
		file.setParentId(parentId);
		file.setSize(size);
		file.setLastModified(lastModified);
		return file;
	}

	/**
	 * Uploads the local file into this entry using the account's token and passes the bookmark DAO
	 * along with the record. The returned int is whatever uploadFile reports.
	 */
	@Override
	public int copyTo(FileInfo localFile, ProgressListener progressListener) {
		
		SugarsyncAccount account = DaoManager.getFavoriteDao().findById(entry.getAccountId());
		
		return SugarSyncApi.uploadFile(DaoManager.getBookmarkDao(), entry, localFile, account.getAccessToken(), progressListener);
	}

	@Override
	public Bitmap getThumbnail(boolean keepAspect) {
		return null;
	}

	@Override
	public Bundle getProperties(String propertyName) {
		
		Bundle bundle = new Bundle();
		
		// Each recognised key is copied into the bundle under that same key and returned at once;
		// an unknown key returns an empty bundle. The permission key always gets the fixed value
		// shown.
		if ("operation_permission".equals(propertyName)) {
			bundle.putString(propertyName, "111");
			return bundle;
		}
		
		if ("account_id".equals(propertyName)) {
			bundle.putInt(propertyName, entry.getAccountId());
			return bundle;
		}
		
		if ("parent_id".equals(propertyName)) {
			bundle.putString(propertyName, entry.getParentId());
			return bundle;
		}
		
		if ("file_id".equals(propertyName)) {
			bundle.putString(propertyName, entry.getFileId());
			return bundle;
		}
		
		if ("refurl".equals(propertyName)) {
			bundle.putString(propertyName, entry.getRefUrl());
			return bundle;
		}
		
		if ("dataUrl".equals(propertyName)) {
			bundle.putString(propertyName, entry.getDataUrl());
			return bundle;
		}
		
		if ("contentsUrl".equals(propertyName)) {
			bundle.putString(propertyName, entry.getContentsUrl());
			return bundle;
		}
		
		return bundle;
	}

	@Override
	public String getName() {
		
		return entry.getName();
	}

	/**
	 * Copies this entry on the server into the folder whose cached id is targetFileId, then builds
	 * a record for the copy from the returned ref URL. That new record is wrapped but not
	 * inserted. The method returns null when the destination is not cached or the copy returns no
	 * URL.
	 */
	@Override
	public NetFileSystem openFile(String targetFileId, ProgressListener progressListener) {
		
		SugarsyncAccount account = DaoManager.getFavoriteDao().findById(entry.getAccountId());
		
		obbetra.filexpert.orm.dao.SugarsyncFile destSugarsyncFile = (obbetra.filexpert.orm.dao.SugarsyncFile) DaoManager.getBookmarkDao().queryBuilder()
				.where(SugarsyncFileDao.Properties.fileId.eq(targetFileId), SugarsyncFileDao.Properties.accountId.eq(account.getId()))
				.unique();
		if (destSugarsyncFile != null) {
			String newFileRefUrl = SugarSyncApi.copyFile(destSugarsyncFile.getRefUrl(), entry.getRefUrl(), entry.getName()
					, entry.getSize(), account.getAccessToken());
			if (newFileRefUrl != null) {
				String newPath = FileUtils.withTrailingSeparator(destSugarsyncFile.getPath()).concat(entry.getName());
				String userUrl = account.getUserUrl();
				// The user id is the text after the fixed API prefix; for example,
				// ".../user/abc123" gives "abc123".
				String userId = userUrl.substring("https://api.sugarsync.com/user/".length());
				boolean folder = entry.isFolder();
				String newFileId = SugarSyncApi.getResourceId(newFileRefUrl, userId, folder);
				String newContentsUrl = "";
				String newDataUrl = "";
				// A folder gets "<ref>/contents" and an empty data URL; a file gets "<ref>/data"
				// and an empty contents URL.
				if (folder) {
					newContentsUrl = newFileRefUrl + File.separator + "contents";
				} else {
					newDataUrl = newFileRefUrl + File.separator + "data";
				}
				String newMimeType = folder ? "folder" : FileUtils.getMimeType(entry.getName());
				
				obbetra.filexpert.orm.dao.SugarsyncFile newSugarsyncFile = createRecord(newFileId
						, newFileRefUrl, newContentsUrl, newDataUrl, account.getId().intValue(), folder, newMimeType
						, entry.getName(), newPath, destSugarsyncFile.getFileId(), entry.getSize(), entry.getLastModified());
				
				return new SugarsyncFile(newSugarsyncFile);
			}
		}
		
		return null;
	}

	@Override
	public String getPath3() {
		
		return entry.getPath();
	}

	@Override
	public List listChildren(boolean refresh) {
		
		// Children are the cached rows whose parentId equals this entry's fileId under the same
		// account. The refresh flag is not read, so the server is queried only while this query
		// returns nothing.
		List<obbetra.filexpert.orm.dao.SugarsyncFile> fileList = DaoManager.getBookmarkDao().queryBuilder()
				.where(SugarsyncFileDao.Properties.parentId.eq(entry.getFileId()), SugarsyncFileDao.Properties.accountId.eq(entry.getAccountId()))
				.list();
		
		List<SugarsyncFile> iFileList = new ArrayList<SugarsyncFile>();
		
		if (fileList == null || fileList.size() <= 0) {
			
			if (fileList == null) {
				fileList = new ArrayList<obbetra.filexpert.orm.dao.SugarsyncFile>();
			}
			
			SugarsyncAccount account = DaoManager.getFavoriteDao().findById(entry.getAccountId());
			
			String userUrl = account.getUserUrl();
			String userId = userUrl.substring("https://api.sugarsync.com/user/".length());
			List<obbetra.filexpert.orm.dao.SugarsyncFile> files;
			// The root is recognised by the path "/" and is listed as workspaces from the user
			// URL. Any other folder is listed from its contents URL. An empty user id at the root,
			// or a missing contents URL elsewhere, returns an empty list.
			String realParentId = "/".equals(entry.getPath()) ? "0" : entry.getFileId();
			if (realParentId.equals("0")) {
				// root: list the workspaces
				if (userId.length() <= 0) {
					return iFileList;
				}
				files = SugarSyncApi.listChildren(new WorkspaceHandler(), account.getUserUrl(), account, false);
				
			} else {
				
				String contentUrl = entry.getContentsUrl();
				if (contentUrl == null) {
					return iFileList;
				}
				
				// Paths containing "/Deleted" are flagged to the folder list handler.
				boolean files2delete = entry.getPath().contains("/Deleted");
				files = SugarSyncApi.listChildren(new FolderListHandler(files2delete), contentUrl, account, false);
			}
			
			if (files != null) {
				int count = files.size();
				
				for (int i = 0; i < count; i ++) {
					obbetra.filexpert.orm.dao.SugarsyncFile sFile = files.get(i);
					
					// Each fetched record is given this account and this entry's id as parent. Its
					// path joins the parent path and the name with one separator, so parent
					// "/Docs" and child "a.txt" give "/Docs/a.txt".
					sFile.setAccountId(account.getId().intValue());
					sFile.setParentId(entry.getFileId());
					sFile.setName(sFile.getName());
					String parentPath = entry.getPath();
					if (!parentPath.endsWith(File.separator)) {
						parentPath += File.separator;
					}
					sFile.setPath(parentPath.concat(sFile.getName()));
					
					// specialType 1 is treated as a folder, with the mime type "folder" and a
					// folder-style resource id. Every other record gets a mime type derived from
					// its name and a file-style id.
					if (sFile.getSpecialType() == 1) {
						
						sFile.setMimeType("folder");
						
						sFile.setFileId(SugarSyncApi.getResourceId(sFile.getRefUrl(), userId, true));
					} else {
						
						sFile.setMimeType(FileUtils.getMimeType(sFile.getName()));
						
						sFile.setFileId(SugarSyncApi.getResourceId(sFile.getRefUrl(), userId, false));
					}
					iFileList.add(new SugarsyncFile(sFile));
					
					fileList.add(sFile);
				}
				
				// fileList starts empty here, so it holds only the fetched rows. Inserting them in
				// one transaction lets the next call find them through the cache query.
				DaoManager.getBookmarkDao().insertInTx(fileList);
			}
				
		} else {
			
			int count = fileList.size();
			for (int i = 0; i < count; i ++) {
				iFileList.add(new SugarsyncFile(fileList.get(i)));
			}
		}
		
		
		return iFileList;
	}

	/**
	 * Sends the new name through createEntry, with 1 for a folder and 0 for a file. On success
	 * only the in-memory name changes; no update call is made for the stored row, and the path is
	 * left as it was.
	 */
	@Override
	public boolean renameTo2(String newName) {

		SugarsyncAccount account = DaoManager.getFavoriteDao().findById(entry.getAccountId());
		
		boolean result = SugarSyncApi.createEntry(entry.getRefUrl(), newName, entry.isFolder() ? 1 : 0, account.getAccessToken());
		
		if (result) {
			entry.setName(newName);
		}
		
		return result;
	}

	/**
	 * Makes the same remote call and name change as renameTo2, using destPath as the name. It
	 * returns 1 on success and 2 on failure.
	 */
	@Override
	public int countFiles(String destPath) {
		
		SugarsyncAccount account = DaoManager.getFavoriteDao().findById(entry.getAccountId());
		
		boolean result = SugarSyncApi.createEntry(entry.getRefUrl(), destPath, entry.isFolder() ? 1 : 0, account.getAccessToken());
		
		if (result) {
			entry.setName(destPath);
		}
		
		return result ? 1 : 2;
	}
	
	/**
	 * When override is true, creates a folder named after this entry under its cached parent. It
	 * then replaces entry with a full record (id, contents and data URLs, path) and inserts that
	 * record. It returns 1 on success, and 2 when override is false, the parent is not cached or
	 * creation fails.
	 */
	@Override
	public int countChildren(boolean override) {
		
		SugarsyncAccount account = DaoManager.getFavoriteDao().findById(entry.getAccountId());
		
		if (override) {
			int accountId = entry.getAccountId();
			obbetra.filexpert.orm.dao.SugarsyncFile parentSugarsyncFile = (obbetra.filexpert.orm.dao.SugarsyncFile) DaoManager.getBookmarkDao().queryBuilder()
					.where(SugarsyncFileDao.Properties.fileId.eq(entry.getParentId()), SugarsyncFileDao.Properties.accountId.eq(accountId))
					.unique();
			if (parentSugarsyncFile != null) {
				
				String newFolderRefUrl = SugarSyncApi.createFolder(parentSugarsyncFile.getRefUrl(), entry.getName(), account.getAccessToken());
				if (newFolderRefUrl != null) {
					String userUrl = account.getUserUrl();
					String userId = userUrl.substring("https://api.sugarsync.com/user/".length());
					String newFolderFileId = SugarSyncApi.getResourceId(newFolderRefUrl, userId, true);
					String newFolderContentsUrl = newFolderRefUrl + "/contents";
					String newFolderDataUrl = newFolderRefUrl + "/data";
					// Joins the paths with exactly one separator: "/" and "New" give "/New", while
					// "/Docs" and "New" give "/Docs/New".
					String newFolderPath = parentSugarsyncFile.getPath().endsWith(File.separator) ? parentSugarsyncFile.getPath().concat(entry.getName())
							: (parentSugarsyncFile.getPath() + File.separator.concat(entry.getName()));
					
					entry = createRecord(newFolderFileId, newFolderRefUrl, newFolderContentsUrl, newFolderDataUrl, accountId, true, "folder", entry.getName(), newFolderPath, entry.getParentId(), 0, DateUtils.currentTimeMillis());
					DaoManager.getBookmarkDao().insert(entry);
					
					return 1;
				}
			}
		}
		
		return 2;
	}

	@Override
	public long getModifiedTime() {
		
		return entry.getLastModified();
	}

	/**
	 * Moves this entry under the cached folder folderId, using the folder or file API according to
	 * isFolder. On success only the in-memory path is updated. It returns 1 when the move
	 * succeeds, and 2 when the destination is not cached or the move fails.
	 */
	@Override
	public int countFolders(String folderId) {

		SugarsyncAccount account = DaoManager.getFavoriteDao().findById(entry.getAccountId());
		
		obbetra.filexpert.orm.dao.SugarsyncFile destSugarsyncFile = (obbetra.filexpert.orm.dao.SugarsyncFile) DaoManager.getBookmarkDao().queryBuilder()
				.where(SugarsyncFileDao.Properties.fileId.eq(folderId), SugarsyncFileDao.Properties.accountId.eq(entry.getAccountId()))
				.unique();
		if (destSugarsyncFile == null) {
			return 2;
		}
		
		boolean result = false;
		if (entry.isFolder()) {
			result = SugarSyncApi.setFolderParent(destSugarsyncFile.getRefUrl(), entry.getRefUrl(), account.getAccessToken());
		} else {
			result = SugarSyncApi.setParentFolder(destSugarsyncFile.getRefUrl(), entry.getRefUrl(), account.getAccessToken());
		}
		
		if (result) {
			entry.setPath(FileUtils.withTrailingSeparator(destSugarsyncFile.getPath()).concat(entry.getName()));
		}
		
		return result ? 1 : 2;
	}

	@Override
	public long getSize2() {

		// Any exception raised while reading the size results in 0.
		try {
			return entry.getSize();
		} catch (Exception e) {}
		
		return 0;
	}

	@Override
	public String getMimeType() {
		
		return entry.getMimeType();
	}

	@Override
	public boolean isDirectory() {

		return entry.isFolder();
	}

	/**
	 * Streams the contents of the data URL using the account token. Any exception, including one
	 * from a missing account, is printed and null is returned.
	 */
	@Override
	public InputStream openInputStream() {
		
		InputStream in = null;
		try {
			
			SugarsyncAccount account = DaoManager.getFavoriteDao().findById(entry.getAccountId());
			in = SugarSyncFetcher.fetchStream(entry.getDataUrl(), account.getAccessToken());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return in;
	}

	@Override
	public OutputStream openOutputStream() {
		
		return null;
	}

	/**
	 * Readability is checked remotely against the ref URL, with separate checks for folders and
	 * for files.
	 */
	@Override
	public boolean canRead() {
		
		SugarsyncAccount account = DaoManager.getFavoriteDao().findById(entry.getAccountId());
		
		if (entry.isFolder()) {
			return SugarSyncApi.checkTarget(entry.getRefUrl(), true, account.getAccessToken());
		} else {
			return SugarSyncApi.checkFileTarget(entry.getRefUrl(), true, account.getAccessToken());
		}
		
	}

	/**
	 * Existence means a cached row with the same path and account exists; no remote call is made.
	 */
	@Override
	public boolean exists3() {
		
		return DaoManager.getBookmarkDao().queryBuilder().where(SugarsyncFileDao.Properties.path.eq(entry.getPath())
				, SugarsyncFileDao.Properties.accountId.eq(entry.getAccountId())).count() > 0;
	}

	/**
	 * Returns the data URL, which is empty for records built by resolveFile and for folders copied
	 * by openFile.
	 */
	@Override
	public String getRoot() {
		
		return entry.getDataUrl();
	}

	/**
	 * Returns header names and values in alternating order: authorization carrying the account's
	 * token, then a fixed user agent.
	 */
	@Override
	public String[] getSegments() {
		
		SugarsyncAccount account = DaoManager.getFavoriteDao().findById(entry.getAccountId());
		
		return new String[] {
				"Authorization",
				account.getAccessToken(),
				"User-Agent",
				"Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert"
		};
	}

}
