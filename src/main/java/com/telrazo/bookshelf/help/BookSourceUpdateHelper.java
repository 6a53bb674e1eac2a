/*
 * Seeds and refreshes the stored book sources, tagging each imported entry with the same group
 * name and writing the batch with insertOrReplaceInTx. InitBookSource chooses the path: an empty
 * table gets the bundled myBookSource.json, otherwise getFeaturedBookSource picks either a timed
 * online download or a one-off bundled re-import. State shared between runs lives in the config
 * SharedPreferences: the importDefaultBookSource flag, the load_featured_book_source_time
 * timestamp and the flag under KEY_BOOK_SOURCE_UPDATE_VERSION. A path that does work calls
 * onImportBookSourceStart and then success or fail. A path that decides nothing is due makes no
 * callback at all.
 */
package com.telrazo.bookshelf.help;

import android.content.SharedPreferences;
import android.util.Log;

import com.telrazo.bookshelf.DbHelper;
import com.telrazo.bookshelf.MApplication;
import com.telrazo.bookshelf.base.BaseModelImpl;
import com.telrazo.bookshelf.base.observer.MyObserver;
import com.telrazo.bookshelf.bean.BookSourceBean;
import com.telrazo.bookshelf.model.BookSourceManager;
import com.telrazo.bookshelf.model.analyzeRule.AnalyzeHeaders;
import com.telrazo.bookshelf.model.impl.IHttpGetApi;
import com.telrazo.bookshelf.utils.GsonUtils;
import com.telrazo.bookshelf.utils.RxUtils;
import com.telrazo.bookshelf.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * @desc To Update BookSource File
 */
public class BookSourceUpdateHelper
{
    /**
     * Preference key for the bundled re-import flag. Once it is stored as true, the else branch of
     * getFeaturedBookSource never imports again for as long as the key string stays the same.
     */
    private static final String KEY_BOOK_SOURCE_UPDATE_VERSION = "v1017";

    /**
     * Callbacks can arrive on an RxJava io thread rather than the caller's thread, so
     * implementations must switch threads themselves before touching UI.
     */
    public interface ICallback{
        void onImportBookSourceStart();
        void onImportBookSourceSuccess();
        void onImportBookSourceFail(String msg);
    }

    public static void InitBookSource(ICallback callback){
        List<BookSourceBean> sources = BookSourceManager.getAllBookSource();
        // A null result and an empty list are treated the same way: both lead to a first-time
        // import.
        if(sources == null || sources.size() <= 0){
            // 导入默认书源，文件名称固定为myBookSource.json
            loadDefaultBookSource(callback);
        }else{
            // 更新最新的书源
            getFeaturedBookSource(callback);
        }
    }

    public static void loadDefaultBookSource(ICallback onCallback) {
        Schedulers.io().scheduleDirect(() -> {
            SharedPreferences mySettings = MApplication.getConfigPreferences();
            String failMsg = null;
            try {
                onCallback.onImportBookSourceStart();
                // If the flag is already true, nothing is inserted, yet the finally block still
                // reports success.
                if (!mySettings.getBoolean("importDefaultBookSource", false)) {
                    List<BookSourceBean> bookSourceList = BookSourceGSONUtil.getRule(null, "myBookSource.json");
                    for (BookSourceBean bookSourceBean : bookSourceList) {
                        bookSourceBean.setBookSourceGroup("《精选书源》");
                    }
                    // insertOrReplaceInTx writes the whole list in one transaction, so entries
                    // whose keys already exist are overwritten rather than duplicated.
                    DbHelper.getDaoSession().getBookSourceBeanDao().insertOrReplaceInTx(bookSourceList);
                    // 标记默认书源已导入
                    mySettings.edit().putBoolean("importDefaultBookSource", true).apply();

                    // 记录最新的更新时间
                    mySettings.edit().putLong("load_featured_book_source_time", System.currentTimeMillis()).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
                failMsg = String.valueOf(e.getMessage());
                // Clearing the flag on any exception lets the next call retry the bundled import.
                mySettings.edit().putBoolean("importDefaultBookSource", false).apply();
            }finally {
                // Callers get a fail callback when the import threw, otherwise a success callback.
                if (failMsg != null) {
                    onCallback.onImportBookSourceFail(failMsg);
                } else {
                    onCallback.onImportBookSourceSuccess();
                }
            }
        });
    }

    // 更新精选书源：开启在线更新时根据时间间隔判断是否从网络更新
    public static void getFeaturedBookSource(ICallback onCallback) {
        SharedPreferences mySettings = MApplication.getConfigPreferences();
        boolean enable_update_featured_book_source = mySettings.getBoolean("enable_update_featured_book_source", false);
        if (enable_update_featured_book_source) {
            //开启
            long time_current = System.currentTimeMillis();
            // The default of 604800000 ms is 7 days. For example, last update at t and now at t
            // plus 8 days gives a difference of 691200000, which exceeds the default and triggers
            // a download.
            long update_book_source_intervalstime = mySettings.getLong("update_book_source_intervalstime", 604800000L);//7天的刷新时间
            String update_book_source_download_url = mySettings.getString("update_book_source_download_url", "");
            // Defaulting to the current time makes the difference 0 when no timestamp was ever
            // stored, so no download happens until one has been recorded.
            long last_update_book_source_time = mySettings.getLong("load_featured_book_source_time", time_current);
            // When the interval has not elapsed, this method returns with no callback.
            if (time_current - last_update_book_source_time > update_book_source_intervalstime) { //超过刷新间隔则从网络更新
                Log.e("#DEBUG", "on-line update book source!");
                // 记录最新的更新时间
                mySettings.edit().putLong("load_featured_book_source_time", time_current).apply();
                onCallback.onImportBookSourceStart();
                //线上导入
                Retrofit retrofit = BaseModelImpl.getInstance().getRetrofitString(StringUtils.getBaseUrl(update_book_source_download_url), "utf-8");
                retrofit.create(IHttpGetApi.class)
                        .get(update_book_source_download_url, AnalyzeHeaders.getMap(null))
                        .flatMap((Function<Response<String>, ObservableSource<List<BookSourceBean>>>) response -> importBookSourceFromJson(response.body()))
                        .compose(RxUtils::toSimpleSingle)
                        .subscribe(new MyObserver<List<BookSourceBean>>() {
                            @Override
                            public void onNext(List<BookSourceBean> bookSourceBeans) {
                                Log.e("#DEBUG", "Udpate Cloud BookSource File Success");
                                onCallback.onImportBookSourceSuccess();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e("#DEBUG", "Udpate BookSource File Error");
                                onCallback.onImportBookSourceFail(e.getMessage());
                                super.onError(e);
                            }
                        });
            }
        } else {
            //关闭
            // 升级便利化：根据v1017项的存在与否判断是否执行打包书源的操作
            // 不再按照时长刷新书源
            boolean is_update_bs = mySettings.getBoolean(KEY_BOOK_SOURCE_UPDATE_VERSION, false);
            // This branch ignores time entirely and runs at most once per key value, as long as
            // the import succeeds.
            if (!is_update_bs) {
                Log.e("#DEBUG", "Upgrade and update book source!");
                Schedulers.io().scheduleDirect(() -> {
                    String failMsg = null;
                    try {
                        onCallback.onImportBookSourceStart();
                        List<BookSourceBean> bookSourceList = BookSourceGSONUtil.getRule(null, "myBookSource.json");
                        for (BookSourceBean bookSourceBean : bookSourceList) {
                            bookSourceBean.setBookSourceGroup("《精选书源》");
                        }
                        DbHelper.getDaoSession().getBookSourceBeanDao().insertOrReplaceInTx(bookSourceList);
                        // 标记当前版本的书源已导入
                        mySettings.edit().putBoolean(KEY_BOOK_SOURCE_UPDATE_VERSION, true).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                        failMsg = String.valueOf(e.getMessage());
                    }finally {
                        if (failMsg != null) {
                            onCallback.onImportBookSourceFail(failMsg);
                        } else {
                            onCallback.onImportBookSourceSuccess();
                        }
                    }
                });
            }
        }
    }

    private static Observable<List<BookSourceBean>> importBookSourceFromJson(String content) {
        // Observable.create defers the parse and insert until subscription, so they run wherever
        // the subscriber's schedulers place them.
        return Observable.create(emitter -> {
            Log.e("#DEBUG", "importBookSourceFromJson");
            List<BookSourceBean> bookSourceBeans = new ArrayList<>();
            // Content that is not a JSON array skips parsing and falls through to the error.
            if (StringUtils.isJsonArray(content)) {
                try {
                    bookSourceBeans = GsonUtils.parseJArray(content, BookSourceBean.class);
                    for (BookSourceBean bookSourceBean : bookSourceBeans) {
                        bookSourceBean.setBookSourceGroup("《精选书源》");
                    }
                    DbHelper.getDaoSession().getBookSourceBeanDao().insertOrReplaceInTx(bookSourceBeans);
                    emitter.onNext(bookSourceBeans);
                    emitter.onComplete();
                    // Returning here keeps onError from firing after onComplete. A parse or insert
                    // exception is swallowed and also reaches the error below.
                    return;
                } catch (Exception ignored) {

                }
            }
            emitter.onError(new Throwable("格式不对"));
        });
    }
}
