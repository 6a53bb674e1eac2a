/*
 * Exposes a DAO through DaoWrapper's inherited operations only, adding no methods.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

public class CommonQuery extends DaoWrapper {

  public CommonQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }
}
