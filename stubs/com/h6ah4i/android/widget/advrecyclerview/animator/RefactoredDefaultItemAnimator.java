package com.h6ah4i.android.widget.advrecyclerview.animator;

/** Stand-in for Advanced RecyclerView's RefactoredDefaultItemAnimator: the support library's default animations. */
public class RefactoredDefaultItemAnimator extends GeneralItemAnimator {
}
