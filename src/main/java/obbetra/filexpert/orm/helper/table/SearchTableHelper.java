package obbetra.filexpert.orm.helper.table;

import de.greenrobot.dao.AbstractDao;

import java.io.File;

import obbetra.filexpert.orm.dao.SearchEntity;
import obbetra.filexpert.orm.queries.FileEntityConverter;

/**
 * The SEARCH table's wrapper as the FTP server's cache updates use it.
 */
public class SearchTableHelper extends FileEntityConverter {

  public SearchTableHelper(AbstractDao dao) {
    super(dao);
  }

  public SearchEntity createEntity(File file) {
    return fromFile(file);
  }
}
