/*
 * Adapts the cloud file listing to NetFileBase, with GCloudFile as the item type and the history
 * DAO as a cache of RemoteFileDetail rows. Renames, moves and path changes rewrite or delete
 * cached rows so later listings do not show old paths, and traverseParallel copies an item's
 * properties into a row. The storage level is not held here: it is forwarded to CloudClient's
 * static storage type, so every instance shares it. In the rows, ownerName holds the file id and
 * etag holds the parent id.
 */
package obbetra.filexpert.model.implement.net.gcloud;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.model.implement.net.NetFileBase;
import obbetra.filexpert.orm.dao.RemoteFileDetail;
import obbetra.filexpert.orm.dao.base.GCloudFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.manager.queries.GCloudFileQuery;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;

public class GCloudFileSource extends NetFileBase {

	public GCloudFileSource(int level) {
		super(level);
	}

	// Returns 1 when the rename succeeded, 2 otherwise.
	@Override
	public int renameItem(String path, int position, String newName) {
		GCloudFile file = new GCloudFile(path, this.mode);
		boolean result = file.renameTo2(newName);
		if (result) {
			this.items.remove(position);
			this.items.add(position, file);
		} else {
			return 2;
		}
		this.setEntry(path, file);
		return 1;
	}

	@Override
	public NetCountProvider connect(String name, boolean isDirectory, String id) {
		RemoteFileDetail remoteFile = (RemoteFileDetail) DaoManager.getHistoryDao()
				.createQueryBuilder().where(GCloudFileDao.Properties.fileId.eq(id)).unique();
		RemoteFileDetail entity = new RemoteFileDetail();
		entity.setIsFolder(isDirectory);
		entity.setModified(DateUtils.currentTimeMillis());
		entity.setPath(FileUtils.addTrailingSlash(remoteFile.getPath()).concat(
				name));
		entity.setName(name);
		entity.setMimeType(FileUtils.getMimeType(name));
		entity.setSize(0L);
		entity.setEtag(id);
		return new GCloudFile(entity);
	}

	@Override
	public void setEntry(String path, FileInfo item) {
		GCloudFileQuery dao = DaoManager.getHistoryDao();
		RemoteFileDetail file = (RemoteFileDetail) dao.createQueryBuilder()
				.where(GCloudFileDao.Properties.path.eq(path)).unique();
		if (file != null) {
			dao.delete(file);
			RemoteFileDetail parent = (RemoteFileDetail) dao
					.createQueryBuilder()
					.where(GCloudFileDao.Properties.path.eq((FileUtils.getParentPath(item.getPath3()))))
					.unique();
			file.setEtag(parent.getOwnerName());
			file.setName(item.getName());
			file.setPath(item.getPath3());
			dao.insertOrReplace(file);
		}
		// Cached children of a moved folder are dropped.
		if (item.isDirectory()) {
			// The like pattern removes every row below the old path, for example "/a/x" and
			// "/a/x/y" for path "/a".
			dao.createQueryBuilder().where(GCloudFileDao.Properties.path.like(path.concat("/%")))
					.buildDelete().forCurrentThread()
					.executeDeleteWithoutDetachingEntities();
		}

	}

	@Override
	public void setOption(String id, boolean recursive) {
		DaoManager.getHistoryDao().createQueryBuilder()
				.where(GCloudFileDao.Properties.fileId.eq(id)).buildDelete().forCurrentThread()
				.executeDeleteWithoutDetachingEntities();
		if (recursive) {
			DaoManager.getHistoryDao().createQueryBuilder()
					.where(GCloudFileDao.Properties.parentId.eq(id)).buildDelete()
					.forCurrentThread().executeDeleteWithoutDetachingEntities();
		}
	}

	// The root listing is left unsorted.
	@Override
	protected void sortItems(List list, int sortType, int sortOrder) {
		if(!root.getPath3().equals("/")) {
			super.sortItems(list, sortType, sortOrder);
		}
	}

	@Override
	public void traverseParallel(FileInfo item, String target, boolean overwrite) {
		if (item != null) {
			RemoteFileDetail entity = new RemoteFileDetail();
			entity.setIsFolder(item.isDirectory());
			entity.setModified(item.getModifiedTime());
			entity.setPath(item.getPath3());
			entity.setName(item.getName());
			entity.setMimeType(item.getMimeType());
			entity.setSize(item.getSize2());
			entity.setOwnerEmail(CloudClient.getCategoryByMime(item.getName()));
			entity.setOwnerName(item.getProperties("file_id").getString("file_id"));
			entity.setEtag(item.getProperties("parent_id").getString("parent_id"));
			entity.setSharedLink(item.getProperties("Url").getString("Url"));
			entity.setDescription(item.getProperties("ThumbUrl").getString("ThumbUrl"));
			entity.setPreviewUrl(item.getProperties("Package").getString("Package"));
			entity.setDownloadUrl(item.getProperties("VersionCode").getString("VersionCode"));
			entity.setThumbnailUrl(item.getProperties("VersionName").getString("VersionName"));
			entity.setPermissionLevel(item.getProperties("download_status").getInt("download_status"));
			DaoManager.getHistoryDao().insertOrReplace(entity);
		}
	}

	@Override
	protected FileInfo createItem(String path, int flag) {
		return new GCloudFile(path, flag);
	}

	@Override
	public NetCountProvider openSession(String path) {
		return new GCloudFile(path);
	}

	@Override
	public void setTimeout(String path, int type) {
		if (type < 0) {
			this.items.add(new GCloudFile(path));
		} else {
			this.items.add(type, new GCloudFile(path));
		}
	}

	@Override
	protected String defaultPathFor(int level) {
		// Every level starts at the root.
		return "/";
	}

	@Override
	protected void onPathChanged(String path) {
		DaoManager.getHistoryDao().createQueryBuilder()
				.where(GCloudFileDao.Properties.path.like(FileUtils.addTrailingSlash(path).concat("%")))
				.buildDelete().forCurrentThread()
				.executeDeleteWithoutDetachingEntities();
	}

	@Override
	public void setLevel(int level) {
		CloudClient.setStorageType(level);
	}

	@Override
	protected FileInfo resolveNode(String path) {
		return new GCloudFile(path);
	}

	@Override
	public void clearCache() {
	}

	// Clearing one category also clears the combined "all" listing.
	@Override
	public void logout(String path) {
		DaoManager.getHistoryDao().createQueryBuilder()
				.where(GCloudFileDao.Properties.parentId.eq(path))
				.buildDelete().forCurrentThread()
				.executeDeleteWithoutDetachingEntities();
		if (!path.equals("all")) {
			DaoManager.getHistoryDao().createQueryBuilder()
					.where(GCloudFileDao.Properties.parentId.eq("all"))
					.buildDelete().forCurrentThread()
					.executeDeleteWithoutDetachingEntities();
		}
	}

	@Override
	public int getLevel() {
		return CloudClient.getStorageType();
	}
}
