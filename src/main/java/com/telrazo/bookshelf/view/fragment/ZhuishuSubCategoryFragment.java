/*
 * Shows a paged list of books for one subcategory, described by the query, alias, gender and sort
 * values placed in the fragment arguments by newInstance. The overridden hooks read those
 * arguments, bind the recycler view and ask the presenter for the first page at offset 0. Later
 * pages are requested from the load-more listener using a running offset. Each nonempty page that
 * comes back through showBookList is appended to both the local list and the adapter, and the
 * offset grows by the page size. Tapping a row opens the search screen keyed by that book's name.
 */
package com.telrazo.bookshelf.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telrazo.bookshelf.R;
import com.telrazo.bookshelf.base.MBaseFragment;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.presenter.ZhuishuSubCategoryPresenter;
import com.telrazo.bookshelf.presenter.contract.ZhuishuSubCategoryContract;
import com.telrazo.bookshelf.view.activity.SearchBookActivity;
import com.telrazo.bookshelf.view.adapter.SubCategoryAdapter;
import com.telrazo.bookshelf.widget.recycler.refresh.OnLoadMoreListener;
import com.telrazo.bookshelf.widget.recycler.refresh.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Function :子分类
 *
 */
public class ZhuishuSubCategoryFragment extends MBaseFragment<ZhuishuSubCategoryContract.Presenter> implements ZhuishuSubCategoryContract.View {

    public static final String BUNDLE_ALIAS = "alias";

    public static final String BUNDLE_GENDER = "gender";

    public static final String BUNDLE_SORT = "sort";

    public static final String BUNDLE_QUERY = "query";

    @BindView(R.id.rfRv_search_books)
    RefreshRecyclerView rfRvSearchBooks;


    private SubCategoryAdapter mSubCategoryAdapter;
    /**
     * Offset for the next page request, equal to the number of rows received so far: after pages
     * of 30 and 12 it is 42.
     */
    private int nStartIndex = 0;
    /**
     * Page size sent with every request.
     */
    private int nLimit = 30;

    private View refreshErrorView;
    /**
     * Holds the same rows as the adapter in the same order, so a clicked position can be resolved
     * to its bean.
     */
    private ArrayList<SearchBookBean> mSearchBookBeans = new ArrayList<>();
    private Unbinder unbinder;
    private String query = "";
    private String alias = "";
    private String gender = "";
    private int sort;


    /**
     * Values go into the arguments bundle rather than fields so that initData can read them back
     * from getArguments.
     */
    public static ZhuishuSubCategoryFragment newInstance(String query, String alias, String gender, int sort) {
        ZhuishuSubCategoryFragment zhuishuSubCategoryFragment = new ZhuishuSubCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_QUERY, query);
        bundle.putString(BUNDLE_ALIAS, alias);
        bundle.putString(BUNDLE_GENDER, gender);
        bundle.putInt(BUNDLE_SORT, sort);
        zhuishuSubCategoryFragment.setArguments(bundle);
        return zhuishuSubCategoryFragment;
    }

    @Override
    public int createLayoutId() {
        return R.layout.fragment_subcategory;
    }


    @Override
    protected ZhuishuSubCategoryContract.Presenter initInjector() {
        return new ZhuishuSubCategoryPresenter();
    }

    @Override
    protected void initData() {
        // Assumes the arguments exist, which holds only when the fragment is built through
        // newInstance.
        query = getArguments().getString(BUNDLE_QUERY);
        alias = getArguments().getString(BUNDLE_ALIAS);
        gender = getArguments().getString(BUNDLE_GENDER);
        sort = getArguments().getInt(BUNDLE_SORT);

        mSubCategoryAdapter = new SubCategoryAdapter(getActivity());
    }

    @Override
    protected void bindView() {
        unbinder = ButterKnife.bind(this, view);

        rfRvSearchBooks.setRefreshRecyclerViewAdapter(mSubCategoryAdapter, new LinearLayoutManager(getActivity()));

        refreshErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.view_refresh_error, null);
        refreshErrorView.findViewById(R.id.tv_refresh_again).setOnClickListener((view) -> {

        });
        // The first view is the no-data view and the second is the error view inflated above.
        rfRvSearchBooks.setNoDataAndRefreshErrorView(LayoutInflater.from(getActivity()).inflate(R.layout.view_refresh_no_data, null), refreshErrorView);
        mSubCategoryAdapter.setItemClickListener((view1, position) -> {
            // The position indexes the local list, which showBookList keeps aligned with the
            // adapter.
            SearchBookActivity.startByKey(getActivity(), mSearchBookBeans.get(position).getName());
        });
    }

    @Override
    protected void bindEvent() {
        rfRvSearchBooks.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void startLoadMore() {

                // Requests the page that starts right after the rows already shown.
                mPresenter.getBookList(query, alias, gender, sort, nStartIndex, nLimit);
            }

            @Override
            public void loadMoreErrorTryAgain() {

            }
        });

    }

    @Override
    protected void firstRequest() {
        // The first page always starts at 0 and leaves nStartIndex unchanged.
        mPresenter.getBookList(query, alias, gender, sort, 0, nLimit);
    }

    @Override
    public void showBookList(List<SearchBookBean> searchBookBeans) {
        int size = searchBookBeans.size();
        // An empty page finishes both load-more and refresh with the first flag set to true, and
        // leaves the list and offset unchanged.
        if (size == 0) {
            rfRvSearchBooks.finishLoadMore(true, true);
            rfRvSearchBooks.finishRefresh(true, true);
        } else {
            rfRvSearchBooks.finishRefresh(false, true);
            rfRvSearchBooks.finishLoadMore(false, true);
            // The local list, the offset and the adapter all take the same page, so clicked
            // positions and the next offset stay consistent.
            mSearchBookBeans.addAll(searchBookBeans);
            nStartIndex = nStartIndex + searchBookBeans.size();
            mSubCategoryAdapter.upData(SubCategoryAdapter.DataAction.ADD, searchBookBeans);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding created in bindView; calling unbind a second time throws.
        unbinder.unbind();
    }
}
