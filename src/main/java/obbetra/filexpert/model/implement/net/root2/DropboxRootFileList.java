/*
 * Supplies the Dropbox root listing: one entry titled by R.string.fl, with the fixed values passed
 * to createEntry.
 */
package obbetra.filexpert.model.implement.net.root2;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class DropboxRootFileList extends FileEntryFactory
{
  @Override
  public List getItems()
  {
    List list = new ArrayList();
    list.add(createEntry(R.string.fl, 17664, 0, "", 0L, 0L));
    return list;
  }
}
