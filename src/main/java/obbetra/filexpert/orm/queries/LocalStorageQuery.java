/*
 * Serves as a scan callback that turns each scanned File into a StorageEntry and writes each batch
 * of entries through the wrapped DAO. For a directory, the total child size and child count come
 * from one aggregate query on the MediaStore files table of external storage; for any other file
 * no entry is built and null comes back. findByPath reads a stored entry back by its path.
 */
package obbetra.filexpert.orm.queries;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.scan.ScanCallback;
import obbetra.filexpert.orm.dao.StorageEntry;
import obbetra.filexpert.orm.dao.base.StorageDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class LocalStorageQuery extends DaoWrapper implements ScanCallback {

  /**
   * The application context is read once, when the class loads; the content resolver for the
   * MediaStore query comes from it.
   */
  private static final Context appContext = FeApplication.getInstance();

  public LocalStorageQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  // Sums the size and counts the entries below a directory through the MediaStore.
  private StorageEntry buildStorageEntry(boolean isDir, String path) {
    StorageEntry result = null;
    if (isDir) {
      result = new StorageEntry();
      result.setPath(path);
      // One projection string holds both aggregates, so the cursor has a single row: the summed
      // size in column 0 and the count in column 1.
      String[] projection = { "sum(_size), count(*)" };
      String sqlColName = MediaStore.Files.FileColumns.DATA;
      Uri baseUri = MediaStore.Files.getContentUri("external");
      // Prefix match on the data column: for "/sdcard/DCIM" both arguments are "/sdcard/DCIM/", so
      // a row matches when its first 13 characters equal that string, which takes every depth
      // below the folder but neither the folder itself nor a sibling such as "/sdcard/DCIM2".
      String whereStatement = "substr(" + sqlColName + ", 1, length(?)) = ?";
      String[] whereArgs = { path + "/", path + "/" };
      String sortOrder = null;
      Cursor c = appContext.getContentResolver().query(baseUri, projection, whereStatement, whereArgs, sortOrder);
      if (c != null) {
        c.moveToFirst();
        long size = c.getLong(0);
        result.setChildrenSize(size);
        int childrenCount = c.getInt(1);
        result.setChildrenCount(childrenCount);
      }

      if (c != null) {
        c.close();
      }
    }
    return result;
  }

  @Override
  public Object processFile(File f) {
    // The entry for the scanned file is returned to the scanner, or null when the file is not a
    // directory.
    return this.getStorageEntry(f);
  }

  public StorageEntry findByPath(String path) {
    QueryBuilder<StorageEntry> qb = createQueryBuilder();
    Query query = qb.where(StorageDao.Properties.pathProperty.eq(path)).build();
    // unique() returns null for an unknown path and throws if the same path is stored twice.
    StorageEntry result = (StorageEntry) query.unique();
    return result;
  }

  @Override
  public void onBatch(List extra) {
    // Each batch handed over by the scanner is written in one call.
    this.insertOrReplaceAll(extra);
  }

  public StorageEntry getStorageEntry(File f) {
    return buildStorageEntry(f.isDirectory(), f.getPath());
  }
}
