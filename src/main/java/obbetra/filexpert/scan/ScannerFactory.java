/*
 * Builds a scanner: type 1 and every other type value yield a ParallelFileScanner with the given
 * callback, thread count and file flag.
 */
package obbetra.filexpert.scan;

import obbetra.filexpert.scan.impl.ParallelFileScanner;

public class ScannerFactory
{
  public static FileScanner create(int type, ScanCallback callback, boolean scanFile, int threadCount)
  {
    ParallelFileScanner scanner = null;
    switch (type)
    {
      case 1: 
      default: 
        scanner = new ParallelFileScanner(callback, threadCount, scanFile);
    }
    return scanner;
  }
}
