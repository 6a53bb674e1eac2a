/*
 * Pairs a presenter that requests the category tree for one gender value with a view that receives
 * the whole parsed tree at once.
 */
package com.telrazo.bookshelf.presenter.contract;

import com.telrazo.basemvplib.impl.IPresenter;
import com.telrazo.basemvplib.impl.IView;
import com.telrazo.bookshelf.bean.ZhuishuCategoryListBean;

public interface ZhuishuTopCategoryListContract2 {

    interface Presenter extends IPresenter {
        void getCategoryList(final String gender);
    }

    interface View extends IView {
        void showCategoryList(ZhuishuCategoryListBean bean);
    }
}
