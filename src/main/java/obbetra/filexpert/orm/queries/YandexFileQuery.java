/*
 * Deletes cached file rows stored below a given path with a single LIKE delete.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.base.YandexFileDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class YandexFileQuery extends DaoWrapper {

  public YandexFileQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public void deleteByPathPrefix(String path) {
    QueryBuilder qb = createQueryBuilder();
    // For path "/a" the pattern "/a/%" removes every row below it and keeps the row "/a" itself.
    qb.where(YandexFileDao.Properties.pathColumn.like(path.concat("/%")));
    DeleteQuery dq = qb.buildDelete();
    dq.forCurrentThread().executeDeleteWithoutDetachingEntities();
  }

}
