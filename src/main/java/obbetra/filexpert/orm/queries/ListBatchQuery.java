/*
 * Forwards a whole list of entities to the inherited insertOrReplaceAll in one call.
 */
package obbetra.filexpert.orm.queries;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

import obbetra.filexpert.orm.manager.DaoWrapper;

public class ListBatchQuery extends DaoWrapper {

  public ListBatchQuery(AbstractDao daoImpl) {
    super(daoImpl);
  }

  public void saveAll(List entries) {
    insertOrReplaceAll(entries);
  }
}
