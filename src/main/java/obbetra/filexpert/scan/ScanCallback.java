/*
 * Hook a scanner calls to turn each file into a result, and to hand over lists of those results.
 */
package obbetra.filexpert.scan;

import java.io.File;
import java.util.List;

public abstract interface ScanCallback
{
  public abstract Object processFile(File file);
  
  public abstract void onBatch(List batch);
}
