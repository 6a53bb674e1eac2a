/*
 * A single-method contract for anything that supplies a list of items.
 */
package obbetra.filexpert.model.implement;

import java.util.List;

public abstract interface FileListSource
{
  public abstract List getItems();
}
