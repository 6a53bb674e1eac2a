/*
 * Looks up one cached file row by its file id within one account.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.SugarsyncFile;
import obbetra.filexpert.orm.dao.base.SugarsyncFileDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class SugarsyncFileQuery extends DaoWrapper {

  public SugarsyncFileQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }


  public SugarsyncFile findByPathAndType(String path, int type) {
    QueryBuilder<SugarsyncFile> qb = createQueryBuilder();
    // The path argument is compared with the fileId column and type with accountId; null means no
    // match, and unique() throws when several rows match.
    Query query = qb.where(SugarsyncFileDao.Properties.fileId.eq(path), SugarsyncFileDao.Properties.accountId.eq(type))
      .build();
    return (SugarsyncFile) query.unique();

  }
}
