/*
 * Copies the fragment's seven views from the inflated root into its fields and clears them again
 * on unbind. The fragment keeps this binder, which ButterKnife.bind returns, and calls unbind from
 * onDestroyView.
 */
package com.telrazo.bookshelf.view.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrazo.bookshelf.R;

public class ZhuiShuBookLibraryListFragment2_ViewBinding implements Unbinder {
  private ZhuiShuBookLibraryListFragment2 target;

  public ZhuiShuBookLibraryListFragment2_ViewBinding(ZhuiShuBookLibraryListFragment2 target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent or the view has
    // another type.
    target.mRadioGroupGender = Utils.findRequiredViewAsType(source, R.id.radioGroup_gender, "field 'mRadioGroupGender'", RadioGroup.class);
    target.mRadioButtonMale = Utils.findRequiredViewAsType(source, R.id.radioButton_male, "field 'mRadioButtonMale'", RadioButton.class);
    target.mRadioButtonFemale = Utils.findRequiredViewAsType(source, R.id.radioButton_female, "field 'mRadioButtonFemale'", RadioButton.class);
    target.mRadioButtonPublish = Utils.findRequiredViewAsType(source, R.id.radioButton_publish, "field 'mRadioButtonPublish'", RadioButton.class);
    target.mRvCategoryMale = Utils.findRequiredViewAsType(source, R.id.rvCategoryMale, "field 'mRvCategoryMale'", RecyclerView.class);
    target.mRvCategoryFeMale = Utils.findRequiredViewAsType(source, R.id.rvCategoryFemale, "field 'mRvCategoryFeMale'", RecyclerView.class);
    target.mRvCategoryPublish = Utils.findRequiredViewAsType(source, R.id.rvCategoryPublish, "field 'mRvCategoryPublish'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ZhuiShuBookLibraryListFragment2 target = this.target;
    // Unbinding twice throws, because the target was already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first means this binding keeps no reference to the fragment after
    // unbind.
    this.target = null;

    // Nulling the fields lets the old view tree be freed while the fragment instance lives on.
    target.mRadioGroupGender = null;
    target.mRadioButtonMale = null;
    target.mRadioButtonFemale = null;
    target.mRadioButtonPublish = null;
    target.mRvCategoryMale = null;
    target.mRvCategoryFeMale = null;
    target.mRvCategoryPublish = null;
  }
}
