package obbetra.filexpert.orm.manager.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * Wraps the APP table; adds nothing to DaoWrapper.
 */
public class AppQuery extends DaoWrapper {

  public AppQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }
}
