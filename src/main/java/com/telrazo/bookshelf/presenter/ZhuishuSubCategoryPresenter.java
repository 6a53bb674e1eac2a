/*
 * Loads one page of books for a sub-category and hands the view a list of search-result beans. The
 * request runs on the IO scheduler and results arrive on the main thread; each subscription is
 * added to a shared CompositeDisposable so that detaching the view cancels it. Every book in the
 * response is copied field by field into a SearchBookBean, and a failure is shown as an empty
 * list.
 */
package com.telrazo.bookshelf.presenter;

import com.telrazo.basemvplib.BasePresenterImpl;
import com.telrazo.bookshelf.base.observer.MyObserver;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.ZhuishuBookListBean;
import com.telrazo.bookshelf.help.ZhuiShuBookRackHelpter2;
import com.telrazo.bookshelf.presenter.contract.ZhuishuSubCategoryContract;
import com.telrazo.bookshelf.utils.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 追书子类页面
 */


public class ZhuishuSubCategoryPresenter extends BasePresenterImpl<ZhuishuSubCategoryContract.View>
        implements ZhuishuSubCategoryContract.Presenter {

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void detachView() {
        if (mCompositeDisposable != null) {
            // The composite is kept after disposal, and a disposed CompositeDisposable disposes
            // anything added later at once, so a request started after detach is cancelled as soon
            // as it subscribes.
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void getBookList(String query, String alias, String gender, int sort, int start, int limit) {
        ZhuiShuBookRackHelpter2.getInstance().getBooksByCats(query, alias, gender, sort, start, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ZhuishuBookListBean>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ZhuishuBookListBean bookCatsBean) {
                        // The view may already be detached when the response arrives; in that case
                        // the result is dropped.
                        if (mView != null) {
                            List<SearchBookBean> mList = new ArrayList<>();
                          for (ZhuishuBookListBean.BooksBean bean : bookCatsBean.getBooks()){
                              SearchBookBean stb = new SearchBookBean();
                              stb.setName(bean.getTitle());
                              stb.setAuthor(bean.getAuthor());
                              stb.setLastChapter(bean.getLastChapter());
                              stb.setCoverUrl(String.format("http://statics.zhuishushenqi.com%s", bean.getCover()));
                              stb.setIntroduce(bean.getShortIntro());
                              stb.setKind(StringUtils.join(",", bean.getTags()));
                              mList.add(stb);
                          }
                            mView.showBookList(mList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            // Errors show an empty list, so the view gets the same call for a
                            // failed request as for a category with no books.
                            mView.showBookList(new ArrayList<>());
                        }
                    }



                });

    }
}
