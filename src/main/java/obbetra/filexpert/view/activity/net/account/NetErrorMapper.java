/*
 * Maps integer codes to one of four category values through one static SparseIntArray filled when
 * the class loads; callers read the table through getErrorCategories and look codes up themselves.
 */
package obbetra.filexpert.view.activity.net.account;

import android.util.SparseIntArray;

public class NetErrorMapper {

    public static int CATEGORY_LOGIN = 0;
    public static int CATEGORY_EXPIRED = 1;
    public static int CATEGORY_CAPTCHA = 2;
    public static int CATEGORY_OTHER = 3;

    /**
     * A code missing from the table gives the caller's default, or 0 with the one-argument get,
     * which matches CATEGORY_LOGIN.
     */
    private static SparseIntArray errorCategories = new SparseIntArray() {
        {
            put(12800, CATEGORY_LOGIN);
            put(14592, CATEGORY_EXPIRED);
            put(13056, CATEGORY_CAPTCHA);

            put(12544, CATEGORY_OTHER);
            put(13312, CATEGORY_OTHER);
            put(13568, CATEGORY_OTHER);
            put(14080, CATEGORY_OTHER);
            put(14336, CATEGORY_OTHER);
            put(13824, CATEGORY_OTHER);
            put(14593, CATEGORY_OTHER);
            put(14594, CATEGORY_OTHER);
        }
    };

    public static SparseIntArray getErrorCategories() {
        return errorCategories;
    }
}
