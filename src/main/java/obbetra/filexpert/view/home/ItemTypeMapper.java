/*
 * Maps integer view-type codes to string resources and groups. Two static tables give a primary
 * and a secondary label for the same eight codes. levelInfoOf returns a label and a number for
 * three codes, and categoryOf sorts any code into one of three groups.
 */
package obbetra.filexpert.view.home;

import android.util.SparseIntArray;

import obbetra.filexpert.R;

public class ItemTypeMapper {

    /**
     * Filled by an instance initializer of an anonymous subclass when the class loads. The getter
     * returns this same instance, so any put by a caller changes it for every user.
     */
    private static SparseIntArray primaryLabels = new SparseIntArray() {
        {
            put(9728, R.string.zb);
            put(16640, R.string.pq);

            put(16896, R.string.zj);
            put(17152, R.string.zh);
            put(17408, R.string.qh);

            put(13824, R.string.zd);
            put(18176, R.string.zo);

            put(768, R.string.zm);
        }
    };

    /**
     * Has the same eight keys as primaryLabels, so a code found in one table is also found in the
     * other.
     */
    private static SparseIntArray secondaryLabels = new SparseIntArray() {
        {
            put(9728, R.string.d0);
            put(16640, R.string.pp);

            put(16896, R.string.zi);
            put(17152, R.string.zg);
            put(17408, R.string.zk);

            put(13824, R.string.zf);
            put(18176, R.string.zn);

            put(768, R.string.zl);
        }
    };

    public static SparseIntArray getPrimaryLabels() {
        return primaryLabels;
    }

    public static SparseIntArray getSecondaryLabels() {
        return secondaryLabels;
    }

    /**
     * For the three handled codes, returns a two-element array of {label resource, number}; for
     * example, 17152 gives {R.string.n0, 3}. Every other code returns null, so callers must check
     * before indexing.
     */
    public int[] levelInfoOf(int viewType) {
        int[] result = new int[2];
        switch (viewType) {
            case 16896:
                result[0] = R.string.my;
                result[1] = 2;
                break;
            case 17152:
                result[0] = R.string.n0;
                result[1] = 3;
                break;
            case 17408:
                result[0] = R.string.mz;
                result[1] = 4;
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    /**
     * Codes 16896, 17152 and 17408, the same three that levelInfoOf handles, give 2. The sixteen
     * codes listed next give 1. Any other code, including an unknown one, falls through to 3.
     */
    public int categoryOf(int viewType) {
        int result;
        switch (viewType) {
            case 16896:
            case 17152:
            case 17408:
                result = 2;
                break;
            case 256:
            case 512:
            case 8448:
            case 8704:
            case 8960:
            case 9216:
            case 9472:
            case 12544:
            case 12800:
            case 13056:
            case 13312:
            case 13568:
            case 14080:
            case 14336:
            case 14592:
            case 14593:
                result = 1;
                break;
            default:
                result = 3;
                break;
        }

        return result;
    }
}
