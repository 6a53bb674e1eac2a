/*
 * Removes cached file rows stored below a path prefix through one SQL delete on the path column.
 */
package obbetra.filexpert.orm.queries;

import android.text.TextUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.base.DropboxFileDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class DropboxFileQuery extends DaoWrapper {

  public DropboxFileQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public void deleteByPrefix(String localKey) {
    // Null or empty keys are skipped; for "acc" the pattern "acc/%" deletes descendants only,
    // keeping the row "acc" itself.
    if (!TextUtils.isEmpty(localKey)) {
      QueryBuilder qb = createQueryBuilder();
      qb.where(DropboxFileDao.Properties.path.like(localKey.concat("/%")));

      DeleteQuery dq = qb.buildDelete();
      dq.forCurrentThread().executeDeleteWithoutDetachingEntities();
    }
  }

}
