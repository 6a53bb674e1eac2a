/*
 * Keeps two static tables: a mutable pending SparseArray that its getter returns as the live
 * object, and the fixed set of six model types that OperationCalculator.canMerge accepts.
 */
package obbetra.filexpert.presenter.operation;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class OperationCache {
    private static SparseArray pending = new SparseArray();

    public static SparseArray getPending() {
        return pending;
    }

    private static final SparseBooleanArray supportedTypes = new SparseBooleanArray() {
        {
            put(512, true);
            put(8448, true);
            put(8704, true);
            put(8960, true);
            put(9728, true);
            put(9216, true);
        }
    };

    public static SparseBooleanArray getSupportedTypes() {
        return supportedTypes;
    }
}
