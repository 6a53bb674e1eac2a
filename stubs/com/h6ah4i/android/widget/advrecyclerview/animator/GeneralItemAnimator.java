package com.h6ah4i.android.widget.advrecyclerview.animator;

import android.support.v7.widget.DefaultItemAnimator;

/** Stand-in for Advanced RecyclerView's GeneralItemAnimator: the support library's item animator. */
public abstract class GeneralItemAnimator extends DefaultItemAnimator {
}
