/*
 * Presents one Dropbox account's cached file rows as a NetListing and keeps the download table in
 * step with renames, deletions and new entries. Items come from DropboxFileItem, and listing
 * starts at "/" for any status. renameItem renames through the item, then setEntry re-parents and
 * re-paths the cached row. Other hooks delete rows by path or by prefix. The account's level is
 * kept in DropboxClient's status map, keyed by account id.
 */
package obbetra.filexpert.model.implement.net.dropbox;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.orm.dao.BoxFileMeta;
import obbetra.filexpert.orm.dao.base.DropboxFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.DropboxFileQuery;

public class DropboxFileSystem extends NetListing
{
  public DropboxFileSystem(int accountId)
  {
    super(accountId);
  }

  // Drops the cached children of the entry at the given path.
  @Override
  protected void onPathChanged(String path)
  {
    BoxFileMeta entity = (BoxFileMeta)DaoManager.getDownloadDao().queryBuilder().where(DropboxFileDao.Properties.accountId.eq(Integer.valueOf(this.accountId)), DropboxFileDao.Properties.path.eq(path)).unique();
    if (entity != null)
      DaoManager.getDownloadDao().queryBuilder().where(DropboxFileDao.Properties.accountId.eq(Integer.valueOf(this.accountId)), DropboxFileDao.Properties.parentId.eq(entity.getId())).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
  }

  @Override
  protected String defaultPathFor(int status)
  {
    return "/";
  }

  @Override
  protected FileInfo createItem(String path, int position) {
    // The second argument is passed as the account id.
    return new DropboxFileItem(path, position);
  }

  @Override
  public int renameItem(String path, int position, String newName) {
    FileInfo file = new DropboxFileItem(path, this.accountId);
    // Returns 1 on success, after replacing the item at that position and updating the cache;
    // returns 2 when the service rename fails.
    if (file.renameTo2(newName)) {
      this.items.remove(position);
      this.items.add(position, file);
      setEntry(path, file);
      return 1;
    }

    return 2;
  }

  @Override
  public void traverseParallel(FileInfo holder, String user, boolean fileType)
  {
    if (holder != null) {
      // Copies the holder's fields into a new row; the parent and account ids come from
      // getProperties.
      BoxFileMeta fiBase = new BoxFileMeta();
      fiBase.setLastModified(Long.valueOf(holder.getModifiedTime()));
      fiBase.setPath(holder.getPath3());
      fiBase.setName(holder.getName());
      fiBase.setSize(Long.valueOf(holder.getSize2()));
      fiBase.setMimeType(holder.getMimeType());
      fiBase.setIsFolder(Boolean.valueOf(holder.isDirectory()));
      fiBase.setParentId(Long.valueOf(holder.getProperties("parent_id").getLong("parent_id")));
      fiBase.setAccountId(Integer.valueOf(holder.getProperties("account_id").getInt("account_id")));
      DaoManager.getDownloadDao().saveInTx(fiBase);
    }
  }

  @Override
  public void clearCache()
  {
  }

  @Override
  public void setOption(String path, boolean stored)
  {
    // Deletes rows with this path in every account; with stored set, rows under it as a prefix are
    // deleted too.
    DaoManager.getDownloadDao().queryBuilder().where(DropboxFileDao.Properties.path.eq(path)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();

    if (stored)
      DaoManager.getDownloadDao().deleteByPrefix(path);
  }

  @Override
  public void setLevel(int status)
  {
    // The status is shared through DropboxClient and keyed by this account id.
    DropboxClient.getStatusCodes().put(this.accountId, status);
  }

  @Override
  public int getLevel()
  {
    return DropboxClient.getStatusCodes().get(this.accountId);
  }

  @Override
  public void logout(String user)
  {
    DaoManager.getDownloadDao().deleteByPrefix(user);
  }

  @Override
  public void setEntry(String path, FileInfo holder) {
    DropboxFileQuery fileQuery = DaoManager.getDownloadDao();
    // Moves the old row under the new path's parent and keeps the same row object; the new parent
    // is expected to be cached.
    BoxFileMeta fiBase = (BoxFileMeta)fileQuery.queryBuilder().where(DropboxFileDao.Properties.path.eq(path), DropboxFileDao.Properties.accountId.eq(Integer.valueOf(this.accountId))).unique();
    if (fiBase != null)
    {
      fileQuery.delete(fiBase);
      BoxFileMeta other = (BoxFileMeta)fileQuery.queryBuilder().where(DropboxFileDao.Properties.path.eq(FileUtils.getParentPath(holder.getPath3())), DropboxFileDao.Properties.accountId.eq(Integer.valueOf(this.accountId))).unique();
      fiBase.setParentId(other.getId());
      fiBase.setName(holder.getName());
      fiBase.setPath(holder.getPath3());
      fileQuery.saveInTx(fiBase);
    }

    // For a folder, rows under the old path prefix are removed, so listChildren fetches its
    // children again.
    if (holder.isDirectory())
      fileQuery.deleteByPrefix(path);
  }
}
