package obbetra.filexpert.orm.manager.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * Wraps the G_CLOUD_FILE table; adds nothing to DaoWrapper.
 */
public class GCloudFileQuery extends DaoWrapper {

  public GCloudFileQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }
}
