/*
 * Puts a DAO behind DaoWrapper, using only the operations it inherits.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

public class GenericQuery extends DaoWrapper {

  public GenericQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }
}
