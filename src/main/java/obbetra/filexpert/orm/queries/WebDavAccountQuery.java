/*
 * Finds WebDAV account rows by id or by host, port and account name, and hands out a query builder
 * for other searches.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.dao.WebDavAccount;
import obbetra.filexpert.orm.dao.base.WebDavAccountDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class WebDavAccountQuery extends DaoWrapper {

  public WebDavAccountQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public long findAccountId(String url, int port, String account) {
    QueryBuilder<WebDavAccount> qb = createQueryBuilder();
    Query query =
        qb.where(WebDavAccountDao.Properties.hostname.eq(url), WebDavAccountDao.Properties.port.eq(port),
            WebDavAccountDao.Properties.account.eq(account)).build();
    WebDavAccount result = (WebDavAccount) query.unique();
    // 0 signals that no row matched; unique() throws if several rows share all three values.
    return result == null ? 0 : result.getId().longValue();
  }

  public String getAccountName(int id) {
    QueryBuilder<WebDavAccount> qb = createQueryBuilder();
    Query query = qb.where(WebDavAccountDao.Properties.id.eq(id)).build();
    WebDavAccount account = (WebDavAccount) query.unique();
    // The account field of the matching row, or "/" for an unknown id.
    return (account != null) ? account.getAccount() : "/";
  }

  public WebDavAccount findById(int id) {
    QueryBuilder<WebDavAccount> qb = createQueryBuilder();
    Query query = qb.where(WebDavAccountDao.Properties.id.eq(id)).build();
    return (WebDavAccount) query.unique();
  }

  public WebDavAccount getById(int id) {
    // Returns what findById does, including null for an unknown id.
    return findById(id);
  }

  public QueryBuilder queryWebDavAccounts() {
    // Lets callers add their own conditions on the account table.
    return createQueryBuilder();
  }
}
