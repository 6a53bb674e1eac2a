/*
 * Holds static lookup tables and one small mapping function. It contains an ArrayMap marking four
 * negative codes, a SparseBooleanArray with keys 512 and 256 set, and a table from string resource
 * ids to drawable resource ids. The getters hand out the shared mutable instances, so any change
 * is seen by all callers.
 */
package obbetra.filexpert.util;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import obbetra.filexpert.R;

public final class IconResources {
  public static boolean flagEnabled = false;
  /**
   * A raw map with autoboxed Integer keys, so a lookup must use an Integer; a Long such as -3L
   * misses.
   */
  public static android.support.v4.util.ArrayMap errorCodeMap = new android.support.v4.util.ArrayMap() {
    {
      put(-3, true);
      put(-5, true);
      put(-6, true);
      put(-2, true);
    }
  };
  /**
   * get returns false for any key other than 512 and 256.
   */
  private static SparseBooleanArray flagMap = new SparseBooleanArray() {
    {
      put(512, Boolean.TRUE);
      put(256, Boolean.TRUE);
    }
  };
  private static SparseIntArray iconMap;

  static {
    // Maps string resource ids to drawable resource ids
    iconMap = new SparseIntArray() {
      {
        // Has 37 distinct keys, and some drawables serve several strings, such as k3 for o3 and
        // o5. get(id) returns 0 for an unmapped id unless a default is passed.
        put(R.string.c6, R.drawable.on);
        put(R.string.pz, R.drawable.k6);
        put(R.string.lc, R.drawable.pj);
        put(R.string.cy, R.drawable.jz);
        put(R.string.gw, R.drawable.k0);
        put(R.string.i_, R.drawable.k_);
        put(R.string.em, R.drawable.k1);
        put(R.string.rx, R.drawable.k8);
        put(R.string.r5, R.drawable.k7);
        put(R.string.o6, R.drawable.k2);
        put(R.string.ow, R.drawable.k4);
        put(R.string.o3, R.drawable.k3);
        put(R.string.eh, R.drawable.o9);
        put(R.string.o5, R.drawable.k3);
        put(R.string.dx, R.drawable.k9);
        put(R.string.bt, R.drawable.jp);
        put(R.string.xp, R.drawable.pv);
        put(R.string.l4, R.drawable.i0);
        put(R.string.rj, R.drawable.q8);
        put(R.string.rg, R.drawable.jy);
        put(R.string.u1, R.drawable.s3);
        put(R.string.dk, R.drawable.ot);
        put(R.string.a3_, R.drawable.ja);
        put(R.string.pa, R.drawable.o0);
        put(R.string.y9, R.drawable.j2);
        put(R.string.dg, R.drawable.k5);
        put(R.string.py, R.drawable.pm);
        put(R.string.me, R.drawable.ju);
        put(R.string.bv, R.drawable.pv);
        put(R.string.r2, R.drawable.om);
        put(R.string.za, R.drawable.hb);
        put(R.string.dj, R.drawable.hs);
        put(R.string.md, R.drawable.kf);
        put(R.string.bu, R.drawable.k6);
        put(R.string.cu, R.drawable.in);
        put(R.string.mo, R.drawable.n0);
        put(R.string.ms, R.drawable.n0);

      }
    };
  }

  /**
   * first == 1 wins: (1, 1) gives 3, (0, 1) gives 2, and (2, 0) gives 6.
   */
  public static int resolveMode(int first, int second) {
    return first == 1 ? 3 : (second == 1 ? 2 : 6);
  }

  public static SparseBooleanArray getFlagMap() {
    return flagMap;
  }

  public static SparseIntArray getIconMap() {
    return iconMap;
  }
}
