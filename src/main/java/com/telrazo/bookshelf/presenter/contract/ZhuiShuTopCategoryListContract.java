/*
 * Ties the top-category list presenter to its view: the presenter takes the gender, type, major
 * and minor filters plus a sort or a page number, and the view receives the matching category tags
 * or book list.
 */
package com.telrazo.bookshelf.presenter.contract;

import com.telrazo.basemvplib.impl.IPresenter;
import com.telrazo.basemvplib.impl.IView;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.ZhuishuTagAll;

import java.util.List;

public interface ZhuiShuTopCategoryListContract {
    interface Presenter extends IPresenter {
        void getCategoryList(String gender, String type, String major, String minor, String sort);

        void getSearchList(String gender, String type, String major, String minor, int page);
    }

    interface View extends IView {
        void showCategoryList(ZhuishuTagAll zhuishuTagAll);

        void showSearchList(List<SearchBookBean> searchBookBeanList);
    }

}
