/*
 * Identifies a copy source by path and name, plus an optional destination.
 */
package com.valvolio.unrar;

public class WorkItem {
    public String mSrcPath;
    public String mSrcName;
    public String mDst;

    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        if (o instanceof WorkItem) {
            WorkItem wi = (WorkItem) o;
            // Both source fields must be non-null; a null destination on either side matches any
            // destination.
            if (wi.mSrcName.compareTo(mSrcName) == 0 && wi.mSrcPath.compareTo(mSrcPath) == 0
                    && (mDst == null || wi.mDst == null || wi.mDst.compareTo(mDst) == 0)) {
                eq = true;
            }
        }
        return eq;
    }
}
