/*
 * Interface for a scanner that walks a directory tree from a root and can be halted.
 */
package obbetra.filexpert.scan;

import java.io.File;

public interface FileScanner
{
  public void prepare();
  
  public void scan(File root);
  
  public void stop();
}
