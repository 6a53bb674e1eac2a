/*
 * Wraps one cached Dropbox entry, a BoxFileMeta row of the download table, as a NetFileSystem item
 * and maps each file operation onto a DropboxClient call. An item is built from an existing row or
 * from a path looked up in the cache. For "/" it is built from a root row with id 0, which is
 * saved and also sets the account's access token. Listing reads child rows by parent id; when none
 * are cached, it fetches the folder, fills rows from the JSON entries and inserts them. Of rename,
 * copy, delete and folder creation, only folder creation saves its row to the cache.
 */
package obbetra.filexpert.model.implement.net.dropbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.base.util.CacheFileUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.orm.dao.BoxFileMeta;
import obbetra.filexpert.orm.dao.LocalFileIndex;
import obbetra.filexpert.orm.dao.base.DropboxAccountDao;
import obbetra.filexpert.orm.dao.base.DropboxFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class DropboxFileItem implements NetFileSystem {
	/**
	 * The application context, used only to load thumbnails.
	 */
	private static final Context context = FeApplication.getInstance();
	/**
	 * The row behind this item; its path and account id address the DropboxClient calls.
	 */
	private BoxFileMeta entity;

	// Sizes arrive either as numbers or as hexadecimal strings.
	private long toLong(Object obj) {
		long latitude = 0L;
		if ((obj instanceof Number))
			latitude = ((Number) obj).longValue();
		else if ((obj instanceof String)) {
			// Parses as hexadecimal, so "1a" gives 26; a value of any other type leaves the result
			// 0.
			latitude = Long.parseLong((String) obj, 16);
		}
		return latitude;
	}

	private BoxFileMeta createRootEntity(int accountId) {
		BoxFileMeta entity = new BoxFileMeta();
		// Id 0 and parent -1 mark the root. Children fetched by listChildren get parent id 0 from
		// it, and findOrCreateEntity falls back to parent 0.
		entity.setId(Long.valueOf(0L));
		entity.setAccountId(Integer.valueOf(accountId));
		entity.setIsFolder(Boolean.valueOf(true));
		entity.setMimeType("folder");
		entity.setName(DaoManager.getMediaDao().getAccountName(accountId));
		entity.setPath("/");
		entity.setParentId(Long.valueOf(-1L));
		entity.setSize(Long.valueOf(0L));
		entity.setLastModified(Long.valueOf(DateUtils.currentTimeMillis()));
		DaoManager.getDownloadDao().saveInTx(entity);
		// Sets the client's token for this account from the secret stored in the hash column; the
		// account row is expected to exist.
		DropboxClient.setAccessToken(accountId, ((LocalFileIndex) DaoManager
				.getMediaDao()
				.queryBuilder()
				.where(DropboxAccountDao.Properties.id
						.eq(Integer.valueOf(accountId)))
				.unique()).getHash());
		return entity;
	}

	private BoxFileMeta findOrCreateEntity(String path, int accountId) {
		// Looks up the cached row by path and account. When none exists, a file row is built in
		// memory, not saved, with size 0 and the current time.
		BoxFileMeta entity = (BoxFileMeta) DaoManager
				.getDownloadDao()
				.queryBuilder()
				.where(DropboxFileDao.Properties.path.eq(path),
						DropboxFileDao.Properties.accountId.eq(Integer
								.valueOf(accountId))).unique();
		if (entity == null) {
			entity = new BoxFileMeta();
			entity.setAccountId(Integer.valueOf(accountId));
			entity.setIsFolder(Boolean.valueOf(false));
			entity.setLastModified(Long.valueOf(DateUtils
					.currentTimeMillis()));
			entity.setMimeType(FileUtils.getMimeType(path));
			entity.setName(FileUtils.getFileName(path));
			entity.setPath(path);
			entity.setSize(Long.valueOf(0L));
			String newPath = FileUtils.getParentPath(path);
			// The parent is looked up by the parent path within the same account; if it is not
			// cached, parent id 0 links the row under the root.
			BoxFileMeta parent = (BoxFileMeta) DaoManager
					.getDownloadDao()
					.queryBuilder()
					.where(DropboxFileDao.Properties.path.eq(newPath),
							DropboxFileDao.Properties.accountId.eq(Integer
									.valueOf(accountId))).unique();
			entity.setParentId(Long.valueOf(parent != null ? parent
					.getId().longValue() : 0L));
		}
		return entity;
	}

	public DropboxFileItem(String path, int accountId) {
		// A root path always saves the root row and resets the access token; any other path reuses
		// or builds a row.
		this.entity = ("/".equals(path) ? createRootEntity(accountId)
				: findOrCreateEntity(path, accountId));
	}

	public DropboxFileItem(BoxFileMeta entity) {
		this.entity = entity;
	}

	private void fillFromJson(JSONObject json,
			BoxFileMeta entity, long parentId, int accountId) {
		// The ".tag" field decides between folder and file; fields missing from the JSON become
		// empty strings through optString.
		boolean isFolder = "folder".equals(json.optString(".tag"));
		String path = json.optString("path_lower");
		String name = json.optString("name");
		if (!isFolder) {
			entity.setMimeType(FileUtils.getMimeType(name));
			// Files take their MIME type from the name, their size through toLong and their time
			// from client_modified. Folders get size 0 and the current time.
			entity.setSize(Long.valueOf(toLong(json.opt("size"))));
			entity.setLastModified(Long.valueOf(DateUtils
					.parseTimeOrNow(
							json.optString("client_modified"),
							"yyyy-MM-dd'T'HH:mm:ss")));
		} else {
			entity.setMimeType("folder");
			entity.setSize(Long.valueOf(0L));
			entity.setLastModified(Long.valueOf(DateUtils
					.currentTimeMillis()));
		}
		entity.setName(name);
		entity.setPath(path);
		entity.setIsFolder(Boolean.valueOf(isFolder));
		entity.setParentId(Long.valueOf(parentId));
		entity.setAccountId(Integer.valueOf(accountId));
	}

	/**
	 * Sets the same fields as the folder branch of fillFromJson, without reading ".tag"; it fills
	 * the row from the createFolder reply.
	 */
	private void fillFolder(JSONObject json,
			BoxFileMeta entity, long parentId, int accountId) {
		entity.setMimeType("folder");
		entity.setSize(Long.valueOf(0L));
		entity.setLastModified(Long.valueOf(DateUtils
				.currentTimeMillis()));
		entity.setName(json.optString("name"));
		entity.setPath(json.optString("path_lower"));
		entity.setIsFolder(Boolean.valueOf(true));
		entity.setParentId(Long.valueOf(parentId));
		entity.setAccountId(Integer.valueOf(accountId));
	}

	@Override
	public int copyTo(FileInfo holder, ProgressListener observer) {
		int result = 0;
		// Uploads the holder's stream and size to this item's path and returns the client's result
		// code unchanged.
		result = DropboxClient.uploadFile(this.entity.getPath(),
				holder.openInputStream(), holder.getSize2(),
				this.entity.getAccountId().intValue(), observer);

		return result;
	}

	@Override
	public Bitmap getThumbnail(boolean shouldScale) {
		Bitmap bitmap = null;
		// Thumbnail bytes are written to a per-path ".jpg" cache file for this account, then
		// decoded from that file. A null stream or cache file gives null.
		InputStream stream = DropboxClient.getThumbnail(this.entity.getPath(),
				this.entity.getAccountId());
		if (stream != null) {
			File cache = CacheFileUtils.getCacheFile(FileUtils
					.getCachePath(this.entity.getPath(), PermissionUtils.DROPBOX,
							this.entity.getAccountId().intValue(),
							".jpg"));
			if (cache != null) {
				try {
					FileUtils.copyStream(stream, new BufferedOutputStream(
							new FileOutputStream(cache)), 0, null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				bitmap = ThumbnailLoader.loadBitmap(context, cache.getPath(),
						1);
			}
		}
		return bitmap;
	}

	@Override
	public Bundle getProperties(String label) {
		// Unknown labels give an empty bundle; "file_id" holds the path, since rows are addressed
		// by path.
		Bundle bundle = new Bundle();
		switch (label) {
		case "parent_id":
			bundle.putLong(label, this.entity.getParentId().longValue());
			break;
		case "account_id":
			bundle.putInt(label, this.entity.getAccountId().intValue());
			break;
		case "file_id":
			bundle.putString(label, this.entity.getPath());
			break;
		case "operation_permission":
			bundle.putString(label, "111");
		}

		return bundle;
	}

	@Override
	public String getName() {
		return this.entity.getName();
	}

	@Override
	public NetFileSystem openFile(String path, ProgressListener observer) {
		// Copies into the folder under the same name, e.g. "/a" with "b.txt" gives "/a/b.txt". The
		// copy gets parent 0 when the target folder is not cached for this account; the copy
		// itself is not saved.
		JSONObject json = DropboxClient.copyFile(this.entity.getPath(),
				path.concat("/").concat(this.entity.getName()),
				this.entity.getAccountId().intValue());
		DropboxFileItem item = null;
		if (json != null) {
			BoxFileMeta file = new BoxFileMeta();
			BoxFileMeta parent = (BoxFileMeta) DaoManager
					.getDownloadDao()
					.queryBuilder()
					.where(DropboxFileDao.Properties.path.eq(path),
							DropboxFileDao.Properties.accountId
									.eq(this.entity.getAccountId())).unique();
			fillFromJson(json, file,
					parent != null ? parent.getId().longValue() : 0L,
					this.entity.getAccountId().intValue());
			item = new DropboxFileItem(file);
		}
		return item;
	}

	@Override
	public String getPath3() {
		return this.entity.getPath();
	}

	// Uses the cached children if any, otherwise fetches and caches them.
	@Override
	public List listChildren(boolean refresh) {
		// Children are matched by this row's id and account. fileList is the query result; when it
		// is empty, it is reused below to collect the new rows.
		List fileList = DaoManager
				.getDownloadDao()
				.queryBuilder()
				.where(DropboxFileDao.Properties.parentId
						.eq(this.entity.getId()), DropboxFileDao.Properties.accountId
						.eq(this.entity.getAccountId())).list();
		List newlist = new ArrayList();
		if (fileList.size() > 0) {
			for (BoxFileMeta file : (List<BoxFileMeta>) fileList) {
				newlist.add(new DropboxFileItem(file));
			}

		} else {
			// The folder is fetched only when no child row is cached, so an empty folder is
			// fetched again on every call.
			JSONObject response = DropboxClient.listFolder(
					this.entity.getPath(),
					this.entity.getAccountId().intValue());
			if (response != null) {
				try {
					// A JSONException stops the loop, but the rows parsed before it are still
					// inserted below.
					JSONArray array = response.getJSONArray("entries");
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject json = array.getJSONObject(i);
						BoxFileMeta file = new BoxFileMeta();
						fillFromJson(json, file, this.entity
								.getId().longValue(), this.entity
								.getAccountId().intValue());
						newlist.add(new DropboxFileItem(file));
						fileList.add(file);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DaoManager.getDownloadDao().insertAll(fileList);
			}
		}
		return newlist;
	}

	@Override
	public boolean renameTo2(String path) {
		// On success only the in-memory row changes; DropboxFileSystem.renameItem then calls
		// setEntry to update the cache.
		boolean result = DropboxClient.moveFile(this.entity.getPath(),
				path, this.entity.getAccountId().intValue());
		if (result) {
			this.entity.setName(FileUtils.getFileName(path));
			this.entity.setPath(path);
		}
		return result;
	}

	@Override
	public boolean exists3() {
		// Checks the cache only, with no service call.
		return DaoManager
				.getDownloadDao()
				.queryBuilder()
				.where(DropboxFileDao.Properties.path.eq(this.entity.getPath()),
						DropboxFileDao.Properties.accountId.eq(this.entity
								.getAccountId())).count() > 0L;
	}

	@Override
	public boolean canRead() {
		// Calls DropboxClient.deleteFile for this path and returns its result.
		return DropboxClient.deleteFile(this.entity.getPath(),
				this.entity.getAccountId());
	}

	@Override
	public int countChildren(boolean isDir) {
		// With isDir true, creates the folder at this path, fills the row from the reply, saves it
		// and returns 1. A failed call, or isDir false, returns 2.
		if (isDir) {
			this.entity.setIsFolder(Boolean.valueOf(true));
			int accountId = this.entity.getAccountId().intValue();
			JSONObject json = DropboxClient.createFolder(
					this.entity.getPath(), accountId);
			if (json != null) {
				fillFolder(json, this.entity,
						this.entity.getParentId().longValue(), accountId);
				DaoManager.getDownloadDao().saveInTx(this.entity);
				return 1;
			}
		}
		return 2;
	}

	@Override
	public long getModifiedTime() {
		return this.entity.getLastModified().longValue();
	}

	@Override
	public String getRoot() {
		// Returns the client's download URL; getSegments supplies the headers built for this path.
		return DropboxClient.getDownloadUrl();
	}

	@Override
	public long getSize2() {
		return this.entity.getSize().longValue();
	}

	@Override
	public String[] getSegments() {
		return DropboxClient.buildDownloadHeaders(this.entity.getPath(),
				this.entity.getAccountId());
	}

	@Override
	public String getMimeType() {
		return this.entity.getMimeType();
	}

	@Override
	public boolean isDirectory() {
		return this.entity.getIsFolder().booleanValue();
	}

	@Override
	public InputStream openInputStream() {
		return DropboxClient.downloadFile(this.entity.getPath(),
				this.entity.getAccountId());
	}

	@Override
	public OutputStream openOutputStream() {
		return null;
	}

}
