/*
 * Shows a category library with three tabs, male, female and publish, each a vertical list of
 * category groups switched by a radio group. One request with the male value fills all three: the
 * first three top-level tags of the response are copied in order into the lists the three adapters
 * hold. Only the selected tab's list is visible, and the others are made invisible rather than
 * removed. bindView must bind the views before the listener and adapters are set up, and
 * onDestroyView unbinds them.
 */
package com.telrazo.bookshelf.view.fragment;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telrazo.bookshelf.R;
import com.telrazo.bookshelf.base.MBaseFragment;
import com.telrazo.bookshelf.bean.ZhuishuCategoryListBean;
import com.telrazo.bookshelf.presenter.ZhuishuTopCategoryListPresenter2;
import com.telrazo.bookshelf.presenter.contract.ZhuishuTopCategoryListContract2;
import com.telrazo.bookshelf.view.adapter.ZhuiCategoryAllAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ZhuiShuBookLibraryListFragment2 extends MBaseFragment<ZhuishuTopCategoryListContract2.Presenter> implements ZhuishuTopCategoryListContract2.View {
    @BindView(R.id.radioButton_female)
    RadioButton mRadioButtonFemale;
    @BindView(R.id.radioButton_male)
    RadioButton mRadioButtonMale;
    @BindView(R.id.radioButton_publish)
    RadioButton mRadioButtonPublish;
    @BindView(R.id.radioGroup_gender)
    RadioGroup mRadioGroupGender;
    @BindView(R.id.rvCategoryFemale)
    RecyclerView mRvCategoryFeMale;
    @BindView(R.id.rvCategoryMale)
    RecyclerView mRvCategoryMale;
    @BindView(R.id.rvCategoryPublish)
    RecyclerView mRvCategoryPublish;
    /**
     * Set on pause and cleared on the next resume; onCreate restores it from saved state when
     * present.
     */
    private boolean resumed = false;
    /**
     * Never reassigned here, so the first request always uses the male value.
     */
    private String mGender = Gender.MALE;

    private Unbinder unbinder;
    private ZhuiCategoryAllAdapter mZhuiCategoryAllAdapterMale;
    private ZhuiCategoryAllAdapter mZhuiCategoryAllAdapterFeMale;
    private ZhuiCategoryAllAdapter mZhuiCategoryAllAdapterPublish;

    /**
     * These three lists are the same instances the adapters hold, so showCategoryList fills them
     * in place; replacing them with new lists would leave the adapters showing the old ones.
     */
    private List<ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean> secondTagsMale = new ArrayList<>();
    private List<ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean> secondTagsFeMale = new ArrayList<>();
    private List<ZhuishuCategoryListBean.FirstTagsBean.SecondTagsBean> secondTagsPublish = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            resumed = savedInstanceState.getBoolean("resumed");
        }
        // The flag is read before super.onCreate, so it is already set when the base class's
        // creation steps run.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ZhuishuTopCategoryListContract2.Presenter initInjector() {
        return new ZhuishuTopCategoryListPresenter2();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumed) {
            resumed = false;
        }
    }

    @Override
    public void onPause() {
        resumed = true;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the fields that ButterKnife set in bindView, after the base class has torn down
        // the view.
        unbinder.unbind();
    }

    @Override
    protected void bindView() {
        super.bindView();
        // Must run before anything below, because all bound fields are null until then.
        unbinder = ButterKnife.bind(this, view);
        // Each choice shows its own list and makes the other two invisible; an unmatched id leaves
        // visibility unchanged.
        mRadioGroupGender.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == mRadioButtonMale.getId()) {
                mRvCategoryMale.setVisibility(android.view.View.VISIBLE);
                mRvCategoryFeMale.setVisibility(android.view.View.INVISIBLE);
                mRvCategoryPublish.setVisibility(android.view.View.INVISIBLE);
            } else if (checkedId == mRadioButtonFemale.getId()) {
                mRvCategoryMale.setVisibility(android.view.View.INVISIBLE);
                mRvCategoryFeMale.setVisibility(android.view.View.VISIBLE);
                mRvCategoryPublish.setVisibility(android.view.View.INVISIBLE);
            } else if (checkedId == mRadioButtonPublish.getId()) {
                mRvCategoryMale.setVisibility(android.view.View.INVISIBLE);
                mRvCategoryFeMale.setVisibility(android.view.View.INVISIBLE);
                mRvCategoryPublish.setVisibility(android.view.View.VISIBLE);
            }
        });

        // Each adapter gets the gender value its sub-category screens will be opened with.
        mZhuiCategoryAllAdapterMale = new ZhuiCategoryAllAdapter(getActivity(), secondTagsMale, Gender.MALE);
        mRvCategoryMale.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRvCategoryMale.setAdapter(mZhuiCategoryAllAdapterMale);

        mZhuiCategoryAllAdapterFeMale = new ZhuiCategoryAllAdapter(getActivity(), secondTagsFeMale, Gender.FEMALE);
        mRvCategoryFeMale.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRvCategoryFeMale.setAdapter(mZhuiCategoryAllAdapterFeMale);

        // the publish category is requested with the "press" gender value
        mZhuiCategoryAllAdapterPublish = new ZhuiCategoryAllAdapter(getActivity(), secondTagsPublish, "press");
        mRvCategoryPublish.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRvCategoryPublish.setAdapter(mZhuiCategoryAllAdapterPublish);
        // Starts on the male list, matching the gender used for the first request.
        mRvCategoryMale.setVisibility(android.view.View.VISIBLE);
        mRvCategoryFeMale.setVisibility(android.view.View.INVISIBLE);
        mRvCategoryPublish.setVisibility(android.view.View.INVISIBLE);

    }

    @Override
    protected void firstRequest() {
        // A single request is enough, because its response carries the groups for all three tabs.
        mPresenter.getCategoryList(mGender);
    }

    @Override
    public void showCategoryList(ZhuishuCategoryListBean bean) {
        try {
            // First tags are taken by position: 0 for male, 1 for female and 2 for publish. Any
            // exception skips the remaining steps silently. For example, with only two first tags
            // the male and female lists update, and the publish step stops at get(2).
            secondTagsMale.clear();
            secondTagsMale.addAll(bean.getFirstTags().get(0).getSecondTags());
            mZhuiCategoryAllAdapterMale.notifyDataSetChanged();

            secondTagsFeMale.clear();
            secondTagsFeMale.addAll(bean.getFirstTags().get(1).getSecondTags());
            mZhuiCategoryAllAdapterFeMale.notifyDataSetChanged();

            secondTagsPublish.clear();
            secondTagsPublish.addAll(bean.getFirstTags().get(2).getSecondTags());
            mZhuiCategoryAllAdapterPublish.notifyDataSetChanged();
        }catch (Exception ignored){}
    }

    @Override
    public int createLayoutId() {
        return R.layout.fragment_zhuishu_booklibrary2;
    }

    /**
     * Source retention keeps this annotation out of compiled classes; this class reads only MALE
     * and FEMALE, as plain string constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gender {
        String MALE = "male";
        String FEMALE = "female";
        String PUBLISH = "publish";
    }
}
