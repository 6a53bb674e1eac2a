package obbetra.filexpert.orm.manager.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * Wraps the WEB_DAV_FILE table; adds nothing to DaoWrapper.
 */
public class WebDavFileQuery extends DaoWrapper {

  public WebDavFileQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }
}
