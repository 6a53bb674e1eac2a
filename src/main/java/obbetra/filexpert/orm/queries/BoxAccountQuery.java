package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.BoxAccount;
import obbetra.filexpert.orm.dao.ORMFile;
import obbetra.filexpert.orm.dao.base.BoxAccountDao;
import obbetra.filexpert.orm.dao.base.BoxFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class BoxAccountQuery extends DaoWrapper {

  public BoxAccountQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  /**
   * Returns the account field of the matching row, or "/" when no row has this id.
   */
  public String getPathById(int id) {
    QueryBuilder<BoxAccount> qb = createQueryBuilder();
    Query query = qb.where(BoxAccountDao.Properties.ID.eq(id)).build();
    BoxAccount account = (BoxAccount) query.unique();
    return (account != null) ? account.getAccount() : "/";
  }

  /**
   * Id of the account's cached root row ("/") in the Box file table, so that saving a fresh root
   * replaces it; null when none is cached yet.
   */
  public Long getRootId(int accountId) {
    ORMFile root = (ORMFile) DaoManager.getUploadDao().queryBuilder()
        .where(BoxFileDao.Properties.path.eq("/"), BoxFileDao.Properties.accountId.eq(accountId)).unique();
    return (root != null) ? root.getId() : null;
  }
}
