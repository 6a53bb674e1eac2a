package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.BoxAccount;
import obbetra.filexpert.orm.dao.base.BoxAccountDao;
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
}
