/*
 * Defines the presenter and view pair for a paged book list: the presenter fetches by gender,
 * type, major tag, start offset, limit and sort, and the view shows the resulting books.
 */
package com.telrazo.bookshelf.presenter.contract;

import com.telrazo.basemvplib.impl.IPresenter;
import com.telrazo.basemvplib.impl.IView;
import com.telrazo.bookshelf.bean.SearchBookBean;

import java.util.List;

public interface ZhuishuSubCategoryContract {
    interface Presenter extends IPresenter {
        void getBookList(final String gender, final String type, final String major, final int start, final int limit, final int sort);
    }

    interface View extends IView {
        void showBookList(List<SearchBookBean> searchBooks);
    }
}
