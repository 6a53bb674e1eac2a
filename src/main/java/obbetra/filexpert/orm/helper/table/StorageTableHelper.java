package obbetra.filexpert.orm.helper.table;

import de.greenrobot.dao.AbstractDao;

import obbetra.filexpert.orm.manager.DaoWrapper;

/**
 * The STORAGE table's wrapper as the FTP server's cache updates use it.
 */
public class StorageTableHelper extends DaoWrapper {

  public StorageTableHelper(AbstractDao dao) {
    super(dao);
  }
}
