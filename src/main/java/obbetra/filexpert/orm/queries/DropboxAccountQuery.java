/*
 * Looks up one account row by id and returns its name, or "/" when no row matches.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.LocalFileIndex;
import obbetra.filexpert.orm.dao.base.DropboxAccountDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class DropboxAccountQuery extends DaoWrapper {

  public DropboxAccountQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public String getAccountName(int id) {
    QueryBuilder<LocalFileIndex> qb = createQueryBuilder();
    Query query = qb.where(DropboxAccountDao.Properties.id.eq(id)).build();
    // unique() yields null when nothing matches and throws when several rows share the id.
    LocalFileIndex account = (LocalFileIndex) query.unique();
    return (account != null) ? account.getName() : "/";
  }
}
