/*
 * Returns one shared Integer array {1, 1} by reference.
 */
package obbetra.filexpert.util;

public final class PairHolder {
  private static Integer[] defaultPair = {Integer.valueOf(1), Integer.valueOf(1)};

  public static Integer[] getDefaultPair() {
    return PairHolder.defaultPair;
  }
}
