/*
 * Holds two static resource tables: style ids keyed by 0 and 1, and an ordered list of 25 string
 * resource ids. Both are returned as the shared instances, so a caller's change affects every
 * other caller.
 */
package obbetra.filexpert.util;

import android.util.SparseIntArray;

import java.util.ArrayList;

import obbetra.filexpert.R;

public class ResourceMaps {
  public static boolean enabled = false;
  private static SparseIntArray styleMap;

  static {
    // get for any key other than 0 or 1 returns 0 unless a default is passed.
    styleMap = new SparseIntArray() {
      {
        put(0, R.style.cd);
        put(1, R.style.cf);
      }
    };

  }

  /**
   * List position follows insertion order, so callers indexing into it depend on this sequence.
   */
  private static final ArrayList titleStringIds = new ArrayList<Integer>() {
    {
      add(R.string.lg);
      add(R.string.a48);
      add(R.string.a47);
      add(R.string.a4a);
      add(R.string.a3d);
      add(R.string.a4n);
      add(R.string.a4_);
      add(R.string.a4b);
      add(R.string.a4c);
      add(R.string.a4d);
      add(R.string.a4e);
      add(R.string.a4f);
      add(R.string.a4g);
      add(R.string.a4h);
      add(R.string.a4i);
      add(R.string.a4j);
      add(R.string.a4k);
      add(R.string.a4l);
      add(R.string.a4m);
      add(R.string.a4o);
      add(R.string.a4q);
      add(R.string.a4r);
      add(R.string.a4s);
      add(R.string.a4p);
      add(R.string.a49);
    }
  };

  public static SparseIntArray getStyleMap() {
    return styleMap;
  }

  public static ArrayList getTitleStringIds() {
    return titleStringIds;
  }

}
