/*
 * Holds fixed lists of string resource IDs that MenuAdapter appends as menu groups. They are built
 * once in the static initializer, and each getter returns the same shared list, so callers copy
 * its elements with addAll. Changing a returned list would change it for every later menu.
 */
package obbetra.filexpert.view.menu;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;

public class MenuLabels {
    /**
     * Eight codes written in hex; for example, 0x200 is 512 and 0x4300 is 17152 in decimal.
     */
    private static final List operationCodes;
    private static final List singleFileLabels;
    private static final List dirLabels;
    private static final List dirExtraLabels;
    private static final List multiLabels;
    private static final List multiExtraLabels;
    private static final List mixedLabels;

    static {
        operationCodes = new ArrayList() {
            {
                add(0x100);
                add(0x200);
                add(0x300);
                add(0x4100);
                add(0x4300);
                add(0x3000);
                add(0x2300);
                add(0x4400);
            }
        };
        // r2 then c6, which MenuAdapter adds when not every item is selected.
        singleFileLabels = new ArrayList() {
            {
                add(R.string.r2);
                add(R.string.c6);
            }
        };
        // i_ followed by the same dj and md that make up dirExtraLabels.
        dirLabels = new ArrayList() {
            {
                add(R.string.i_);
                add(R.string.dj);
                add(R.string.md);
            }
        };
        dirExtraLabels = new ArrayList() {
            {
                add(R.string.dj);
                add(R.string.md);
            }
        };
        // cy followed by the lc and me of multiExtraLabels.
        multiLabels = new ArrayList() {
            {
                add(R.string.cy);
                add(R.string.lc);
                add(R.string.me);
            }
        };
        multiExtraLabels = new ArrayList() {
            {
                add(R.string.lc);
                add(R.string.me);
            }
        };
        // y9 followed by the three entries of multiLabels.
        mixedLabels = new ArrayList() {
            {
                add(R.string.y9);
                add(R.string.cy);
                add(R.string.lc);
                add(R.string.me);
            }
        };
    }

    public static List getSingleFileLabels() {
        return singleFileLabels;
    }

    public static List getDirLabels() {
        return dirLabels;
    }

    public static List getDirExtraLabels() {
        return dirExtraLabels;
    }

    public static List getMultiLabels() {
        return multiLabels;
    }

    public static List getMultiExtraLabels() {
        return multiExtraLabels;
    }

    public static List getMixedLabels() {
        return mixedLabels;
    }
}
