/*
 * Stores and reads link records through the wrapped DAO. insertOrGetId writes a record and then
 * reads its database id back, while the other methods find one record by id or by a full set of
 * field values and return it or one of its fields.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import obbetra.filexpert.orm.dao.ShareLink;
import obbetra.filexpert.orm.dao.base.FtpAccountDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class FtpAccountQuery extends DaoWrapper {

  public FtpAccountQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public int insertOrGetId(ShareLink shareItem) {
    insertOrReplace(shareItem);
    QueryBuilder<ShareLink> qb = createQueryBuilder();
    // The id is read back by matching url, expiresIn and token, so a row with the same three
    // values but a different status or password is also a match.
    Query query =
        qb.where(FtpAccountDao.Properties.url.eq(shareItem.getUrl()),
            FtpAccountDao.Properties.expiresIn.eq(shareItem.getExpiresIn()),
            FtpAccountDao.Properties.token.eq(shareItem.getToken())).build();
    List<ShareLink> list = query.list();
    // When several rows match, the first one listed supplies the id.
    return (int) (list.get(0)).getId().longValue();
  }

  public ShareLink findById(int accountFlag) {
    QueryBuilder<ShareLink> qb = createQueryBuilder();
    Query query = qb.where(FtpAccountDao.Properties.id.eq(accountFlag)).build();
    // Null when no row has this id; unique() throws if several do.
    return (ShareLink) query.unique();
  }

  public ShareLink findByKey(String url, int expiresIn, int status, String token, String password) {
    QueryBuilder<ShareLink> qb = createQueryBuilder();
    // All five fields must match exactly, so a record that differs only in password is not found.
    Query query =
        qb.where(FtpAccountDao.Properties.url.eq(url), FtpAccountDao.Properties.expiresIn.eq(expiresIn),
            FtpAccountDao.Properties.status.eq(status), FtpAccountDao.Properties.token.eq(token),
            FtpAccountDao.Properties.password.eq(password)).build();
    return (ShareLink) query.unique();
  }

  public int getProtocolType(int accountFlag) {
    QueryBuilder<ShareLink> qb = createQueryBuilder();
    Query query = qb.where(FtpAccountDao.Properties.id.eq(accountFlag)).build();
    ShareLink info = (ShareLink) query.unique();
    // The value returned is the record's permission field, even though the method's name speaks of
    // a protocol type.
    return info.getPermission();
  }

  public String getDisplayName(int accountFlag) {
    QueryBuilder<ShareLink> qb = createQueryBuilder();
    Query query = qb.where(FtpAccountDao.Properties.id.eq(accountFlag)).build();
    ShareLink info = (ShareLink) query.unique();
    if (info == null) return "/";
    // Status 0 shows the url, any other status shows the token; for example status 1 returns the
    // token.
    return info.getStatus().intValue() == 0 ? info.getUrl() : info.getToken();
  }
}
