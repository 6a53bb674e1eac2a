/*
 * A shared set of lower-case names that ParallelFileScanner checks against the top-level entries
 * of a scan root.
 */
package obbetra.filexpert.scan.impl;

import java.util.HashSet;

public class ExcludedNames
{
  protected static HashSet excludedNames = new HashSet()
  {
    {
      add("lost.dir");
      add("android");
      add("brut.googlemaps");
      add("navione");
      add("picstore");
      add(".fileexpert");
    }
  };
}
