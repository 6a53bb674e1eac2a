package obbetra.filexpert.orm.manager.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * Wraps the DOWNLOAD_MUSIC table; adds nothing to DaoWrapper.
 */
public class DownloadMusicQuery extends DaoWrapper {

  public DownloadMusicQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }
}
