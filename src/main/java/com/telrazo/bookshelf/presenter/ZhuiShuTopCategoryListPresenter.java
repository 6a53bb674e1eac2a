/*
 * Fetches category tag data and per-category book lists through the ZhuiShuBookRackHelpter
 * singleton and hands the results to the attached view. Each request is subscribed on the RxJava
 * io scheduler, delivered on the Android main thread, and registered in one shared
 * CompositeDisposable. detachView disposes that container, cancelling every pending request, and
 * then nulls it, so requests are expected only while a view is attached.
 */
package com.telrazo.bookshelf.presenter;

import com.telrazo.basemvplib.BasePresenterImpl;
import com.telrazo.bookshelf.base.observer.MyObserver;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.ZhuishuTagAll;
import com.telrazo.bookshelf.help.ZhuiShuBookRackHelpter;
import com.telrazo.bookshelf.presenter.contract.ZhuiShuTopCategoryListContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ZhuiShuTopCategoryListPresenter extends BasePresenterImpl<ZhuiShuTopCategoryListContract.View>
        implements ZhuiShuTopCategoryListContract.Presenter {
    /**
     * Collects the subscription of each in-flight request so that detachView can cancel them all
     * at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();


    @Override
    public void detachView() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            // Nulling after dispose turns a second detachView call into a no-op through the null
            // check above.
            mCompositeDisposable = null;
        }
    }

    @Override
    public void getCategoryList(String gender, String type, String major, String minor, String sort) {
        // The network work runs on the io scheduler while onNext runs on the main thread, so the
        // view is only touched on the UI thread.
        ZhuiShuBookRackHelpter.getInstance().getCategoryList(gender, type, major, minor, sort)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ZhuishuTagAll>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ZhuishuTagAll zhuishuTagAll) {
                        // Results are dropped when no view is set.
                        if (mView != null) {
                            mView.showCategoryList(zhuishuTagAll);
                        }
                    }
                });
    }

    @Override
    public void getSearchList(String gender, String type, String major, String minor, int page) {
        // The page number is passed to the helper unchanged, so the caller keeps track of paging.
        ZhuiShuBookRackHelpter.getInstance().getBooksByCats(gender, type, major, minor, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<List<SearchBookBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<SearchBookBean> searchBookBeans) {
                        if (mView != null) {
                            mView.showSearchList(searchBookBeans);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures go only to MyObserver's own handling, so the view gets no
                        // callback on error.
                        super.onError(e);
                    }
                });
    }
}
