/*
 * Reports the horizontal scroll offset to an optional listener on each touch event, and calls its
 * idle callback 500 ms after each finger lift.
 */
package obbetra.filexpert.sqloperation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MyHorizontalScrollView extends HorizontalScrollView {

  public interface ScrollListener {

    public void onScrolled(int scrollX);

    public void onScrollIdle();
  }

  private ScrollListener scrollListener;
  private int            lastScrollX;

  public MyHorizontalScrollView(Context context) {
    this(context, null);
  }

  public MyHorizontalScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MyHorizontalScrollView(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);

  }

  /**
   * The offset is read before super handles the event, so it reflects the position before this
   * event's movement.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (scrollListener != null) {
      lastScrollX = getScrollX();
      scrollListener.onScrolled(getScrollX());
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        // Each ACTION_UP starts its own timer, so several quick lifts give several onScrollIdle
        // calls. The listener is checked when the timer fires, so clearing it within the 500 ms
        // suppresses the call. A fling may still be moving when the call arrives.
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(
            new Action1<Long>() {

              @Override
              public void call(Long aLong) {
                if (scrollListener != null) {
                  scrollListener.onScrollIdle();
                }
              }
            });
        break;
      default:
        break;
    }
    return super.onTouchEvent(event);
  }

  /**
   * Passing null stops both the offset reports and any idle callback that has not yet fired.
   */
  public void setOnScrollListener(ScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }

}
