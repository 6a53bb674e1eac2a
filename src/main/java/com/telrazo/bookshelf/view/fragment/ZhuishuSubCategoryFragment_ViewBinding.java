/*
 * Looks up the refresh recycler view by its id in the root view and assigns it to the fragment's
 * field. unbind clears that field and the stored target, so a second unbind throws.
 */
package com.telrazo.bookshelf.view.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrazo.bookshelf.R;
import com.telrazo.bookshelf.widget.recycler.refresh.RefreshRecyclerView;

public class ZhuishuSubCategoryFragment_ViewBinding implements Unbinder {
  private ZhuishuSubCategoryFragment target;

  public ZhuishuSubCategoryFragment_ViewBinding(ZhuishuSubCategoryFragment target, View source) {
    this.target = target;

    target.rfRvSearchBooks = Utils.findRequiredViewAsType(source, R.id.rfRv_search_books, "field 'rfRvSearchBooks'", RefreshRecyclerView.class);
  }

  @Override
  public void unbind() {
    ZhuishuSubCategoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind fail at the null check.
    this.target = null;

    target.rfRvSearchBooks = null;
  }
}
