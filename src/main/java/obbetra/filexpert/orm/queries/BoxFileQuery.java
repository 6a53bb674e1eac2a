/*
 * Deletes cached file rows whose path lies below a given key, using a LIKE pattern on the path
 * column.
 */
package obbetra.filexpert.orm.queries;

import android.text.TextUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.base.BoxFileDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class BoxFileQuery extends DaoWrapper {

  public BoxFileQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public void clearAccount(String localKey) {
    // A null or empty key deletes nothing; key "acc" becomes the pattern "acc/%", so only
    // descendants go and the row at exactly "acc" stays.
    if (!TextUtils.isEmpty(localKey)) {
      QueryBuilder qb = createQueryBuilder();
      qb.where(BoxFileDao.Properties.path.like(localKey.concat("/%")));

      DeleteQuery dq = qb.buildDelete();
      dq.forCurrentThread().executeDeleteWithoutDetachingEntities();
    }
  }

}
