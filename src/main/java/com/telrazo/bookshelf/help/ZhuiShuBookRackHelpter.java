/*
 * Fetches a category page over HTTP and turns its HTML into filter tag lists and book entries,
 * delivered through Observables. getCategoryList builds the query URL and sends a GET with the
 * headers from AnalyzeHeaders. It then flatMaps the response body into analyzeLastReleaseApi,
 * which runs five extraction passes over that one response with a single AnalyzeRule that is
 * pointed back at the whole page between passes. getBooksByCats follows the same path for one page
 * of books only, parsed by analyzeBooksCatsBean. Callers reach the methods through the lazily
 * created instance from getInstance.
 */
package com.telrazo.bookshelf.help;

import android.util.Log;

import com.telrazo.bookshelf.base.BaseModelImpl;
import com.telrazo.bookshelf.bean.SearchBookBean;
import com.telrazo.bookshelf.bean.ZhuishuTag;
import com.telrazo.bookshelf.bean.ZhuishuTagAll;
import com.telrazo.bookshelf.model.analyzeRule.AnalyzeHeaders;
import com.telrazo.bookshelf.model.analyzeRule.AnalyzeRule;
import com.telrazo.bookshelf.model.impl.IHttpGetApi;
import com.telrazo.bookshelf.utils.StringUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class ZhuiShuBookRackHelpter {

  /**
   * Shared instance, created on the first getInstance call and reused afterwards.
   */
  private static ZhuiShuBookRackHelpter mHelpter;

  public static ZhuiShuBookRackHelpter getInstance() {
    // The outer check skips locking once the instance exists. The inner check stops two threads
    // that both saw null from each creating an instance.
    if (mHelpter == null) {
      synchronized (HotWordsHelpter.class) {
        if (mHelpter == null) {
          mHelpter = new ZhuiShuBookRackHelpter();
        }
      }
    }
    return mHelpter;
  }

  public Observable<ZhuishuTagAll> getCategoryList(String gender, String type, String major,
      String minor, String alias) {
    // Each argument is inserted as given by %s, and a null argument becomes the text "null". For
    // example, an empty minor gives "...&minor=&alias=...".
    String url = String.format("http://www.zhuishushenqi.com/category?" +
            "gender=%s&type=%s&major=%s&minor=%s&alias=%s"
        , gender, type, major, minor, alias);

    Log.d("#DEBUG", String.format("getCategoryList %s", url));
    // No request is sent until something subscribes. The body string is parsed by
    // analyzeLastReleaseApi, whose single emission becomes this Observable's value.
    return BaseModelImpl.getInstance().getRetrofitString("http://www.zhuishushenqi.com")
        .create(IHttpGetApi.class)
        .get(url, AnalyzeHeaders.getMap(null))
        .flatMap(res -> analyzeLastReleaseApi(res.body()));
  }

  /**
   * Any parsing exception is printed and passed to subscribers through onError, since the lists
   * are only set after all five passes finish.
   */
  public Observable<ZhuishuTagAll> analyzeLastReleaseApi(final String response) {
    return Observable.create(emitter -> {
      ZhuishuTagAll tagAll = new ZhuishuTagAll();
      try {
        // One rule object serves every pass, so its current content must be set before each query.
        AnalyzeRule mAnalyzeRule = new AnalyzeRule(null);
        List<ZhuishuTag> tagList0 = new ArrayList<>();
        List<ZhuishuTag> tagList1 = new ArrayList<>();
        List<ZhuishuTag> tagList2 = new ArrayList<>();
        List<ZhuishuTag> tagList3 = new ArrayList<>();
        List<SearchBookBean> searchBooks = new ArrayList<>();

        // Each pass resets the content to the whole response because its loop repoints the rule at
        // single elements. Without the reset, the next getElements would search only inside the
        // last element of the previous pass.
        mAnalyzeRule.setContent(response, "");
        List<Object> elements = mAnalyzeRule.getElements(".c-full-sideBar@tag.a!-1");
        for (int i = 0; i < elements.size(); i++) {
          mAnalyzeRule.setContent(elements.get(i), "");
          // Every matched element becomes one tag made of its text and href. If nothing matches,
          // the list stays empty.
          String title = mAnalyzeRule.getString("text");
          String url =  mAnalyzeRule.getString("href");
          ZhuishuTag tag = new ZhuishuTag(title, url);
          tagList0.add(tag);
        }
        mAnalyzeRule.setContent(response, "");
        elements = mAnalyzeRule.getElements(".sort-cells@tag.a");
        for (int i = 0; i < elements.size(); i++) {
          mAnalyzeRule.setContent(elements.get(i), "");
          String title = mAnalyzeRule.getString("text");
          String url =  mAnalyzeRule.getString("href");
          ZhuishuTag tag = new ZhuishuTag(title, url);
          tagList1.add(tag);
        }
        mAnalyzeRule.setContent(response, "");
        elements = mAnalyzeRule.getElements(".sub-sort-cells@tag.p@tag.a!0");
        for (int i = 0; i < elements.size(); i++) {
          mAnalyzeRule.setContent(elements.get(i), "");
          String title = mAnalyzeRule.getString("text");
          String url =  mAnalyzeRule.getString("href");
          ZhuishuTag tag = new ZhuishuTag(title, url);
          tagList2.add(tag);
        }
        mAnalyzeRule.setContent(response, "");
        elements = mAnalyzeRule.getElements(".more-cells@tag.a");
        for (int i = 0; i < elements.size(); i++) {
          mAnalyzeRule.setContent(elements.get(i), "");
          String title = mAnalyzeRule.getString("text");
          String url =  mAnalyzeRule.getString("href");
          ZhuishuTag tag = new ZhuishuTag(title, url);
          tagList3.add(tag);
        }

        mAnalyzeRule.setContent(response, "");
        elements = mAnalyzeRule.getElements(".books-list@tag.a");
        for (int i = 0; i < elements.size(); i++) {
          mAnalyzeRule.setContent(elements.get(i), "");
          String name = mAnalyzeRule.getString(".name@text");
          String author = mAnalyzeRule.getString(".author@tag.span.0@text");
          String intro = mAnalyzeRule.getString(".desc@text");
          String coverUrl = mAnalyzeRule.getString("tag.img@src");
          List<String> kinds = new ArrayList<>();
          // The three kind parts are joined by commas in setKind, so parts "a", "b" and "c" give
          // "a<suffix>,b<suffix>,c". Only the second part is trimmed, and the trim happens after
          // its suffix is added.
          kinds.add( mAnalyzeRule.getString(".popularity@tag.span.2@text") + "读者留存");
          kinds.add((mAnalyzeRule.getString(".popularity@tag.span.0@text") + "人气").trim());
          kinds.add(mAnalyzeRule.getString(".author@tag.span.-1@text"));
          SearchBookBean searchBook = new SearchBookBean();
          searchBook.setName(name);
          searchBook.setAuthor(author);
          searchBook.setCoverUrl(coverUrl);
          searchBook.setIntroduce(intro);
          searchBook.setKind(StringUtils.join(",", kinds));
          searchBooks.add(searchBook);
        }
        tagAll.lsGender = tagList0;
        tagAll.lsBookWorkType = tagList1;
        tagAll.lsBookSpecificType = tagList2;
        tagAll.lsBookMoreFilters = tagList3;
        tagAll.lsBook = searchBooks;
      } catch (Exception e) {
        e.printStackTrace();
        emitter.onError(e);
        return;
      }
      // Reached only when all five passes succeed. The return in the catch keeps onNext and
      // onComplete from following onError.
      emitter.onNext(tagAll);
      emitter.onComplete();
    });
  }

  public Observable<List<SearchBookBean>> getBooksByCats(String gender, String type, String major,
                                                         String minor, int page) {
    // The page number goes in through %d, so page 2 gives "page=2". Unlike getCategoryList, this
    // URL has no alias parameter.
    String url = String.format("http://www.zhuishushenqi.com/category?" +
            "gender=%s&type=%s&major=%s&minor=%s&page=%d"
        , gender, type, major, minor, page);
    Log.d("#DEBUG", String.format("getBooksByCats %s", url));

    // Same request path as getCategoryList, but the body is handed to analyzeBooksCatsBean.
    return BaseModelImpl.getInstance().getRetrofitString("http://www.zhuishushenqi.com")
        .create(IHttpGetApi.class)
        .get(url, AnalyzeHeaders.getMap(null))
        .flatMap(res -> analyzeBooksCatsBean(res.body()));
  }

  public Observable<List<SearchBookBean>> analyzeBooksCatsBean(final String response) {
    // This has no catch, so a parse exception reaches subscribers through onError instead of an
    // empty list.
    return Observable.create(emitter -> {
      List<SearchBookBean> searchBooks = new ArrayList<>();
      AnalyzeRule mAnalyzeRule = new AnalyzeRule(null);
      mAnalyzeRule.setContent(response, "");
      // Uses the same book selectors as the fifth pass of analyzeLastReleaseApi, so any selector
      // change has to be made in both places.
      List<Object> elements = mAnalyzeRule.getElements(".books-list@tag.a");
      for (int i = 0; i < elements.size(); i++) {
        mAnalyzeRule.setContent(elements.get(i), "");
        String name = mAnalyzeRule.getString(".name@text");
        String author = mAnalyzeRule.getString(".author@tag.span.0@text");
        String intro = mAnalyzeRule.getString(".desc@text");
        String coverUrl = mAnalyzeRule.getString("tag.img@src");
        List<String> kinds = new ArrayList<>();
        kinds.add( mAnalyzeRule.getString(".popularity@tag.span.2@text") + "读者留存");
        kinds.add((mAnalyzeRule.getString(".popularity@tag.span.0@text") + "人气").trim());
        kinds.add(mAnalyzeRule.getString(".author@tag.span.-1@text"));
        SearchBookBean searchBook = new SearchBookBean();
        searchBook.setName(name);
        searchBook.setAuthor(author);
        searchBook.setCoverUrl(coverUrl);
        searchBook.setIntroduce(intro);
        searchBook.setKind(StringUtils.join(",", kinds));
        searchBooks.add(searchBook);
      }
      // Emits exactly one list, which is empty when no book element matches.
      emitter.onNext(searchBooks);
      emitter.onComplete();
    });
  }


}
