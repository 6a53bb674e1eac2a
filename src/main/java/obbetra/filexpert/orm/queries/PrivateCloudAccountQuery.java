/*
 * Manages a device account table. deleteById removes rows with one id, and the two getters read
 * the name or the id of the first row that loadAll returns, falling back to "/" or 0 when the
 * table is empty.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import obbetra.filexpert.orm.dao.FileStat;
import obbetra.filexpert.orm.dao.base.FePrivateCloudAccountDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

public class PrivateCloudAccountQuery extends DaoWrapper {

  public PrivateCloudAccountQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public void deleteById(int accountId) {
    QueryBuilder<FileStat> qb = createQueryBuilder();
    DeleteQuery<FileStat> dq = qb.where(FePrivateCloudAccountDao.Properties.id.eq(accountId)).buildDelete();
    // Entities already loaded stay in the DAO's identity scope, since this delete does not detach
    // them.
    dq.forCurrentThread().executeDeleteWithoutDetachingEntities();
  }
  
  public String getDeviceName(){
    List<FileStat> list = this.loadAll();
    if(list != null && list.size() > 0){
      return list.get(0).getName();
    }
    return "/";
  }
  
  public int getDeviceId(){
    List<FileStat> list = this.loadAll();
    if(list != null && list.size() > 0){
      // The Long id is narrowed to int, so an id above Integer.MAX_VALUE wraps.
      return list.get(0).getId().intValue();
    }
    return  0;
  }
}
