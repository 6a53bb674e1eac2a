package org.holoeverywhere.util;

/** Stand-in for HoloEverywhere 1.6's SparseArray: the platform SparseArray. */
public class SparseArray<E> extends android.util.SparseArray<E> {

    public SparseArray() {
        super();
    }

    public SparseArray(int initialCapacity) {
        super(initialCapacity);
    }
}
