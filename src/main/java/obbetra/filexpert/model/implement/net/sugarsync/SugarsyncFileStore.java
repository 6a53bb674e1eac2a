/*
 * Caches Sugarsync file metadata in the DAO from getBookmarkDao and creates SugarsyncFile objects
 * from paths, ids or prepared rows. The inherited mode field serves as the account id in the
 * account-scoped queries. Rows are linked through string fileId and parentId values, so removing
 * or moving a folder clears rows whose parentId equals its fileId. traverseParallel turns a
 * FileInfo's properties into a stored row, while connect builds an unsaved row for a new item
 * under a parent.
 */
package obbetra.filexpert.model.implement.net.sugarsync;

import java.io.File;

import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.model.implement.net.NetFileBase;
import obbetra.filexpert.orm.dao.SugarsyncFile;
import obbetra.filexpert.orm.dao.base.SugarsyncFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.SugarsyncFileQuery;

public class SugarsyncFileStore extends NetFileBase {

	public SugarsyncFileStore(int index) {
		super(index);
	}

	@Override
	protected String defaultPathFor(int index) {
		return File.separator;
	}

	/**
	 * Looks up this account's cached row for path and deletes the rows whose parentId equals that
	 * row's id. Nothing happens when the folder is not cached.
	 */
	@Override
	protected void onPathChanged(String path) {
		SugarsyncFileQuery sugarsyncFileDao = DaoManager
				.getBookmarkDao();

		SugarsyncFile sugarsyncFile = (SugarsyncFile) sugarsyncFileDao
				.createQueryBuilder()
				.where(SugarsyncFileDao.Properties.accountId
						.eq(mode),
						SugarsyncFileDao.Properties.path.eq(path))
				.unique();
		if (sugarsyncFile != null) {
			sugarsyncFileDao
					.createQueryBuilder()
					.where(SugarsyncFileDao.Properties.accountId
							.eq(mode),
							SugarsyncFileDao.Properties.parentId
									.eq(sugarsyncFile.getId()))
					.buildDelete().forCurrentThread()
					.executeDeleteWithoutDetachingEntities();
		}
	}

	/**
	 * Builds the file from a path and account index, while resolveNode and openSession build it
	 * from a uid alone.
	 */
	@Override
	protected FileInfo createItem(String path, int index) {
		return new obbetra.filexpert.model.implement.net.sugarsync.SugarsyncFile(path, index);
	}
	
	@Override
	protected FileInfo resolveNode(String uid) {
		return new obbetra.filexpert.model.implement.net.sugarsync.SugarsyncFile(uid);
	}

	@Override
	public NetCountProvider openSession(String uid) {
		return new obbetra.filexpert.model.implement.net.sugarsync.SugarsyncFile(uid);
	}

	/**
	 * Builds an in-memory row for a new item named newName under the cached parent whose fileId is
	 * pid, without inserting it. category is the folder flag. The path is the normalized parent
	 * path plus the name, the size is 0 and the time is now.
	 */
	@Override
	public NetCountProvider connect(String newName, boolean category, String pid) {
		SugarsyncFileQuery sugarsyncFileDao = DaoManager
				.getBookmarkDao();
		SugarsyncFile parentSugarsyncFile = (SugarsyncFile) sugarsyncFileDao
				.createQueryBuilder()
				.where(SugarsyncFileDao.Properties.accountId
						.eq(mode),
						SugarsyncFileDao.Properties.fileId
						.eq(pid)).unique();
		SugarsyncFile sugarsyncFile = new SugarsyncFile();
		sugarsyncFile.setAccountId(mode);
		sugarsyncFile.setFolder(category);
		sugarsyncFile.setLastModified(DateUtils.currentTimeMillis());
		if (category) {
			sugarsyncFile.setMimeType("folder");
		} else {
			sugarsyncFile.setMimeType(FileUtils.getMimeTypeFromName(newName));
		}
		sugarsyncFile.setName(newName);
		sugarsyncFile.setPath(FileUtils.normalizePath(parentSugarsyncFile.getPath()).concat(newName));
		sugarsyncFile.setSize(0L);
		sugarsyncFile.setParentId(pid);
		return new obbetra.filexpert.model.implement.net.sugarsync.SugarsyncFile(sugarsyncFile);
	}

	/**
	 * Adds a SugarsyncFile for path to items, appending when index is negative and otherwise
	 * inserting at that position, which List.add requires to lie between 0 and the list size.
	 */
	@Override
	public void setTimeout(String path, int index) {
		if (index < 0) {
			items.add(new obbetra.filexpert.model.implement.net.sugarsync.SugarsyncFile(path));
		} else {
			items.add(index, new obbetra.filexpert.model.implement.net.sugarsync.SugarsyncFile(path));
		}
	}

	/**
	 * Deletes the row with this fileId in any account and, for a folder, its direct children;
	 * deeper descendants are left.
	 */
	@Override
	public void setOption(String fileId, boolean isFolder) {
		DaoManager.getBookmarkDao().createQueryBuilder()
				.where(SugarsyncFileDao.Properties.fileId.eq(fileId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
		if (isFolder) {
			DaoManager
					.getBookmarkDao()
					.createQueryBuilder()
					.where(SugarsyncFileDao.Properties.parentId.eq(fileId))
					.buildDelete().executeDeleteWithoutDetachingEntities();
		}
	}
	
	/**
	 * Deletes only the rows whose parentId equals fileId; the row for fileId itself stays.
	 */
	@Override
	public void logout(String fileId) {
		DaoManager.getBookmarkDao().createQueryBuilder()
				.where(SugarsyncFileDao.Properties.parentId.eq(fileId))
				.buildDelete().forCurrentThread()
				.executeDeleteWithoutDetachingEntities();
	}
	
	/**
	 * Copies fileInfo's name, path, size, time, folder flag and getProperties values into a new
	 * row stored with insertOrReplace. A null fileInfo does nothing.
	 */
	@Override
	public void traverseParallel(FileInfo fileInfo, String pid, boolean isFile) {
		SugarsyncFile sugarsyncFile;
		if (fileInfo != null) {
			sugarsyncFile = new SugarsyncFile();
			sugarsyncFile.setFileId(fileInfo.getProperties("file_id").getString("file_id"));
			sugarsyncFile.setRefUrl(fileInfo.getProperties("refurl").getString("refurl"));
			sugarsyncFile.setContentsUrl(fileInfo.getProperties("contentsUrl").getString("contentsUrl"));
			sugarsyncFile.setDataUrl(fileInfo.getProperties("dataUrl").getString("dataUrl"));
			sugarsyncFile.setAccountId(fileInfo.getProperties("account_id").getInt("account_id"));
			sugarsyncFile.setFolder(fileInfo.isDirectory());
			sugarsyncFile.setMimeType(fileInfo.getMimeType());
			sugarsyncFile.setName(fileInfo.getName());
			sugarsyncFile.setPath(fileInfo.getPath3());
			sugarsyncFile.setParentId(fileInfo.getProperties("parent_id").getString("parent_id"));
			sugarsyncFile.setSize(fileInfo.getSize2());
			sugarsyncFile.setLastModified(fileInfo.getModifiedTime());
			DaoManager.getBookmarkDao().insertOrReplace(
					sugarsyncFile);
		}
	}

	@Override
	public void clearCache() {
		
	}

	/**
	 * Rewrites the cached row with fileId pid to take fileInfo's parent, name and path by deleting
	 * it and inserting it again. When no row is found, only the folder cleanup below runs.
	 */
	@Override
	public void setEntry(String pid, FileInfo fileInfo) {
		SugarsyncFileQuery sugarsyncFileDao = DaoManager
				.getBookmarkDao();
		SugarsyncFile sugarsyncFile = (SugarsyncFile) sugarsyncFileDao
				.createQueryBuilder()
				.where(SugarsyncFileDao.Properties.fileId
						.eq(pid)).unique();
		if (sugarsyncFile != null) {
			sugarsyncFileDao
					.delete(sugarsyncFile);
			sugarsyncFile.setParentId(fileInfo.getProperties("parent_id").getString("parent_id"));
			sugarsyncFile.setName(fileInfo.getName());
			sugarsyncFile.setPath(fileInfo.getPath3());
			sugarsyncFileDao
					.insertOrReplace(sugarsyncFile);
		}

		// if it is a directory, delete all cached items with this pid
		if (fileInfo.isDirectory()) {
			sugarsyncFileDao
					.createQueryBuilder()
					.where(SugarsyncFileDao.Properties.parentId.eq(pid))
					.buildDelete().forCurrentThread()
					.executeDeleteWithoutDetachingEntities();
		}
	}
}
