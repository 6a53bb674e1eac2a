package obbetra.filexpert.orm.manager.queries;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * Wraps the FAVOURATE_MUSIC table; adds nothing to DaoWrapper.
 */
public class FavouriteMusicQuery extends DaoWrapper {

  public FavouriteMusicQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }
}
