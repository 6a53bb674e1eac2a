/*
 * Loads the category tree for the top-level category page and shows it in the view. The request
 * runs on the IO scheduler with results on the main thread, and its subscription is tracked so
 * detachView can cancel it. When the request or the parse fails, the presenter falls back to a
 * category file bundled in the app assets.
 */
package com.telrazo.bookshelf.presenter;

import com.google.gson.reflect.TypeToken;
import com.telrazo.basemvplib.BasePresenterImpl;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.base.observer.MyObserver;
import com.telrazo.bookshelf.bean.ZhuishuCategoryListBean;
import com.telrazo.bookshelf.help.BookSourceGSONUtil;
import com.telrazo.bookshelf.help.ZhuiShuBookRackHelpter2;
import com.telrazo.bookshelf.presenter.contract.ZhuishuTopCategoryListContract2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ZhuishuTopCategoryListPresenter2 extends BasePresenterImpl<ZhuishuTopCategoryListContract2.View>
        implements ZhuishuTopCategoryListContract2.Presenter {
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void detachView() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
    }

    @Override
    public void getCategoryList(String baseUrl) {
        ZhuiShuBookRackHelpter2.getInstance().getCategoryList(baseUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ZhuishuCategoryListBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets detachView cancel a request that has
                        // not finished.
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ZhuishuCategoryListBean list) {
                        if (mView != null) {
                            mView.showCategoryList(list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        try {
                            if (mView != null) {
                                // Runs on the main thread because of observeOn; it opens
                                // defaultCategory.json from the app assets and parses it into the
                                // same bean type, so the view still receives a tree when the
                                // network request or the response parse fails.
                                ZhuishuCategoryListBean bean = BookSourceGSONUtil.fromJson(MApplication.getInstance().getApplicationContext().getAssets().open("defaultCategory.json"),
                                        new TypeToken<ZhuishuCategoryListBean>() {
                                        });
                                mView.showCategoryList(bean);
                            }
                        } catch (Exception error) {
                            // A missing asset or a parse failure is only logged, and the view then
                            // receives no category list at all.
                            error.printStackTrace();
                        }
                    }
                });
    }
}
