/*
 * Looks up one account row by id and returns its account name, or "/" when none matches.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.YandexAccount;
import obbetra.filexpert.orm.dao.base.YandexAccountDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class YandexAccountQuery extends DaoWrapper {

  public YandexAccountQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public String getAccountName(int id) {
    QueryBuilder<YandexAccount> qb = createQueryBuilder();
    Query query = qb.where(YandexAccountDao.Properties.id.eq(id)).build();
    // unique() throws if several rows share the id; no match yields null and so "/".
    YandexAccount account = (YandexAccount) query.unique();
    return (account != null) ? account.getAccount() : "/";
  }
}
