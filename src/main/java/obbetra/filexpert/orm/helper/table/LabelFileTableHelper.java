package obbetra.filexpert.orm.helper.table;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.dao.base.LabelFileDao;
import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * The LABEL_FILE table's wrapper as the FTP server's cache updates use it.
 */
public class LabelFileTableHelper extends DaoWrapper {

  public LabelFileTableHelper(AbstractDao dao) {
    super(dao);
  }

  /**
   * Removes the labels of the file at this path.
   */
  public void deleteByPath(String path) {
    createQueryBuilder().where(LabelFileDao.Properties.path.eq(path)).buildDelete()
        .forCurrentThread().executeDeleteWithoutDetachingEntities();
  }
}
