/*
 * Fetches the category tree and per-category book lists over HTTP and turns each response body
 * into a bean. Both request methods build a full URL on a fixed host, issue a GET through the
 * shared Retrofit string client, and flatMap the body into the matching parse method, which emits
 * one parsed object and then completes. Nothing is sent until a caller subscribes, and the
 * presenters choose the threads.
 */
package com.telrazo.bookshelf.help;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.telrazo.bookshelf.base.BaseModelImpl;
import com.telrazo.bookshelf.bean.ZhuishuBookListBean;
import com.telrazo.bookshelf.bean.ZhuishuCategoryListBean;
import com.telrazo.bookshelf.model.analyzeRule.AnalyzeHeaders;
import com.telrazo.bookshelf.model.impl.IHttpGetApi;

import io.reactivex.Observable;

import retrofit2.Response;

/**
 * 追书分类与分类书籍列表的请求及解析
 */

public class ZhuiShuBookRackHelpter2 {
    private static ZhuiShuBookRackHelpter2 mHelpter;

    /**
     * Lazily creates the single shared helper; the second null check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static ZhuiShuBookRackHelpter2 getInstance() {
        if (mHelpter == null) {
            synchronized (ZhuiShuBookRackHelpter2.class) {
                if (mHelpter == null)
                    mHelpter = new ZhuiShuBookRackHelpter2();
            }
        }
        return mHelpter;
    }

    public Observable<ZhuishuCategoryListBean> getCategoryList(String baseUrl) {
        // The URL is fixed, with an empty type and sex=male, so every call asks for the same
        // category list.
        String url = String.format("%s/tag/statics?packageName=com.ushaqi.zhuishushenqi&type=&sex=male", "http://b01.zhuishushenqi.com");
        Log.d("#DEBUG", String.format("getCategoryList %s", url));
        return BaseModelImpl.getInstance().getRetrofitString("http://b01.zhuishushenqi.com")
                .create(IHttpGetApi.class)
                .get(url, AnalyzeHeaders.getMap(null))
                .flatMap((Response<String> response) -> analyzeLastReleaseApi(response.body()));
    }

    /**
     * Parses inside Observable.create, so a parse exception reaches subscribers as onError, and in
     * RxJava 2 a null result passed to onNext is also turned into a NullPointerException error.
     */
    public Observable<ZhuishuCategoryListBean> analyzeLastReleaseApi(String s) {
        Observable<ZhuishuCategoryListBean> observable = Observable.create(e -> {
            ZhuishuCategoryListBean bookChapterList = BookSourceGSONUtil.fromJson(s,
                    new TypeToken<ZhuishuCategoryListBean>() {
                    });
            e.onNext(bookChapterList);
            e.onComplete();
        });
        return observable;
    }

    public Observable<ZhuishuBookListBean>
    getBooksByCats(String query, String alias, String gender, int sort, int start, int limit) {

            // The arguments go straight into the query string; for example sort 1, start 20 and
            // limit 20 yield sort=1&start=20&limit=20, next to the query, alias and gender text as
            // passed.
            String url = String.format("%s/tag/fuzzy-search?query=%s&packageName=com.ushaqi.zhuishushenqi&sort=%d&start=%d&limit=%d&alias=%s&gender=%s&isTagConditionAnd=true"
                    , "http://b01.zhuishushenqi.com", query, sort,  start, limit, alias, gender);
        Log.d("#DEBUG", String.format("getBooksByCats %s", url));

        return BaseModelImpl.getInstance().getRetrofitString("http://b01.zhuishushenqi.com")
                .create(IHttpGetApi.class)
                .get(url, AnalyzeHeaders.getMap(null))
                .flatMap((Response<String> response) -> analyzeBooksCatsBean(response.body()));
    }

    public Observable<ZhuishuBookListBean> analyzeBooksCatsBean(String s) {
        Observable<ZhuishuBookListBean> observable = Observable.create(e -> {

            ZhuishuBookListBean bookCatsBean = BookSourceGSONUtil.fromJson(s,
                    new TypeToken<ZhuishuBookListBean>() {
                    });
            e.onNext(bookCatsBean);
            e.onComplete();
        });
        return observable;
    }
}
