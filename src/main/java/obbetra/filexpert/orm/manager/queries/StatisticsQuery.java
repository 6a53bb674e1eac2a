package obbetra.filexpert.orm.manager.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * Wraps the STATISTICS table; adds nothing to DaoWrapper.
 */
public class StatisticsQuery extends DaoWrapper {

  public StatisticsQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }
}
