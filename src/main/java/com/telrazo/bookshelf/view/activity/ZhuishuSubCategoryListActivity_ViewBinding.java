/*
 * Binds the toolbar of the sub-category list activity on top of the fields the base tab binding
 * sets, and clears it again on unbind.
 */
package com.telrazo.bookshelf.view.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.telrazo.bookshelf.R;
import com.telrazo.bookshelf.base.BaseTabActivity_ViewBinding;

public class ZhuishuSubCategoryListActivity_ViewBinding extends BaseTabActivity_ViewBinding {
  private ZhuishuSubCategoryListActivity target;

  public ZhuishuSubCategoryListActivity_ViewBinding(ZhuishuSubCategoryListActivity target) {
    // With no root given, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ZhuishuSubCategoryListActivity_ViewBinding(ZhuishuSubCategoryListActivity target,
      View source) {
    super(target, source);

    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ZhuishuSubCategoryListActivity target = this.target;
    // A second unbind fails fast instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    // This class clears its own field before the base binding clears its part.
    super.unbind();
  }
}
