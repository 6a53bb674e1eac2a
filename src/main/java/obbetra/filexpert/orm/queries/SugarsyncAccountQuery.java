/*
 * Finds one account either by its id or by its account name, returning null when no row matches.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.SugarsyncAccount;
import obbetra.filexpert.orm.dao.base.SugarsyncAccountDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class SugarsyncAccountQuery extends DaoWrapper {

  public SugarsyncAccountQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public SugarsyncAccount findById(int id) {
    QueryBuilder<SugarsyncAccount> qb = createQueryBuilder();
    Query query = qb.where(SugarsyncAccountDao.Properties.id.eq(id)).build();
    // unique() throws if more than one row matches, so both lookups need their key to occur at
    // most once in the table.
    return (SugarsyncAccount) query.unique();
  }

  public SugarsyncAccount findByUserName(String name) {
    QueryBuilder<SugarsyncAccount> qb = createQueryBuilder();
    Query query = qb.where(SugarsyncAccountDao.Properties.account.eq(name)).build();
    return (SugarsyncAccount) query.unique();
  }
}
