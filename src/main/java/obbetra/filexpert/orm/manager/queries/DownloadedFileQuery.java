package obbetra.filexpert.orm.manager.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * Wraps the DOWNLOADED_FILE table; adds nothing to DaoWrapper.
 */
public class DownloadedFileQuery extends DaoWrapper {

  public DownloadedFileQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }
}
