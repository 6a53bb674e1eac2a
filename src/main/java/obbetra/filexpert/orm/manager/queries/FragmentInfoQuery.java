package obbetra.filexpert.orm.manager.queries;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * Wraps the FRAGMENT_INFO table: the saved tabs of the pager.
 */
public class FragmentInfoQuery extends DaoWrapper {

  public FragmentInfoQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public QueryBuilder getFolderDao() {
    return createQueryBuilder();
  }
}
